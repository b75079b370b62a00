// Stand-in for the networking library: file downloads over HttpURLConnection on a background
// thread, with progress and the result handed to the main thread, and cancelling by tag.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AndroidNetworking {
    static Context context;
    static Object parserFactory;
    private static final List<Request> running = new ArrayList<>();

    public static void initialize(Context context) {
        AndroidNetworking.context = context.getApplicationContext();
    }

    /**
     * The factory is only stored; in the library it turns responses into objects, which this stub
     * never needs, as it handles only file downloads.
     */
    public static void setParserFactory(Object parserFactory) {
        AndroidNetworking.parserFactory = parserFactory;
    }

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, new File(dirPath, fileName));
    }

    public static void cancel(Object tag) {
        synchronized (running) {
            for (Request request : running) {
                if (tag.equals(request.tag)) request.cancelled = true;
            }
        }
    }

    public static class DownloadBuilder {
        private final Request request;

        DownloadBuilder(String url, File file) {
            request = new Request(url, file);
        }

        public DownloadBuilder setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            // The priority is stored but never read, so downloads start in call order, each on a
            // thread of its own; the library queues requests by priority.
            request.priority = priority;
            return this;
        }

        public Request build() {
            return request;
        }
    }

    public static class Request {
        final String url;
        final File file;
        Object tag;
        Priority priority;
        volatile boolean cancelled;
        private DownloadProgressListener progressListener;
        private final Handler main = new Handler(Looper.getMainLooper());

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request setDownloadProgressListener(DownloadProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            synchronized (running) {
                running.add(this);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetch();
                        if (!cancelled) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloadComplete();
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (!cancelled) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(new ANError(e.toString()));
                                }
                            });
                        }
                    } finally {
                        synchronized (running) {
                            running.remove(Request.this);
                            // A cancelled request leaves no file of its own, whenever the cancel came.
                            if (cancelled) file.delete();
                        }
                    }
                }
            }).start();
        }

        private void fetch() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new Exception("HTTP " + connection.getResponseCode());
                }
                final long total = connection.getContentLength();
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long sofar = done;
                        if (progressListener != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(sofar, total);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
