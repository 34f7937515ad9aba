/*
 * Reads a picked file off the UI thread. It rejects a reported size that is negative or above
 * 52428800 bytes, and opens the content URI twice: once to read leading bytes, once for the real
 * read. It then gunzips the data as UTF-8, reads at most 52428800 chars, parses the JSON and
 * passes it to exportHelper.importData unless the task was cancelled. Failures are caught into
 * failed and errorCode rather than thrown. onPostExecute or onCancelled then packs the outcome
 * into an Intent for the handler.
 */
package app.container.core.flashcards;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import app.purchase.DialogUtils;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportTask extends AsyncTask<Intent, Void, Void> {
    /**
     * Set to one of error_wrong_file, error_another_container or error_unknown, always together
     * with failed.
     */
    public String errorCode;
    public final ExportHelper exportHelper;
    public final ImportCallback callback;
    /**
     * Whatever importData returns. It stays null when cancellation or the absence of a reader
     * skips the import.
     */
    public String productId = null;
    public boolean failed = false;
    public ImportTask(ExportHelper exportHelper, ImportCallback callback) {
        this.exportHelper = exportHelper;
        this.callback = callback;
    }

    /**
     * Copies the reader in chunks of up to 100 chars and checks the running total after each
     * chunk. It throws once more than 52428800 chars are buffered: a total of exactly 52428800
     * passes, and one more chunk fails. The limit counts decoded chars, so it bounds output that
     * expands beyond the compressed size checked earlier.
     */
    public final CharArrayWriter readLimited(BufferedReader reader) throws IOException{
        CharArrayWriter writer = new CharArrayWriter();
        char[] tmpBuf = new char[100];
        int bytes = 0;
        while ((bytes = reader.read(tmpBuf, 0, tmpBuf.length)) > -1) {
            writer.write(tmpBuf, 0, bytes);
            // 50 MB limit
            if (writer.size() > 52428800) {
                throw new IOException("File size is too big");
            }
        }
        return writer;
    }

    /**
     * Closes the probing stream in finally and returns a freshly opened stream, which the caller
     * owns. The bytes consumed by the probe are therefore not missing from the data the caller
     * reads. A null from openInputStream skips the probe.
     */
    public final InputStream openZipStream(Uri path, ContentResolver contentResolver) throws ZipException, IOException {
        InputStream strIn = null;
        try {
            strIn = contentResolver.openInputStream(path);
            if (strIn != null) {
                BufferedInputStream bufStrIn = new BufferedInputStream(strIn);
                // gzip data starts with the bytes 0x1f 0x8b
                if (31 != bufStrIn.read() && 139 != bufStrIn.read()) {
                    throw new ZipException("It is not a zip package");
                }
                strIn = bufStrIn;
            }
        } catch (ZipException ignored) {
            throw new ZipException("It is not a zip package");
        } catch (IOException ioe) {
            throw new IOException(ioe);
        } finally {
            Utils.closeQuietly(strIn);
        }
        return contentResolver.openInputStream(path);
    }

    /**
     * Any exception not caught here propagates out of the background thread.
     */
    @Override
    public Void doInBackground(Intent... params) {
        BufferedReader bufferedReader = null;
        try {

            Uri uri = params[0].getData();
            Context context = LaunchApplication.instance.getApplicationContext();
            ContentResolver contentResolver = context.getContentResolver();
            // Check file size
            long fileSize = DialogUtils.getFileSize(contentResolver, uri);
            // A negative size from getFileSize is rejected too. The resulting
            // UnsupportedOperationException is reported as error_wrong_file.
            if (fileSize > 52428800L || fileSize < 0) {
                throw new UnsupportedOperationException("File must be < 52428800");
            }
            InputStream strIn = openZipStream(uri, contentResolver);
            if (strIn != null) {
                // GZIPInputStream reads the gzip header in its constructor, so non-gzip data
                // throws ZipException here, reported as error_wrong_file.
                GZIPInputStream zipIn = new GZIPInputStream(strIn);
                bufferedReader = new BufferedReader(new InputStreamReader(zipIn, "UTF-8"));
            }
            if (bufferedReader != null) {
                // restrict reading of data
                CharArrayWriter data = readLimited(bufferedReader);
                JSONObject jData = new JSONObject(data.toString());
                // Cancellation is checked only after reading and parsing; once importData starts,
                // it is not interrupted from here.
                if (!isCancelled()) {
                    productId = exportHelper.importData(jData);
                }
            }
        }catch (ZipException | UnsupportedOperationException ex) {
            failed = true;
            errorCode = "error_wrong_file";
            ex.printStackTrace();
        } catch (JSONException ex) {
            failed = true;
            // A JSONException whose message is exactly error_another_container keeps that code;
            // any other JSON error counts as a wrong file.
            if (ex.getMessage().equals("error_another_container")) {
                errorCode = "error_another_container";
            } else {
                errorCode = "error_wrong_file";
            }
            ex.printStackTrace();
        } catch (IOException ex) {
            failed = true;
            errorCode = "error_unknown";
            ex.printStackTrace();
        } finally {
            // Closing the reader also closes the gzip and content streams beneath it.
            Utils.closeQuietly(bufferedReader);
        }
        return null;
    }

    @Override
    public void onCancelled() {
        // Only "canceled" is set, so the handler shows nothing and just schedules the end
        // runnable.
        Intent intent = new Intent().putExtra("canceled", true);
        ((ImportResultHandler) callback).onImportResult(intent);
        super.onCancelled();
    }


    @Override
    public void onPostExecute(Void voids) {
        Intent intent;
        if (failed) {
            intent = new Intent().putExtra("exceptionWas", failed).putExtra("error_import_async_task", errorCode);
        } else {
            intent = new Intent().putExtra("productIdInFile", productId);
        }
        ((ImportResultHandler) callback).onImportResult(intent);
        super.onPostExecute(voids);
    }
}
