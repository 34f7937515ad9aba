package app.dictionary.core;

import java.io.ByteArrayOutputStream;

/**
 * Keeps a copy of what LocalHttpServer sent for one request.
 */
public class CaptureStream extends ByteArrayOutputStream {
}
