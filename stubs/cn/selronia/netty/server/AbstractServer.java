/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: a server on a
 * port of this machine, speaking Java object serialization unless another initializer is set.
 */
package cn.selronia.netty.server;

import cn.selronia.netty.ChannelService;
import cn.selronia.netty.handler.ConnectHandler;
import cn.selronia.netty.handler.IConnect;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServer implements IConnect {

    final public Logger log = LoggerFactory.getLogger(getClass());

    private final int port;

    private final ChannelService channelService = new ChannelService();

    private ChannelInitializer<SocketChannel> channelInitializer = ConnectHandler.objectCodec(new ConnectHandler(this, false));

    public AbstractServer(int port) {
        this.port = port;
    }

    public ChannelService getChannelService() {
        return channelService;
    }

    public void setChannelInitializer(ChannelInitializer<SocketChannel> channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    /**
     * Returns once the port is bound; the server runs on until the process ends.
     */
    @Override
    public void start() throws InterruptedException {
        new ServerBootstrap()
                .group(ConnectHandler.GROUP)
                .channel(NioServerSocketChannel.class)
                .childHandler(channelInitializer)
                .bind(port).sync();
        log.info("listening on {}", port);
    }
}
