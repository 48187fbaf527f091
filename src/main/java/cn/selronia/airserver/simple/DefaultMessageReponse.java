/*
 * Carries an inbound message's proto and JSON data; the no-argument constructor and setters let
 * fastjson fill it, and the two-argument form builds lifecycle events.
 */
package cn.selronia.airserver.simple;

import com.alibaba.fastjson.JSONObject;

public class DefaultMessageReponse
{
	private String proto;

	private JSONObject data;

	public DefaultMessageReponse(String proto, JSONObject data) {
		this.proto = proto;
		this.data = data;
	}

	public DefaultMessageReponse() {
	}

	public String getProto()
	{
		return proto;
	}

	public void setProto(String proto)
	{
		this.proto = proto;
	}

	public JSONObject getData()
	{
		return data;
	}

	public void setData(JSONObject data)
	{
		this.data = data;
	}
}
