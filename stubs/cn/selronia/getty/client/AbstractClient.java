/*
 * Stand-in for the maker's getty client library (cn.selronia.getty), which can't be had: a TCP
 * client of a URI such as //host:port, speaking Java object serialization like AbstractServer and
 * handed its channel's events by the same ConnectHandler.
 */
package cn.selronia.getty.client;

import cn.selronia.netty.handler.ConnectHandler;
import cn.selronia.netty.handler.IConnect;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClient implements IConnect {

    final public Logger log = LoggerFactory.getLogger(getClass());

    private final URI uri;

    private volatile Channel channel;

    private volatile boolean online;

    public AbstractClient(String uri) {
        this.uri = URI.create(uri);
    }

    public abstract void onOpen();

    public abstract void onClose();

    public abstract void onError(Throwable throwable);

    public abstract void onMessage(Object message);

    /**
     * Connects without waiting; isOnline tells when the connection is open.
     */
    @Override
    public void start() {
        ChannelFuture connecting = new Bootstrap()
                .group(ConnectHandler.GROUP)
                .channel(NioSocketChannel.class)
                .handler(ConnectHandler.objectCodec(new ConnectHandler(this, false)))
                .connect(uri.getHost(), uri.getPort());
        channel = connecting.channel();
        connecting.addListener(future -> {
            if (!future.isSuccess()) {
                onError(future.cause());
            }
        });
    }

    @Override
    public void onOpen(ChannelHandlerContext ctx) {
        // Set here too, since the connection can open before start has returned.
        channel = ctx.channel();
        online = true;
        onOpen();
    }

    @Override
    public void onClose(ChannelHandlerContext ctx) {
        online = false;
        onClose();
    }

    @Override
    public void onError(ChannelHandlerContext ctx, Throwable throwable) {
        onError(throwable);
    }

    @Override
    public void onMessage(ChannelHandlerContext ctx, Object message) {
        onMessage(message);
    }

    public boolean isOnline() {
        return online;
    }

    public void send(Object message) {
        channel.writeAndFlush(message);
    }

    public String getChannelId() {
        return channel.id().asShortText();
    }
}
