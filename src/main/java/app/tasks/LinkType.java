package app.tasks;

/**
 * What following an {@link ArticleLink} does: open the article, open it from a cross-reference
 * (no new search), open the catalog path, scroll the list to the entry, or open the entry where the
 * list already shows it.
 */
public enum LinkType {
    ARTICLE,
    ARTICLE_FROM_CROSS_REF,
    PATH,
    SCROLL,
    SMART_NAVIGATE_ARTICLE
}
