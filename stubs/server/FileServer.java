// Stand-in for the dictionary download server, which can't be had here: a plain HTTP file server
// on loopback (127.0.0.1) that serves the files of one folder by name, for GET and HEAD.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves {@code http://127.0.0.1:<port>/<name>} from {@code <root>/<name>}: 200 with
 * Content-Length, 404 for a missing file or a path outside the folder, 405 for other methods.
 * <p>
 * Started by a test ({@link #start(File, int)}, port 0 picks a free one) or by the system
 * properties read in {@link #startConfigured()}. Either way the app reaches it through the base
 * URL {@link #getBaseUrl()}, which {@code startConfigured} publishes as the system property
 * {@value #BASE_URL_PROPERTY}.
 */
public final class FileServer {
    /**
     * Base URL the app resolves relative component URLs against.
     */
    public static final String BASE_URL_PROPERTY = "download.base.url";

    /**
     * Folder to serve; {@link #startConfigured()} does nothing without it.
     */
    public static final String ROOT_PROPERTY = "download.server.root";

    /**
     * Port to listen on; 0 or absent picks a free one.
     */
    public static final String PORT_PROPERTY = "download.server.port";

    public final File root;

    public final HttpServer http;

    public final ExecutorService executor;

    public FileServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "file-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new FileHandler());
    }

    /**
     * A running server for the folder on 127.0.0.1; port 0 picks a free one.
     */
    public static FileServer start(File root, int port) throws IOException {
        FileServer server = new FileServer(root, port);
        server.http.start();
        return server;
    }

    /**
     * Starts a server when the system property {@value #ROOT_PROPERTY} names a folder (port from
     * {@value #PORT_PROPERTY}), and sets {@value #BASE_URL_PROPERTY} to its base URL unless that
     * is set already.
     *
     * @return the server, or null when no folder is configured
     */
    public static FileServer startConfigured() throws IOException {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null || root.isEmpty()) {
            return null;
        }
        FileServer server = start(new File(root), Integer.getInteger(PORT_PROPERTY, 0));
        if (System.getProperty(BASE_URL_PROPERTY) == null) {
            System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        }
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * E.g. {@code http://127.0.0.1:41234/}.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                boolean head = "HEAD".equals(method);
                if (!head && !"GET".equals(method)) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                // getPath() is already percent-decoded.
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                long length = file.length();
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                if (head) {
                    exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                // A zero-length body must be sent as -1, since 0 means chunked.
                exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                exchange.close();
            }
        }
    }
}
