/*
 * Stand-in for the Play licensing library (LVL), which can't be had here: the server-managed
 * policy that app/license/LicenseManager hands to the checker (e_2). It only holds its context and
 * obfuscator; it never allows anything, as the stand-in checker always refuses.
 */
package c.c.a.b.a;

import android.content.Context;

public class l {

    private final Context context;
    private final a_2 obfuscator;

    public l(Context context, a_2 obfuscator) {
        // Only kept, unlike the Play licensing library's server-managed policy, which reads its
        // saved responses from preferences here.
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
