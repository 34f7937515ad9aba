/*
 * Stand-in for the user-account ("usercore") client library, which can't be had here: the user's
 * licences as the server lists them.
 */
package shdd.android.components.zanichelli.usercore.classes;

import java.util.List;

public class GetLicensesResult {

    public final List<License> licenses;

    public GetLicensesResult(List<License> licenses) {
        this.licenses = licenses;
    }
}
