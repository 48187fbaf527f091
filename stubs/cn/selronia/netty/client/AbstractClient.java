/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: a client of a
 * port (and, for WebSocket, a path) on this machine, speaking Java object serialization unless
 * another initializer is set.
 */
package cn.selronia.netty.client;

import cn.selronia.netty.ChannelService;
import cn.selronia.netty.handler.ConnectHandler;
import cn.selronia.netty.handler.IConnect;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClient implements IConnect {

    /**
     * Lets an initializer find the client that its channel belongs to.
     */
    public static final AttributeKey<AbstractClient> CLIENT = AttributeKey.valueOf("client");

    final public Logger log = LoggerFactory.getLogger(getClass());

    private final ChannelService channelService = new ChannelService();

    private ChannelInitializer<SocketChannel> channelInitializer = ConnectHandler.objectCodec(new ConnectHandler(this, false));

    private int port;

    private String path;

    public ChannelService getChannelService() {
        return channelService;
    }

    public void setChannelInitializer(ChannelInitializer<SocketChannel> channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    public int getPort() {
        return port;
    }

    public AbstractClient setPort(int port) {
        this.port = port;
        return this;
    }

    public String getPath() {
        return path;
    }

    public AbstractClient setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Returns once connected.
     */
    @Override
    public void start() throws InterruptedException {
        new Bootstrap()
                .group(ConnectHandler.GROUP)
                .channel(NioSocketChannel.class)
                .attr(CLIENT, this)
                .handler(channelInitializer)
                .connect(InetAddress.getLoopbackAddress(), port).sync();
    }
}
