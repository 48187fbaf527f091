/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: the callbacks of
 * a server or client connection, and the start that binds or connects it.
 */
package cn.selronia.netty.handler;

import io.netty.channel.ChannelHandlerContext;

public interface IConnect {

    void onOpen(ChannelHandlerContext ctx);

    void onClose(ChannelHandlerContext ctx);

    void onError(ChannelHandlerContext ctx, Throwable throwable);

    void onMessage(ChannelHandlerContext ctx, Object message);

    void start() throws Exception;
}
