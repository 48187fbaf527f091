/*
 * Action methods that every test dispatches to: those returning a value answer the sender, and
 * void ones record what reached them in EVENTS, which is read through awaitEvent. Two methods
 * share each of hello and greet and are told apart by parameter names, so one path serves both the
 * request and its reply.
 */
package cn.selronia.airserver;

import cn.selronia.airserver.action.annotation.Action;
import cn.selronia.airserver.action.annotation.ActionController;
import cn.selronia.airserver.exception.BaseException;
import cn.selronia.airserver.simple.DefaultMessageReponse;

import com.alibaba.fastjson.JSONObject;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The actions every test dispatches to; void actions record what reached them in EVENTS.
 */
@ActionController
public class TestController {

    /**
     * Static and shared across tests, so a reader must skip events left by others, as awaitEvent
     * does by prefix.
     */
    static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<>();

    @Action("hello")
    public String hello(String name) {
        return "hello " + name;
    }

    /**
     * Where a client receives the root server's reply to hello.
     */
    @Action("hello")
    public void helloed(String result) {
        EVENTS.add("helloed " + result);
    }

    @Action("fail")
    public void fail() {
        throw new BaseException(7, "bad");
    }

    @Action("who")
    public String who(String id) {
        return id;
    }

    @Action("count")
    public String count(int count, String missing) {
        return (count + 1) + " " + missing;
    }

    @Action("greet")
    public Map<String, String> greet(String name) {
        return Map.of("greeting", "hi " + name);
    }

    /**
     * Where a JSON client receives the server's reply to greet.
     */
    @Action("greet")
    public void greeted(String greeting) {
        EVENTS.add("greeted " + greeting);
    }

    @Action({"onOpen", "onClose"})
    public void lifecycle(String proto, String id, ChannelHandlerContext ctx, Channel channel,
                          DefaultMessageReponse message, JSONObject data) {
        // Records only if the injected values agree: the context's channel is the channel passed,
        // proto equals the message's, and the event has no data. The id is what a test later
        // expects in onClose.
        if (null != ctx && ctx.channel() == channel && proto.equals(message.getProto()) && null == data) {
            EVENTS.add(proto + " " + id);
        }
    }

    /**
     * The first event that starts with prefix, skipping others, within five seconds.
     */
    public static String awaitEvent(String prefix) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // Each poll waits only for the time left, so skipping events still ends within five
        // seconds. A null from poll on timeout ends the loop.
        for (String event; null != (event = EVENTS.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)); ) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no event " + prefix);
    }
}
