/*
 * End-to-end tests of the root AirServer, which serves Message objects on one fixed port shared by
 * every test, with TestController's actions behind it. Clients send Messages and turn each reply
 * into text to compare. The last test drives ActionHandler directly to check how a path and a set
 * of params pick a method and bind its arguments.
 */
package cn.selronia.airserver;

import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.airserver.demo.AirClient;

import com.alibaba.fastjson.JSONObject;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AirServerTest {

    static final int PORT = 28191;

    @BeforeAll
    static void startServer() throws Exception {
        // The registry must be filled before the server handles any message. A second init would
        // append more nodes under each path, and match would still keep the earliest one on a tie.
        ActionHandler.me().init(List.of(new TestController()));
        new AirServer(PORT).start();
    }

    /**
     * A demo client whose replies, path and params, land in a queue.
     */
    static AirClient connect(BlockingQueue<String> replies) {
        AirClient client = new AirClient("//localhost:" + PORT) {
            @Override
            public void onMessage(Object message) {
                super.onMessage(message);
                Message reply = (Message) message;
                // A TreeMap sorts the params by name and keeps the first of any duplicates, so the
                // text is stable, e.g. fail {code=7, data=bad}.
                replies.add(reply.getPath() + " " + reply.getParams().stream()
                        .collect(Collectors.toMap(ActionHandler.Param::getName, ActionHandler.Param::getValue, (a, b) -> a, TreeMap::new)));
            }
        };
        client.start();
        // Waits for isOnline so that the first send does not go out before the connection is open.
        while (!client.isOnline()) {
            Thread.onSpinWait();
        }
        return client;
    }

    @Test
    void serverAnswersResultOrCodeAndDataAndDropsUnknownPaths() throws Exception {
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        AirClient client = connect(replies);

        client.send(new Message("hello", new ActionHandler.Param("name", "x")));
        assertEquals("hello {result=hello x}", replies.poll(5, TimeUnit.SECONDS));

        client.send(new Message("fail"));
        assertEquals("fail {code=7, data=bad}", replies.poll(5, TimeUnit.SECONDS));

        // No action is registered under nope, so it gets no reply. The next poll then sees hello's
        // answer, which shows the connection still works.
        client.send(new Message("nope", new ActionHandler.Param("name", "x")));
        client.send(new Message("hello", new ActionHandler.Param("name", "y")));
        assertEquals("hello {result=hello y}", replies.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void demoClientStillTalksAfterSendingAString() throws Exception {
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        AirClient client = connect(replies);

        client.send("sample-user");
        client.send(new Message("hello", new ActionHandler.Param("name", "demo")));
        assertEquals("hello {result=hello demo}", replies.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void rootClientDispatchesWhatTheServerSends() throws Exception {
        BlockingQueue<ChannelHandlerContext> opened = new LinkedBlockingQueue<>();
        DefaultClient client = new DefaultClient() {
            @Override
            public void onOpen(ChannelHandlerContext ctx) {
                super.onOpen(ctx);
                opened.add(ctx);
            }
        };
        new AirServer<>(client.setPort(PORT)).start();

        // The reply to hello carries result=hello root. That matches helloed's parameter (1 name
        // against hello's 0), so the client side dispatches the reply to helloed.
        client.getChannelService().writeAndFlush(opened.poll(5, TimeUnit.SECONDS),
                new Message("hello", new ActionHandler.Param("name", "root")));
        TestController.awaitEvent("helloed hello root");
    }

    @Test
    void matchPicksMostNamedParamsAndInvokeConvertsByName() throws Exception {
        ActionHandler handler = ActionHandler.me();
        Set<ActionHandler.Param> name = handler.getParm(new JSONObject(Map.of("name", "n")));
        assertEquals("hello n", handler.match("hello", name).invoke(name));
        Set<ActionHandler.Param> result = handler.getParm(new JSONObject(Map.of("result", "r")));
        assertNull(handler.match("hello", result).invoke(result));
        assertNull(handler.match("nope", name));

        // The String 3 is not an Integer, so invoke converts it through fastjson to the int 3. The
        // parameter missing has no entry and gets null, giving 4 null.
        Set<ActionHandler.Param> count = handler.getParm(new JSONObject(Map.of("count", "3")));
        assertEquals("4 null", handler.match("count", count).invoke(count));
    }
}
