// Stand-in for the download library, which can't be had here: downloads files over HTTP with
// HttpURLConnection on background threads, reports progress to one listener on the main thread and
// shows a notification per download (written from DownloadUtilsDialog, CatalogDeleteRunnable and
// DownloadNotifier).
package lib.download.engine.core;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs downloads. Each started request runs on its own thread; its events (QUEUED, RUNNING with
 * progress, then COMPLETED, FAILED or CANCELLED) go to {@link #listener} on the main thread, and
 * the same states are shown as a notification when the config supplies a
 * {@link NotificationHandler}.
 */
public class Downloader {
    /**
     * What the app hands the Downloader besides the context.
     */
    public interface Config {
        /**
         * Asked once, in the constructor; null shows no notifications.
         */
        NotificationHandler getNotificationHandler();
    }

    /**
     * Receives every event of every download of this Downloader, on the main thread.
     */
    public interface Listener {
        void onEvent(DownloadEvent event);
    }

    /**
     * Read when each event is delivered, so a listener set right after {@link #start} still gets
     * the first event.
     */
    public Listener listener;

    public final Context context;

    public final NotificationHandler notifications;

    public boolean channelCreated;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads not yet ended, by id.
     */
    public final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "download");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Downloader(Context context, Config config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notifications = config != null ? config.getNotificationHandler() : null;
    }

    /**
     * Starts the request, or only registers it when {@code autoStart} is false. A request whose id
     * is already running is not started twice.
     *
     * @return the download's id
     */
    public String start(DownloadRequest request) {
        if (request.id == null) {
            request.id = new File(request.directory, request.fileName).getAbsolutePath();
        }
        Task task = tasks.get(request.id);
        if (task == null) {
            task = new Task(new DownloadInfo(request.id, request));
            tasks.put(request.id, task);
            post(task.info, DownloadEvent.Type.QUEUED);
        }
        if (request.autoStart && !task.started) {
            task.started = true;
            executor.execute(task);
        }
        return request.id;
    }

    /**
     * Stops the download with the key's id; CANCELLED follows once its thread notices. A queued
     * download ends at once. Unknown ids are ignored.
     */
    public void cancel(DownloadKey key) {
        Task task = key.id != null ? tasks.get(key.id) : null;
        if (task == null) {
            return;
        }
        task.cancelled = true;
        if (!task.started) {
            tasks.remove(key.id);
            post(task.info, DownloadEvent.Type.CANCELLED);
        }
    }

    /**
     * Sets the status and tells the listener and the notification, on the main thread.
     */
    public void post(final DownloadInfo info, final DownloadEvent.Type type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                info.status = type;
                if (listener != null) {
                    listener.onEvent(new DownloadEvent(type, info));
                }
                showNotification(info, type);
            }
        });
    }

    public void showNotification(DownloadInfo info, DownloadEvent.Type type) {
        if (notifications == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!channelCreated && Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(notifications.createChannel());
            channelCreated = true;
        }
        String title = info.request.title != null ? info.request.title : info.request.fileName;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notifications.getChannelId())
                .setSmallIcon(notifications.getSmallIcon(info))
                .setLargeIcon(notifications.getIcon(info))
                .setContentTitle(title)
                .setContentIntent(notifications.createContentIntent(info, type))
                .setOnlyAlertOnce(true);
        if (type == DownloadEvent.Type.QUEUED || type == DownloadEvent.Type.RUNNING) {
            int percent = info.total > 0 ? (int) (info.downloaded * 100 / info.total) : 0;
            builder.setOngoing(true).setProgress(100, percent, info.total <= 0);
        } else {
            builder.setAutoCancel(true);
            if (info.message != null) {
                builder.setContentText(info.message);
            }
        }
        manager.notify(info.id.hashCode(), builder.build());
    }

    /**
     * One download on its own thread.
     */
    public class Task implements Runnable {
        public final DownloadInfo info;

        public volatile boolean started;

        public volatile boolean cancelled;

        /**
         * True once the target file is opened for writing, so a failure may delete it.
         */
        public boolean opened;

        public Task(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            DownloadRequest request = info.request;
            File file = new File(request.directory, request.fileName);
            HttpURLConnection connection = null;
            DownloadEvent.Type end;
            try {
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                long length = parseLength(connection.getHeaderField("Content-Length"));
                info.total = request.size > 0 ? request.size : length;
                if (code != HttpURLConnection.HTTP_OK) {
                    end = fail(DownloadInfo.Failure.HTTP, "HTTP " + code + " for " + request.url);
                } else if (request.size > 0 && length >= 0 && length != request.size) {
                    // Refused before anything is written: the server's file is not the expected one.
                    end = fail(DownloadInfo.Failure.SIZE_MISMATCH,
                            "expected " + request.size + " bytes, the server has " + length);
                } else {
                    end = copy(connection.getInputStream(), file, length);
                }
            } catch (IOException | RuntimeException e) {
                end = fail(DownloadInfo.Failure.CONNECTION, String.valueOf(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (end != DownloadEvent.Type.COMPLETED && opened && request.deleteOnFailure) {
                file.delete();
            }
            tasks.remove(info.id);
            post(info, end);
        }

        /**
         * Writes the body to the file, reporting progress at each whole percent (or every 256 KB
         * when the length is unknown), then checks the length.
         */
        public DownloadEvent.Type copy(InputStream in, File file, long length) throws IOException {
            DownloadRequest request = info.request;
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long done = 0;
            long lastReported = -1;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                opened = true;
                post(info, DownloadEvent.Type.RUNNING);
                int n;
                while ((n = input.read(buffer)) != -1) {
                    if (cancelled) {
                        return DownloadEvent.Type.CANCELLED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    info.downloaded = done;
                    long mark = info.total > 0 ? done * 100 / info.total : done / (256 * 1024);
                    if (mark != lastReported) {
                        lastReported = mark;
                        post(info, DownloadEvent.Type.RUNNING);
                    }
                }
            }
            if (cancelled) {
                return DownloadEvent.Type.CANCELLED;
            }
            if (request.size > 0 && done != request.size) {
                return fail(DownloadInfo.Failure.SIZE_MISMATCH,
                        "expected " + request.size + " bytes, received " + done);
            }
            if (length >= 0 && done != length) {
                return fail(DownloadInfo.Failure.CONNECTION,
                        "stream ended after " + done + " of " + length + " bytes");
            }
            return DownloadEvent.Type.COMPLETED;
        }

        public DownloadEvent.Type fail(DownloadInfo.Failure failure, String message) {
            if (cancelled) {
                return DownloadEvent.Type.CANCELLED;
            }
            info.failure = failure;
            info.message = message;
            return DownloadEvent.Type.FAILED;
        }
    }

    /**
     * -1 when the header is missing or not a number.
     */
    public static long parseLength(String header) {
        try {
            return header != null ? Long.parseLong(header.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
