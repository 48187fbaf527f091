package cn.selronia.airserver.simple;

import cn.selronia.netty.client.AbstractClient;

import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;

/**
 * Plain TCP client that turns every channel event into a proto message for the shared handler.
 */
public class DefaultClient extends AbstractClient
{
    @Override
    public void onOpen(ChannelHandlerContext ctx)
    {
        // Lifecycle events reuse the message path with the proto names onOpen, onClose and
        // onError, so actions can be bound to them.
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
        // Each message must be a JSON string with proto and data fields, as over WebSocket; a
        // non-String message throws ClassCastException and bad JSON throws a parse error.
        DefaultMessageHandler.me().onMessage(this.getChannelService(), ctx, JSONObject.parseObject((String) message, DefaultMessageReponse.class));
    }
}
