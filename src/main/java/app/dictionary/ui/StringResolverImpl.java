package app.dictionary.ui;

import com.evrivo.core.Dictionary;

/**
 * For older systems (up to API 23), whose fonts lack them: writes the narrow spaces and the figure
 * dash of variant values as plain ones, and drops word joiners.
 */
public class StringResolverImpl extends Dictionary.StringResolver {

    public StringResolverImpl(EditionSettings settings) {
    }

    @Override
    public String resolve(int variantType, String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        // The word joiner is removed; thin, hair and narrow no-break spaces become ' ', and the
        // figure dash becomes '-'. variantType is not used.
        return value.replace("\u2060", "")
                .replace('\u2009', ' ').replace('\u200a', ' ').replace('\u202f', ' ')
                .replace('\u2012', '-');
    }
}
