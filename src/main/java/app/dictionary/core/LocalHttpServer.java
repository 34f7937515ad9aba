package app.dictionary.core;

import android.net.Uri;

import app.util.StringUtil;

import com.evrivo.jni.engine.TMetadataExtKey;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A minimal HTTP server, addressed through {@code localhost} URLs, that exposes
 * resources from a {@link ImageSource} (for example, bundled dictionary assets).
 *
 * <p>Each server instance is lazily created per {@code ImageSource} and runs a
 * {@link ScheduledExecutorService} that spins a fixed-delay poll task over the {@code ServerSocketChannel}.
 * Requests are expected to be simple {@code GET} requests containing only the local URL path.
 * Content is resolved from previously registered URLs via a concurrent map.</p>
 *
 * <p>Usage:
 * <ol>
 *   <li>Obtain an instance via {@link #getServer(ImageSource)} to create or reuse a server.</li>
 *   <li>Register logical URLs for specific files using {@link #registerUri(TMetadataExtKey)}.</li>
 *   <li>Clients connect to {@code http://localhost:<port>/<name>.jpg} to retrieve content.</li>
 * </ol>
 *
 * The class provides static shutdown helpers to tear down all running servers.</p>
 */
public class LocalHttpServer implements Closeable {
    /** Port allocator; each new server increments and uses the new value. */
    public static final AtomicInteger portCounter = new AtomicInteger(4000);

    /**
     * Global registry of servers keyed by their {@link ImageSource}. Access guarded by class lock.
     */
    public static final HashMap<ImageSource, LocalHttpServer> instances = new HashMap<>();

    /** Maps logical URL paths (e.g. {@code "/<name>.jpg"}) to resolvable resource identifiers. */
    public final ConcurrentHashMap<String, String> urlMap;
    /**
     * Assigned from the shared counter, so the first server uses 4001.
     */
    public final int port;
    public final ScheduledExecutorService executor;
    public final ImageSource source;
    public final ServerSocketChannel serverChannel;

    /**
     * Use {@link #getServer(ImageSource)} to obtain a managed instance.
     * Thread-pool size is {@code availableProcessors} when the source is parallel, otherwise 1.
     *
     * @param serverChannel a bound or soon-to-be-bound server socket channel
     * @param source        the content provider used to resolve resources
     */
    public LocalHttpServer(ServerSocketChannel serverChannel, ImageSource source) {
        this.urlMap = new ConcurrentHashMap<>();
        this.source = source;
        // Pool size only matters because one poll task is scheduled; extra threads can run
        // overlapping polls.
        int poolSize = source.isCacheable() ? Runtime.getRuntime().availableProcessors() : 1;
        this.executor = Executors.newScheduledThreadPool(poolSize);
        this.port = portCounter.incrementAndGet();
        this.serverChannel = serverChannel;
    }

    /**
     * Gets or creates a server for {@code source}. If none exists, attempts to bind a new
     * {@link ServerSocketChannel} to the next available port and starts a poller task.
     *
     * @param source the content provider for the server
     * @return the running server instance (new or existing)
     */
    public static LocalHttpServer getServer(ImageSource source) {
        synchronized (LocalHttpServer.class) {
            LocalHttpServer server = instances.get(source);
            if (server == null) {
                // Tries successive ports until one binds; each failure advances the counter.
                do {
                    server = null;
                    LocalHttpServer candidate;
                    try {
                        ServerSocketChannel channel = ServerSocketChannel.open();
                        candidate = new LocalHttpServer(channel, source);

                        try {
                            candidate.serverChannel.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), candidate.port));
                            server = candidate;
                            // continue jumps to the loop test, which exits because server is now
                            // set.
                            continue;
                        }
                        catch (IOException e) {

                        }
                    }
                    catch (IOException e) {
                        // When opening the channel fails there is no candidate to shut down, and
                        // the loop retries.
                        candidate = null;
                    }

                    if (candidate != null) {
                        candidate.shutdown();
                    }
                } while (server == null);

                // A 1 ms fixed delay means a new accept starts right after each request ends.
                server.executor.scheduleWithFixedDelay(server.new RequestHandler(), 0L, 1L, TimeUnit.MILLISECONDS);
                instances.put(source, server);
            }

            return server;
        }
    }

    /**
     * Registers a logical URL mapping for a resource and returns an absolute {@code Uri}
     * that points to this server, e.g. {@code http://localhost:<port>/<name>.jpg}.
     *
     * @param file the metadata holder for the resource; its name is used as the key
     * @return a {@code Uri} pointing to the published resource
     */
    public Uri registerUri(TMetadataExtKey file) {
        String name = file.getName();
        // Key is the path part of the returned Uri, with a leading slash, matching what
        // RequestHandler parses.
        this.urlMap.put("/" + name + ".jpg", name);
        return (new Uri.Builder())
                .scheme("http")
                .encodedAuthority(StringUtil.newBuilder("localhost:").append(this.port).toString())
                .appendEncodedPath(name + ".jpg")
                .build();
    }

    /**
     * Closes the server socket channel. Safe to call multiple times.
     */
    @Override
    public void close() throws IOException {
        this.serverChannel.close();
    }

    /**
     * Gracefully shuts down the executor and closes the server socket channel.
     */
    public final void shutdown() {
        this.executor.shutdown();

        try {
            this.serverChannel.close();
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Closes all registered servers and clears the global registry.
     */
    public static void closeAll() {
        synchronized (LocalHttpServer.class) {
            for (LocalHttpServer server : instances.values()) {
                server.shutdown();
                // Each shutdown returns one port to the counter, so new servers can reuse the
                // numbers.
                LocalHttpServer.portCounter.decrementAndGet();
            }

            LocalHttpServer.instances.clear();
        }
    }

    /**
     * Returns the char sequence slice from {@code start} (inclusive) to {@code end} (exclusive),
     * with standard {@code CharSequence#subSequence} semantics.
     */
    public static CharSequence sliceChars(CharSequence seq, int start, int end) {
        return seq.subSequence(start, end);
    }

    /**
     * Accessor for the outer server channel (used by the inner {@link RequestHandler}).
     */
    public static ServerSocketChannel channelOf(LocalHttpServer server) {
        return server.serverChannel;
    }

    /**
     * Accessor to request server shutdown from the inner handler on fatal errors.
     */
    public static void shutdownServer(LocalHttpServer server) {
        server.shutdown();
    }

    /**
     * Accessor for the outer URL map (used by the inner {@link RequestHandler}).
     */
    public static ConcurrentHashMap urlMapOf(LocalHttpServer server) {
        return server.urlMap;
    }

    /**
     * Accessor for the outer content source (used by the inner {@link RequestHandler}).
     */
    public static ImageSource sourceOf(LocalHttpServer server) {
        return server.source;
    }

    /**
     * Accepts a connection, parses a single simple {@code GET} request from it and streams
     * back a minimal HTTP/1.0 response with {@code Content-Length} and {@code Content-Type}.
     *
     * <p>This handler intentionally supports only the request line with the path segment; it ignores
     * headers and does not support persistent connections. Resource bytes are written directly.</p>
     */
    class RequestHandler implements Runnable {
        public final CharsetDecoder decoder;
        public final CharsetEncoder encoder;

        public RequestHandler() {
            Charset ascii = Charset.forName("US-ASCII");
            this.decoder = ascii.newDecoder();
            this.encoder = ascii.newEncoder();
        }

        /**
         * Writes a minimal error status line to the client and returns.
         */
        public void writeError(SocketChannel sc, int errorCode) throws IOException {
            // Lines end in a bare newline, not CRLF.
            String response = "HTTP/1.0 " + errorCode + " ERR" + "\n\n";
            sc.write(this.encoder.encode(CharBuffer.wrap(response)));
        }

        /**
         * Serves the file associated with {@code path} if known, or writes a 404 otherwise.
         * Streams the file to the client and also writes it to a {@link CaptureStream}.
         */
        public void serveFile(SocketChannel sc, String path) throws IOException {
            String name = (String) LocalHttpServer.urlMapOf(LocalHttpServer.this).get(path);
            if (name == null) {
                this.writeError(sc, 404);
                return;
            }

            InputStream input = LocalHttpServer.sourceOf(LocalHttpServer.this).openImageStream(name);
            if (input == null) {
                this.writeError(sc, 404);
                return;
            }

            // Content-Length is taken from available(), which can be smaller than the full stream.
            int length = input.available();
            String mime = LocalHttpServer.sourceOf(LocalHttpServer.this).getMimeType();
            String header = "HTTP/1.0 200 OK" + "\n" +
                            "Content-Length: " + length + "\n" +
                            "Content-Type: " + mime + "\n\n";

            sc.write(this.encoder.encode(CharBuffer.wrap(header)));

            byte[] buffer = new byte[8192];
            OutputStream capture = new CaptureStream();

            int read;
            // Each chunk is written to the socket and copied to the capture stream.
            while ((read = input.read(buffer)) != -1) {
                sc.write(ByteBuffer.wrap(buffer, 0, read));
                capture.write(buffer, 0, read);
            }

            capture.close();
        }

        /**
         * Accepts a single connection, parses the first line, and dispatches to file serving.
         * Handles one request per scheduled execution.
         */
        @Override
        public void run() {
            // accept blocks in the default blocking mode, so each poll waits for one client.
            SocketChannel sc;
            try {
                sc = LocalHttpServer.channelOf(LocalHttpServer.this).accept();
            }
            catch (IOException e) {
                // Any accept failure, including a closed channel, shuts the whole server down.
                LocalHttpServer.shutdownServer(LocalHttpServer.this);
                return;
            }

            // Only the first 1024 bytes are read; a longer request line is not supported.
            ByteBuffer buf = ByteBuffer.allocate(1024);
            String path = null;

            try {
                try {
                    // Keeps reading until a GET path is parsed or the client closes; a non-GET read
                    // gets a 404 and ends the request.
                    while (path == null && sc.read(buf) != -1) {
                        ((Buffer) buf).flip();

                        CharBuffer request = this.decoder.decode(buf);
                        CharSequence requestMethodSlice = LocalHttpServer.sliceChars(request, 0, Math.min(3, request.length()));
                        if (request.length() >= 4 && requestMethodSlice.toString().equals("GET")) {
                            // Index 4 skips "GET " to the path start.
                            int pathMarker = 4;
                            // Scans to the next whitespace or to the end of the data read.
                            while (pathMarker < request.length() && !Character.isWhitespace(request.charAt(pathMarker))) {
                                ++pathMarker;
                            }

                            path = LocalHttpServer.sliceChars(request, 4, pathMarker).toString();
                            this.serveFile(sc, path);
                        }
                        else {
                            // Anything not matching GET is treated as not found in this minimal server
                            this.writeError(sc, 404);
                            break;
                        }
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            finally {
                // The connection is always closed, so each connection serves one request.
                try {
                    sc.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
