/*
 * Server counterpart of the client dispatch: it listens on the port given to the constructor and
 * routes each Message to the action method ActionHandler matches by path and parameters.
 * Invocation runs on the channel's executor, and a listener on its future writes back a Message on
 * the same path. That Message holds either "result" or "code" and "data", and connection events
 * are only logged.
 */
package cn.selronia.airserver;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.exception.IException;
import cn.selronia.netty.server.AbstractServer;

import com.alibaba.fastjson2.JSON;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;

import java.util.HashSet;
import java.util.Set;

public class DefaultServer extends AbstractServer {

    public DefaultServer(int port) {
        // The port is handed to AbstractServer unchanged.
        super(port);
    }

    @Override
    public void onOpen(ChannelHandlerContext ctx) {
        log.info("连接成功: |{}", ctx.channel().id());
    }

    @Override
    public void onClose(ChannelHandlerContext ctx) {
        log.info("连接关闭: |{}", ctx.channel().id());
    }

    @Override
    public void onError(ChannelHandlerContext ctx, Throwable throwable) {
        log.warn("连接异常: |" + ctx.channel().id(), throwable);
    }

    @Override
    public void onMessage(ChannelHandlerContext ctx, Object obj) {
        // Anything but a Message is dropped like an unmatched path.
        if (!(obj instanceof Message message)) {
            log.warn("未知消息: {}", obj);
            return;
        }
        ActionHandler.MethodNode methodNode = ActionHandler.me().match(message.getPath(), message.getParams());
        // Caller-supplied parameters are copied, then path, ctx, channel and the channel service's
        // id for this connection are added so action methods can receive them alongside the
        // payload.
        Set<ActionHandler.Param> params = new HashSet<>(message.getParams());
        params.add(new ActionHandler.Param("path", message.getPath()));
        params.add(new ActionHandler.Param("ctx", ctx));
        params.add(new ActionHandler.Param("channel", ctx.channel()));
        params.add(new ActionHandler.Param("id", getChannelService().getChannelId(ctx)));
        // 无法匹配
        if (null == methodNode) {
            log.warn("未知消息: {}", obj);
            return;
        }
        Future<Object> submit = getChannelService().getChannelExecutor(ctx).submit(() -> {
            return methodNode.invoke(params);
        });
        submit.addListener(future -> {
            if (future.isSuccess()) {
                // 执行成功并且有返回值
                if (methodNode.hasReturn()) {
                    // The return value goes through fastjson2's toJSON before being wrapped as the
                    // "result" parameter, so the reply carries a JSON-ready form of the object.
                    getChannelService().writeAndFlush(ctx, new Message(message.getPath(), new ActionHandler.Param("result", JSON.toJSON(future.getNow()))));
                }
            } else {
                Throwable cause = future.cause();
                int e_code;
                Object e_data;
                // If the action's failure wraps an IException, that inner exception's code and
                // data are sent even when the outer one is also an IException. A failure with no
                // IException logs "SYSTEM ERROR" and leaves the request unanswered.
                if (cause.getCause() instanceof IException) {
                    e_code = ((IException) cause.getCause()).getCode();
                    e_data = ((IException) cause.getCause()).getData();
                } else if (cause instanceof IException) {
                    e_code = ((IException) cause).getCode();
                    e_data = ((IException) cause).getData();
                } else {
                    log.error("SYSTEM ERROR", cause);
                    return;
                }
                getChannelService().writeAndFlush(ctx, new Message(message.getPath(),
                        new ActionHandler.Param("code", e_code),
                        new ActionHandler.Param("data", JSON.toJSON(e_data))));
            }
        });
    }
}
