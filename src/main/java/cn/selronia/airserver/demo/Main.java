package cn.selronia.airserver.demo;

public class Main {

    public static void main(String[] args) throws Exception {
        // Connects to the local port 111 that the server entry point listens on.
        final AirClient client = new AirClient("//127.0.0.1:111");
        client.start();
        // Busy-waits on a full core until the connection is online, since send before that has no
        // open channel.
        while(!client.isOnline()) {}
        client.send("sample-user");
    }
}
