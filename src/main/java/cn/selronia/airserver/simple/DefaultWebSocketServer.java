/*
 * A server that routes WebSocket connection events and text messages into the shared
 * DefaultMessageHandler. It turns open, close and error into messages whose proto is onOpen,
 * onClose or onError.
 */
package cn.selronia.airserver.simple;

import cn.selronia.netty.server.AbstractServer;
import cn.selronia.netty.server.base.WebsocketServerBaseInitializer;

import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;

public class DefaultWebSocketServer extends AbstractServer
{
	public DefaultWebSocketServer(int port, String path) {
		super(port);
		// The WebSocket initializer receives the configured path and this server instance.
		this.setChannelInitializer(new WebsocketServerBaseInitializer(path, this));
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
		// Actions receive the error through the data field named throwable.
		json.put("throwable", throwable);
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, new DefaultMessageReponse("onError", json));
	}

	@Override
	public void onMessage(ChannelHandlerContext ctx, Object message)
	{
		// A message that is not a String throws ClassCastException before dispatch.
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, JSONObject.parseObject((String) message, DefaultMessageReponse.class));
	}
}
