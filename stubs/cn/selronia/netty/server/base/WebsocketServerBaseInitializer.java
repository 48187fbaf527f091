/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: the WebSocket
 * upgrade at a path, with text frames handed to the server as Strings.
 */
package cn.selronia.netty.server.base;

import cn.selronia.netty.handler.ConnectHandler;
import cn.selronia.netty.handler.IConnect;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

public class WebsocketServerBaseInitializer extends ChannelInitializer<SocketChannel> {

    private final String path;

    private final ConnectHandler handler;

    public WebsocketServerBaseInitializer(String path, IConnect server) {
        this.path = path;
        this.handler = new ConnectHandler(server, true);
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ch.pipeline().addLast(new HttpServerCodec(),
                new HttpObjectAggregator(65536),
                new WebSocketServerProtocolHandler(path),
                new ConnectHandler.TextFrameCodec(),
                handler);
    }
}
