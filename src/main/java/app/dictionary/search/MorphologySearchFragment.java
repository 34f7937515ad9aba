package app.dictionary.search;

/**
 * The words view of EditionSettings' morphology product (12663): the headword search, whose
 * lookups resolve word forms to their base forms.
 */
public class MorphologySearchFragment extends HeadwordSearchFragment {
}
