package app.dictionary.core;

/**
 * The store this build is sold through.
 */
public enum EngineType {
    GOOGLE,
    SAMSUNG;

    /**
     * GOOGLE unless changed. It holds one value for the whole process.
     */
    public static EngineType current = GOOGLE;
}
