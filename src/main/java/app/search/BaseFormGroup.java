package app.search;

/**
 * A base form the morphology gives for a word, with the forms of it that the word was read as.
 */
public class BaseFormGroup {
    public String baseForm;
    /**
     * The spellings of the word that led to this base form.
     */
    public String[] forms;
    /** The base form is a headword other than the word itself. */
    public boolean matched;
}
