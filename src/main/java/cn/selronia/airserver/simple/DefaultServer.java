package cn.selronia.airserver.simple;

import cn.selronia.netty.server.AbstractServer;

import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;

/**
 * Plain TCP server that forwards open, close, error and message events to the shared handler under
 * fixed proto names.
 */
public class DefaultServer extends AbstractServer
{
	public DefaultServer(int port) {
		super(port);
	}

	@Override
	public void onOpen(ChannelHandlerContext ctx)
	{
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, new DefaultMessageReponse("onOpen", null));
	}

	@Override
	public void onClose(ChannelHandlerContext ctx)
	{
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, new DefaultMessageReponse("onClose", null));
	}

	@Override
	public void onError(ChannelHandlerContext ctx, Throwable throwable)
	{
		JSONObject json = new JSONObject(1);
		// The throwable is wrapped as the data field so an onError action can read it by name.
		json.put("throwable", throwable);
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, new DefaultMessageReponse("onError", json));
	}

	@Override
	public void onMessage(ChannelHandlerContext ctx, Object message)
	{
		// Each message must be a JSON string with proto and data fields, as over WebSocket; a
		// non-String message throws ClassCastException and bad JSON throws a parse error.
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, JSONObject.parseObject((String) message, DefaultMessageReponse.class));
	}
}
