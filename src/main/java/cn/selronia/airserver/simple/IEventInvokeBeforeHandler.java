/*
 * A hook called for each message after matching and before the action is submitted, even when
 * nothing matched, to add params actions can receive.
 */
package cn.selronia.airserver.simple;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.netty.ChannelService;

import io.netty.channel.ChannelHandlerContext;

import java.util.Set;

public interface IEventInvokeBeforeHandler
{
    void eventInvokeBefore(ChannelService channelService, ChannelHandlerContext ctx, DefaultMessageReponse message, Set<ActionHandler.Param> params);
}
