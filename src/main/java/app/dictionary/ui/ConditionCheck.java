package app.dictionary.ui;

import app.dictionary.ui.scanner.PackageScanner;

import java.util.concurrent.Callable;

/**
 * The condition of DictionaryGroup's upgrade discount: the older edition's app is installed.
 */
public class ConditionCheck implements Callable<Boolean> {

    /**
     * The settings argument is not kept; the answer depends only on which packages are installed.
     */
    public ConditionCheck(DictionaryGroup settings) {
    }

    @Override
    public Boolean call() {
        return PackageScanner.hasInstalledPackage();
    }
}
