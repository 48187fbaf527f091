/*
 * Boots Spring with auto-configuration and TestController to check that the server.* properties
 * alone start an AirServer: a WebSocket one at /ws answering JSON, and TCP ones with AutoConfig
 * also present.
 */
package cn.selronia.airserver.config;

import cn.selronia.airserver.TestController;
import cn.selronia.airserver.simple.SimpleTest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(classes = AirServerAutoConfigTest.App.class, properties = {
        "server.type=server", "server.ntp=websocket", "server.port=28194", "server.path=/ws"})
class AirServerAutoConfigTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(TestController.class)
    static class App {
    }

    @Test
    void propertiesStartAWebSocketServerForTheControllers() throws Exception {
        BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        // Reuses SimpleTest's client, which connects to path /ws and so matches server.path.
        SimpleTest.webSocket(28194, texts).sendText("{\"proto\":\"hello\",\"data\":{\"name\":\"boot\"}}", true).join();
        assertEquals("{\"code\":null,\"data\":\"hello boot\",\"proto\":\"hello\"}", texts.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void startsWithAutoConfigAlsoInTheApp() {
        // Each context only has to start and close without error, once with AutoConfig alone and
        // once with AirServerAutoConfig listed too. Every context uses its own port so that no
        // bind collides with another server still listening.
        new SpringApplicationBuilder(App.class, AutoConfig.class)
                .properties("server.type=server", "server.ntp=tcp", "server.port=28195").run().close();
        new SpringApplicationBuilder(App.class, AirServerAutoConfig.class, AutoConfig.class)
                .properties("server.type=server", "server.ntp=tcp", "server.port=28196").run().close();
    }
}
