/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: the WebSocket
 * handshake to the client's port and path, with text frames handed to the client as Strings.
 */
package cn.selronia.netty.client.base;

import cn.selronia.netty.client.AbstractClient;
import cn.selronia.netty.handler.ConnectHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;

import java.net.URI;

public class WebsocketClientBaseInitializer extends ChannelInitializer<SocketChannel> {

    @Override
    protected void initChannel(SocketChannel ch) {
        AbstractClient client = ch.attr(AbstractClient.CLIENT).get();
        URI uri = URI.create("ws://localhost:" + client.getPort() + client.getPath());
        ch.pipeline().addLast(new HttpClientCodec(),
                new HttpObjectAggregator(65536),
                new WebSocketClientProtocolHandler(WebSocketClientHandshakerFactory.newHandshaker(
                        uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders())),
                new ConnectHandler.TextFrameCodec(),
                new ConnectHandler(client, true));
    }
}
