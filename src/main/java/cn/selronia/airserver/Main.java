/*
 * Builds an AirServer with argument 111, the number the demo client's address uses, and starts it.
 */
package cn.selronia.airserver;

public class Main {
    public static void main(String[] args) throws Exception {
        final AirServer server = new AirServer(111);
        server.start();
    }
}
