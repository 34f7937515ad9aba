/*
 * Selects catalog components whose productId equals the given code, compared null-safely with
 * TextUtils.equals, and whose demo flag equals the given flag; Product2.findItem uses it to pick a
 * component.
 */
package app.catalog;

import android.text.TextUtils;

public class CodeAndFlagFilter extends Filter {
    public final String code;
    public final boolean flag;

    public CodeAndFlagFilter(Product2 product2, String str, boolean z) {
        this.code = str;
        this.flag = z;
    }

    @Override
    public boolean matches(Object obj) {
        Component component = (Component) obj;
        return TextUtils.equals(this.code, component.productId) && component.demo == this.flag;
    }
}
