/*
 * Starts an HTTP listener on the given port that hands every request to a RemoteApi container,
 * using one worker thread. Call start before stop, since stop closes the connection that start
 * creates.
 */
package io.rollout.rox.server.console;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.simpleframework.http.core.ContainerSocketProcessor;
import org.simpleframework.transport.connect.SocketConnection;

public class HttpServer {
    public static final int NUM_OF_THREADS = 1;
    private SocketConnection connection;
    private final int port;

    public HttpServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        RemoteApi server = new RemoteApi();
        ContainerSocketProcessor processor = new ContainerSocketProcessor(server, NUM_OF_THREADS);

        connection = new SocketConnection(processor);

        // An InetSocketAddress built from a port alone binds the wildcard address, so the listener
        // accepts connections on all local interfaces.
        InetSocketAddress address = new InetSocketAddress(port);
        connection.connect(address);
    }

    public void stop() throws IOException {
        connection.close();
    }

}
