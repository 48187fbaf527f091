/*
 * Dispatches each Message received on a client connection to the action method that ActionHandler
 * matches by path and parameters, then replies on the same path. Matching happens on the calling
 * thread and the method runs on the channel's executor from the channel service. A listener on the
 * resulting future writes either a "result" reply or a "code"/"data" error reply, while open,
 * close and error events are only logged.
 */
package cn.selronia.airserver;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.exception.IException;
import cn.selronia.netty.client.AbstractClient;

import com.alibaba.fastjson2.JSON;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;

import java.util.HashSet;
import java.util.Set;

public class DefaultClient extends AbstractClient {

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
        Message message = (Message) obj;
        ActionHandler.MethodNode methodNode = ActionHandler.me().match(message.getPath(), message.getParams());
        // The received set is copied, and the path, connection context, channel and channel id are
        // added as extra parameters the invoked method can ask for by name.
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
        // Running on the per-channel executor keeps the action method off the caller's thread, and
        // the listener below fires once the future completes.
        Future<Object> submit = getChannelService().getChannelExecutor(ctx).submit(() -> {
            return methodNode.invoke(params);
        });
        submit.addListener(future -> {
            if (future.isSuccess()) {
                // 执行成功并且有返回值
                if (methodNode.hasReturn()) {
                    // A method without a return value sends no reply at all on success.
                    getChannelService().writeAndFlush(ctx, new Message(message.getPath(), new ActionHandler.Param("result", JSON.toJSON(future.getNow()))));
                }
            } else {
                Throwable cause = future.cause();
                int e_code;
                Object e_data;
                // The wrapped cause is checked first, so an IException carried inside another
                // exception supplies the code and data; any other failure is only logged and the
                // peer gets no reply.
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
