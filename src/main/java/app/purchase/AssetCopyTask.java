package app.purchase;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import app.catalog.Component;
import app.util.AssetUtils;

/**
 * Async task to copy data file.
 */
public final class AssetCopyTask
        extends AsyncTask {

    /**
     * Application context.
     */
    public final Context context;

    /**
     * Download component.
     */
    public final Component download;

    /**
     * Constructor.
     *
     * @param context  Application context.
     * @param download Download component.
     */
    public AssetCopyTask(Context context, Component download) {
        // The copy destination directory is the first parameter passed to execute.
        this.context = context;
        this.download = download;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The parameters must arrive as a String[], not an Object[] holding strings, or this cast
        // fails. The first element is the destination directory.
        String destPath = ((String[]) params)[0];
        // The copy keeps the component's file name inside that directory.
        File destFile = new File(destPath, download.getFileName());
        // Source asset path is the file name and the sdc name joined by the path separator; true
        // is passed as the last flag of the copy.
        return AssetUtils.copy(context, download.getFileName()
                + File.separator + download.getSdcName(), destFile, true);
    }

}
