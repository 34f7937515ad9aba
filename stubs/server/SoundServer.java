// Stand-in for the online pronunciation server, which can't be had here: an HTTP server on
// loopback (127.0.0.1) that answers the app's sound requests (app/sound/SoundHelper) with the
// sound files of one folder, after checking the request's checksum.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers {@code GET <base URL>?protocol=&base_id=&base_version=&sound_text=&imei=&checksum=},
 * where checksum is the MD5 (upper-case hex) of
 * {@code protocol::base_id::base_version::sound_text::imei}:
 * <ul>
 * <li>200 with the file {@code <root>/<base_id>/<sound_text>.wav} (or {@code .mp3});</li>
 * <li>400 with {@code <response><error>message</error></response>} for a missing parameter, an
 * unknown protocol or a wrong checksum;</li>
 * <li>404 with such an error for a base or word it has no sound of; 405 for other methods.</li>
 * </ul>
 * Started by a test ({@link #start(File, int)}, port 0 picks a free one) or by the system
 * properties read in {@link #startConfigured()}, which publishes the base URL as the system
 * property {@value #BASE_URL_PROPERTY}, the setting the app reads.
 */
public final class SoundServer {
    /**
     * The sound server's address the app sends its requests to.
     */
    public static final String BASE_URL_PROPERTY = "sound.base.url";

    /**
     * Folder of sounds; {@link #startConfigured()} does nothing without it.
     */
    public static final String ROOT_PROPERTY = "sound.server.root";

    /**
     * Port to listen on; 0 or absent picks a free one.
     */
    public static final String PORT_PROPERTY = "sound.server.port";

    public final File root;

    public final HttpServer http;

    public final ExecutorService executor;

    public SoundServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "sound-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/sound", new SoundHandler());
    }

    /**
     * A running server for the folder on 127.0.0.1; port 0 picks a free one.
     */
    public static SoundServer start(File root, int port) throws IOException {
        SoundServer server = new SoundServer(root, port);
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
    public static SoundServer startConfigured() throws IOException {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null || root.isEmpty()) {
            return null;
        }
        SoundServer server = start(new File(root), Integer.getInteger(PORT_PROPERTY, 0));
        if (System.getProperty(BASE_URL_PROPERTY) == null) {
            System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        }
        return server;
    }

    /**
     * E.g. {@code http://127.0.0.1:41234/sound}.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/sound";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    static String md5Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private final class SoundHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                String[] names = {"protocol", "base_id", "base_version", "sound_text", "imei", "checksum"};
                for (String name : names) {
                    if (params.get(name) == null) {
                        sendError(exchange, 400, "Missing parameter " + name);
                        return;
                    }
                }
                if (!"1".equals(params.get("protocol"))) {
                    sendError(exchange, 400, "Unknown protocol");
                    return;
                }
                String expected = md5Hex(params.get("protocol") + "::" + params.get("base_id") + "::"
                        + params.get("base_version") + "::" + params.get("sound_text") + "::" + params.get("imei"));
                if (!expected.equalsIgnoreCase(params.get("checksum"))) {
                    sendError(exchange, 400, "Wrong checksum");
                    return;
                }
                File sound = findSound(params.get("base_id"), params.get("sound_text"));
                if (sound == null) {
                    sendError(exchange, 404, "No sound of \"" + params.get("sound_text") + "\"");
                    return;
                }
                byte[] bytes = Files.readAllBytes(sound.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        sound.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/wav");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } finally {
                exchange.close();
            }
        }

        /**
         * The sound file of a word of a base; null for none, or for names that leave the folder.
         */
        private File findSound(String baseId, String word) throws IOException {
            File base = new File(root, baseId).getCanonicalFile();
            if (!base.getPath().startsWith(root.getPath() + File.separator)) {
                return null;
            }
            for (String extension : new String[]{".wav", ".mp3"}) {
                File file = new File(base, word + extension).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(base.getPath() + File.separator)) {
                    return file;
                }
            }
            return null;
        }

        private void sendError(HttpExchange exchange, int status, String message) throws IOException {
            String escaped = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><error>" + escaped
                    + "</error></response>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
