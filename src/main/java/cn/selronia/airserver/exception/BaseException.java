package cn.selronia.airserver.exception;

import cn.selronia.exception.IException;

/**
 * 普通异常
 */
public class BaseException extends RuntimeException implements IException {
	/**
	 * Boxed, but always set from an int, so never null.
	 */
	private final Integer code;
	private final String msg;
	private final Object data;

	/**
	 * 普通构造函数
	 *
	 * @param code 状态码
	 * @param msg  提示信息
	 * @param data 数据
	 */
	public BaseException(int code, String msg, Object data) {
		// The message is "code: msg" when msg equals data, otherwise "code: msg", a newline, then
		// data; a null msg throws here.
		super(code + ": " + (msg.equals(data) ? msg : (msg + "\n" + data)));
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	/**
	 * 普通构造函数
	 *
	 * @param code 状态码
	 * @param msg  提示信息
	 */
	public BaseException(int code, String msg) {
		// Passing msg as data makes the stored data equal msg, so the message carries no second
		// line.
		this(code, msg, msg);
	}

	/**
	 * 获取状态码
	 */
	@Override
	public Integer getCode() {
		return code;
	}

	/**
	 * 获取提示信息
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 获取消息实体
	 */
	@Override
	public Object getData() {
		return data;
	}
}
