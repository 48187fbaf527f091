package cn.selronia.exception;

/**
 * 普通异常
 */
public interface IException {
	/**
	 * 获取状态码
	 */
	Integer getCode();

	/**
	 * 获取消息实体
	 */
	Object getData();
}
