package app.engine.wordlist;

/** Marker for readers of engine header strings. */
public interface WordListHeaderSource {
}
