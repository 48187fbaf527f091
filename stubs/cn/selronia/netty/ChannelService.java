/*
 * Stand-in for the maker's Netty library (cn.selronia.netty), which can't be had: channel ids, the
 * executor that runs a channel's actions off the I/O thread, and writes.
 */
package cn.selronia.netty;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.concurrent.Future;

import java.util.concurrent.Callable;

public class ChannelService {

    private static final AttributeKey<EventExecutor> EXECUTOR = AttributeKey.valueOf("executor");

    private static final EventExecutorGroup ACTIONS = new DefaultEventExecutorGroup(Runtime.getRuntime().availableProcessors() * 2);

    public String getChannelId(ChannelHandlerContext ctx) {
        return getId(ctx);
    }

    public String getId(ChannelHandlerContext ctx) {
        return ctx.channel().id().asLongText();
    }

    /**
     * The executor is chosen once a channel, so that a channel's messages run in order.
     */
    public EventExecutor getChannelExecutor(ChannelHandlerContext ctx) {
        Attribute<EventExecutor> executor = ctx.channel().attr(EXECUTOR);
        if (null == executor.get()) {
            executor.setIfAbsent(ACTIONS.next());
        }
        return executor.get();
    }

    public <T> Future<T> submit(ChannelHandlerContext ctx, Callable<T> task) {
        return getChannelExecutor(ctx).submit(task);
    }

    public ChannelFuture writeAndFlush(ChannelHandlerContext ctx, Object msg) {
        return ctx.channel().writeAndFlush(msg);
    }

    public ChannelFuture writeAndFlush(Object msg, ChannelHandlerContext ctx) {
        return writeAndFlush(ctx, msg);
    }
}
