package app.purchase;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the stored files of one component other than its current file: older versions of it.
 */
public class DictionaryFileFilter implements FilenameFilter {
    public final PurchaseFlow flow;
    public final String fileName;
    public final String productId;

    public DictionaryFileFilter(PurchaseFlow flow, String fileName, String productId) {
        this.flow = flow;
        this.fileName = fileName;
        this.productId = productId;
    }

    @Override
    public boolean accept(File dir, String name) {
        // For product "p" and current file "p_2.sdc": "p_1.sdc" passes; "p_2.sdc", "p1.sdc" and
        // "q_1.sdc" do not.
        return name.startsWith(productId + "_") && name.endsWith(".sdc") && !name.equals(fileName);
    }
}
