/*
 * Accepts file names ending in ".sdc", with a case-sensitive match. The directory is not
 * consulted.
 */
package app.purchase;

import java.io.File;
import java.io.FilenameFilter;

public class SdcFilenameFilter implements FilenameFilter{

	public SdcFilenameFilter(PurchaseFlow flow) {
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".sdc");
	}

}
