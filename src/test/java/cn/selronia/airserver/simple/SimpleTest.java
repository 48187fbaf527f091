/*
 * Tests the JSON transports: a WebSocket server at /ws and a TCP server, both started once for the
 * class, run TestController's actions. A JDK WebSocket client checks replies, error codes, dropped
 * unknown protos, and the open and close events. A temporary hook checks params injected before
 * matching. A WebSocket client and a TCP client each send greet and must dispatch the reply to
 * their own action.
 */
package cn.selronia.airserver.simple;

import cn.selronia.airserver.AirServer;
import cn.selronia.airserver.TestController;
import cn.selronia.airserver.action.ActionHandler;
import cn.selronia.netty.client.AbstractClient;

import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class SimpleTest {

    static final int WS_PORT = 28192;
    static final int TCP_PORT = 28193;

    @BeforeAll
    static void startServers() throws Exception {
        ActionHandler.me().init(List.of(new TestController()));
        new AirServer<>(new DefaultWebSocketServer(WS_PORT, "/ws")).start();
        new AirServer<>(new DefaultServer(TCP_PORT)).start();
    }

    /**
     * The JDK's WebSocket client at ws://localhost:port/ws, each text it receives put in texts.
     */
    public static WebSocket webSocket(int port, BlockingQueue<String> texts) {
        // join waits for the handshake, so the socket is open when this returns.
        return HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://localhost:" + port + "/ws"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        texts.add(data.toString());
                        // The JDK listener delivers nothing further until more is requested, so
                        // each text asks for one more. Returning null lets the data be reused at
                        // once.
                        webSocket.request(1);
                        return null;
                    }
                }).join();
    }

    @Test
    void webSocketServerAnswersJsonAndDispatchesOpenAndClose() throws Exception {
        BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        WebSocket webSocket = webSocket(WS_PORT, texts);
        // The onOpen event ends in the channel id, which is kept to wait for the matching onClose.
        String id = TestController.awaitEvent("onOpen ").substring("onOpen ".length());

        webSocket.sendText("{\"proto\":\"hello\",\"data\":{\"name\":\"x\"}}", true).join();
        assertEquals("{\"code\":null,\"data\":\"hello x\",\"proto\":\"hello\"}", texts.poll(5, TimeUnit.SECONDS));

        webSocket.sendText("{\"proto\":\"fail\"}", true).join();
        assertEquals("{\"code\":7,\"data\":\"bad\",\"proto\":\"fail\"}", texts.poll(5, TimeUnit.SECONDS));

        // No action is registered under nope, so it gets no reply and the next text is hello's.
        webSocket.sendText("{\"proto\":\"nope\",\"data\":{\"name\":\"x\"}}", true).join();
        webSocket.sendText("{\"proto\":\"hello\",\"data\":{\"name\":\"y\"}}", true).join();
        assertEquals("{\"code\":null,\"data\":\"hello y\",\"proto\":\"hello\"}", texts.poll(5, TimeUnit.SECONDS));

        webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        TestController.awaitEvent("onClose " + id);
    }

    @Test
    void eventInvokeBeforeHandlerReplacesTheInjectedParams() throws Exception {
        // The hook has no getter, so reflection reads it. The finally block restores it because
        // the handler is process-wide and other tests use it.
        Field field = DefaultMessageHandler.class.getDeclaredField("eventInvokeBeforeHandler");
        field.setAccessible(true);
        IEventInvokeBeforeHandler saved = (IEventInvokeBeforeHandler) field.get(DefaultMessageHandler.me());
        // The hook adds id=hooked before matching, so who(String id) receives it even though the
        // message has no data.
        DefaultMessageHandler.me().setEventInvokeBeforeHandler(
                (channelService, ctx, message, params) -> params.add(new ActionHandler.Param("id", "hooked")));
        try {
            BlockingQueue<String> texts = new LinkedBlockingQueue<>();
            webSocket(WS_PORT, texts).sendText("{\"proto\":\"who\"}", true).join();
            assertEquals("{\"code\":null,\"data\":\"hooked\",\"proto\":\"who\"}", texts.poll(5, TimeUnit.SECONDS));
        } finally {
            DefaultMessageHandler.me().setEventInvokeBeforeHandler(saved);
        }
    }

    /**
     * Starts the client, sends greet from it, and waits for the server's reply to reach greeted.
     */
    static void greetThrough(AbstractClient client, BlockingQueue<ChannelHandlerContext> opened) throws Exception {
        new AirServer<>(client).start();
        // This overload takes the message first. Waiting on opened matters for a WebSocket client,
        // which opens on handshake completion, and that can come after start returns.
        client.getChannelService().writeAndFlush("{\"proto\":\"greet\",\"data\":{\"name\":\"" + client.getPort() + "\"}}",
                opened.poll(5, TimeUnit.SECONDS));
        // The client's port in the name keeps each test's event distinct in the shared queue.
        TestController.awaitEvent("greeted hi " + client.getPort());
    }

    @Test
    void webSocketClientDispatchesWhatItReceives() throws Exception {
        BlockingQueue<ChannelHandlerContext> opened = new LinkedBlockingQueue<>();
        greetThrough(new DefaultWebSocketClient() {
            @Override
            public void onOpen(ChannelHandlerContext ctx) {
                super.onOpen(ctx);
                opened.add(ctx);
            }
        }.setPort(WS_PORT).setPath("/ws"), opened);
    }

    @Test
    void tcpClientAndServerCarryTheSameJson() throws Exception {
        BlockingQueue<ChannelHandlerContext> opened = new LinkedBlockingQueue<>();
        greetThrough(new DefaultClient() {
            @Override
            public void onOpen(ChannelHandlerContext ctx) {
                super.onOpen(ctx);
                opened.add(ctx);
            }
        }.setPort(TCP_PORT), opened);
    }
}
