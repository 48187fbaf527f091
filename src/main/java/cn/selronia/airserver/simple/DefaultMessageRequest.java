/*
 * One outbound message (its proto, optional code and data), serialized to JSON by fastjson.
 */
package cn.selronia.airserver.simple;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Outbound message: the proto it answers, a code that only errors set, and the data.
 */
public class DefaultMessageRequest
{
	private final String proto;

	private final Integer code;

	private final Object data;

	public DefaultMessageRequest(String proto, Object data) {
		this.proto = proto;
		this.code = null;
		this.data = data;
	}

	public DefaultMessageRequest(String proto, int code, Object data) {
		this.proto = proto;
		this.code = code;
		this.data = data;
	}

	public String getProto()
	{
		return proto;
	}

	public Integer getCode()
	{
		return code;
	}

	public Object getData()
	{
		return data;
	}

	/**
	 * fastjson writes the getters as the keys proto, code and data; a null code or data is left
	 * out unless a feature such as SerializerFeature.WriteMapNullValue is passed.
	 */
	public String toJSONString(SerializerFeature... features)
	{
		return JSON.toJSONString(this, features);
	}
}
