package app.sound;

/**
 * One request to the online sound server: the address with its parameters.
 */
public class SoundRequest {
    /**
     * Holds the address and its parameters until the request is made.
     */
    public final UrlBuilder urlBuilder;

    public SoundRequest(UrlBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
    }
}
