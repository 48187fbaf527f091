/*
 * Routes each inbound message to a matching action and writes back its result or error. The proto
 * and data pick a method node through ActionHandler, and a replaceable hook then adds context
 * params. The call runs through the channel service, and a listener sends the reply tagged with
 * the same proto. One shared instance serves every connection type.
 */
package cn.selronia.airserver.simple;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.exception.IException;
import cn.selronia.netty.ChannelService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMessageHandler
{
    final public Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The default hook exposes the message, its data and proto, the context, the channel and the
     * connection id as named params; a replacement set through the setter takes over all of this.
     */
    private IEventInvokeBeforeHandler eventInvokeBeforeHandler = (channelService, ctx, message, params) -> {
        params.add(new ActionHandler.Param("message", message));
        params.add(new ActionHandler.Param("data", message.getData()));
        params.add(new ActionHandler.Param("proto", message.getProto()));
        params.add(new ActionHandler.Param("ctx", ctx));
        params.add(new ActionHandler.Param("channel", ctx.channel()));
        params.add(new ActionHandler.Param("id", channelService.getId(ctx)));
    };

    private DefaultMessageHandler()
    {
    }

    public void setEventInvokeBeforeHandler(IEventInvokeBeforeHandler eventInvokeBeforeHandler)
    {
        this.eventInvokeBeforeHandler = eventInvokeBeforeHandler;
    }

    public void onMessage(ChannelService channelService, ChannelHandlerContext ctx, DefaultMessageReponse message)
    {
        try
        {
            String proto = message.getProto();
            JSONObject data = message.getData();

            Set<ActionHandler.Param> params = ActionHandler.me().getParm(data);
            ActionHandler.MethodNode methodNode = ActionHandler.me().match(proto, params);

            // This runs after match, so match sees only the params built from data; the added ones
            // reach invoke. It also runs when nothing matched.
            eventInvokeBeforeHandler.eventInvokeBefore(channelService, ctx, message, params);

            // An unmatched proto is only logged, and that includes onOpen, onClose or onError
            // events that have no action.
            if (null == methodNode)
            {
                log.warn("未知消息: {}", message);
                return;
            }

            // The action runs as a task submitted for this context, and the reply is sent from the
            // completion listener.
            Future<Object> submit = channelService.submit(ctx, () -> methodNode.invoke(params));
            submit.addListener(future -> {
                if (future.isSuccess())
                {
                    // Actions without a return value send nothing. The reply keeps null fields and
                    // writes repeated objects in full rather than as references.
                    if (methodNode.hasReturn())
                    {
                        channelService.writeAndFlush(
                                new DefaultMessageRequest(proto, future.getNow())
                                        .toJSONString(SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect),
                                ctx
                        );
                    }
                }
                else
                {
                    final Throwable cause = future.cause();
                    int e_code;
                    Object e_data;

                    // An IException one level down the cause chain wins over the cause itself; any
                    // other failure is logged, and the peer gets no reply.
                    if (cause.getCause() instanceof IException)
                    {
                        e_code = ((IException) cause.getCause()).getCode();
                        e_data = ((IException) cause.getCause()).getData();
                    }
                    else if (cause instanceof IException)
                    {
                        e_code = ((IException) cause).getCode();
                        e_data = ((IException) cause).getData();
                    }
                    else
                    {
                        log.error("SYSTEM ERROR", cause);
                        return;
                    }

                    channelService.writeAndFlush(
                            new DefaultMessageRequest(proto, e_code, e_data)
                                    .toJSONString(SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect),
                            ctx
                    );
                }
            });
        }
        catch (Exception e)
        {
            // Failures before submission, such as a null message, are printed and dropped.
            e.printStackTrace();
        }
    }

    /**
     * Initializing the Holder class creates the single instance lazily, on the first call to me.
     */
    private static class Holder {
        final static DefaultMessageHandler ME = new DefaultMessageHandler();
    }

    public static DefaultMessageHandler me() {
        return Holder.ME;
    }
}
