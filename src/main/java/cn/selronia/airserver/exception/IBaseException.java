package cn.selronia.airserver.exception;

/**
 * 普通异常
 */
public interface IBaseException {
	/**
	 * 获取状态码
	 */
	Integer getCode();

	/**
	 * 获取消息实体
	 */
	Object getData();
}
