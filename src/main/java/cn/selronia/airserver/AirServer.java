package cn.selronia.airserver;

import cn.selronia.netty.handler.IConnect;

/**
 * Starts any connect, server or client; the port form serves Messages with the root DefaultServer.
 */
public class AirServer<S extends IConnect> {

    private final S connect;

    public AirServer(S connect) {
        this.connect = connect;
    }

    @SuppressWarnings("unchecked")
    public AirServer(int port) {
        // The cast is unchecked: nothing ties S to DefaultServer, and only start is ever called on
        // connect.
        this((S) new DefaultServer(port));
    }

    public void start() throws Exception {
        connect.start();
    }
}
