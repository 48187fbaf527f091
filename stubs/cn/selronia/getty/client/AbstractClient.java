/*
 * Stand-in for the maker's getty client library (cn.selronia.getty), which can't be had: a TCP
 * client of a URI such as //host:port, speaking Java object serialization like AbstractServer.
 */
package cn.selronia.getty.client;

import cn.selronia.netty.handler.ConnectHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClient {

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
    public void start() {
        ChannelFuture connecting = new Bootstrap()
                .group(ConnectHandler.GROUP)
                .channel(NioSocketChannel.class)
                .handler(ConnectHandler.objectCodec(new SimpleChannelInboundHandler<>() {
                    @Override
                    public void channelActive(ChannelHandlerContext ctx) {
                        // Set here too, since the connection can open before start has returned.
                        channel = ctx.channel();
                        online = true;
                        onOpen();
                    }

                    @Override
                    public void channelInactive(ChannelHandlerContext ctx) {
                        online = false;
                        onClose();
                    }

                    @Override
                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                        onError(cause);
                    }

                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
                        onMessage(msg);
                    }
                }))
                .connect(uri.getHost(), uri.getPort());
        channel = connecting.channel();
        connecting.addListener(future -> {
            if (!future.isSuccess()) {
                onError(future.cause());
            }
        });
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
