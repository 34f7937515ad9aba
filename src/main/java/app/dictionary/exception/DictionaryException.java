package app.dictionary.exception;

/**
 * A base that could not be opened or closed (516: the morphology base did not open).
 */
public class DictionaryException extends EngineException {
    public DictionaryException(int code) {
        // The code is passed on unchanged; EngineException keeps it and puts it in the message.
        super(code);
    }
}
