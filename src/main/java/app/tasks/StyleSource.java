package app.tasks;

/**
 * What an article's styles come from, as the accent spans of a profile are asked for them.
 */
public interface StyleSource {
}
