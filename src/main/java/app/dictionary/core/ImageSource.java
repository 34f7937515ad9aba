package app.dictionary.core;

import java.io.InputStream;

/**
 * A source of the images an article shows, by the name the article gives them; LocalHttpServer
 * serves one on loopback.
 */
public interface ImageSource {
    /** The image's bytes, or null when there is no such image. */
    InputStream openImageStream(String name);

    /** Whether images may be read by several requests at once. */
    boolean isCacheable();

    /**
     * One MIME type for every image of the source.
     */
    String getMimeType();
}
