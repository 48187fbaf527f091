/*
 * A WebSocket client whose connection events and text frames all go to the shared
 * DefaultMessageHandler. Opening, closing and errors become messages whose proto is onOpen,
 * onClose or onError, so actions can be bound to those names. For errors, the throwable is carried
 * under the key throwable.
 */
package cn.selronia.airserver.simple;

import cn.selronia.netty.client.AbstractClient;
import cn.selronia.netty.client.base.WebsocketClientBaseInitializer;

import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;

public class DefaultWebSocketClient extends AbstractClient
{
	public DefaultWebSocketClient() {
		this.setChannelInitializer(new WebsocketClientBaseInitializer());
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
		json.put("throwable", throwable);
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, new DefaultMessageReponse("onError", json));
	}

	@Override
	public void onMessage(ChannelHandlerContext ctx, Object message)
	{
		// Incoming messages must be JSON text with proto and data fields; anything else fails the
		// cast or the parse here, before dispatch.
		DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, JSONObject.parseObject((String) message, DefaultMessageReponse.class));
	}
}
