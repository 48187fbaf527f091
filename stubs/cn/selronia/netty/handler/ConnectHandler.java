/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: the last handler
 * of every pipeline, turning channel events into IConnect callbacks, and the codecs it sits behind.
 */
package cn.selronia.netty.handler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.util.List;

@ChannelHandler.Sharable
public class ConnectHandler extends SimpleChannelInboundHandler<Object> {

    /**
     * One I/O group for every server and client of the process.
     */
    public static final EventLoopGroup GROUP = new NioEventLoopGroup();

    private final IConnect connect;

    /**
     * A WebSocket connection opens when its handshake completes, not when the socket does.
     */
    private final boolean websocket;

    public ConnectHandler(IConnect connect, boolean websocket) {
        this.connect = connect;
        this.websocket = websocket;
    }

    /**
     * The default pipeline: Java object serialization, so that any Serializable crosses as it is.
     */
    public static ChannelInitializer<SocketChannel> objectCodec(ChannelHandler handler) {
        return new ChannelInitializer<>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new ObjectEncoder(),
                        new ObjectDecoder(ClassResolvers.cacheDisabled(ConnectHandler.class.getClassLoader())),
                        handler);
            }
        };
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        if (!websocket) {
            connect.onOpen(ctx);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete
                || evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
            connect.onOpen(ctx);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        connect.onClose(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        connect.onError(ctx, cause);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        connect.onMessage(ctx, msg);
    }

    /**
     * Text frames in as Strings, Strings out as text frames.
     */
    public static class TextFrameCodec extends MessageToMessageCodec<TextWebSocketFrame, String> {

        @Override
        protected void encode(ChannelHandlerContext ctx, String msg, List<Object> out) {
            out.add(new TextWebSocketFrame(msg));
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, TextWebSocketFrame frame, List<Object> out) {
            out.add(frame.text());
        }
    }
}
