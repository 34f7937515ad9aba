package app.dictionary.exception;

/**
 * A failure of a dictionary or morphology engine, with the engine's error code.
 */
public class EngineException extends Exception {
    public final int code;

    public EngineException(int code) {
        // Code 516, for example, gives "Engine error 516". The code field keeps the number for
        // callers.
        super("Engine error " + code);
        this.code = code;
    }
}
