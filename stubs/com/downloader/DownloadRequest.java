// Stand-in for PRDownloader's request builder (not served): OkHttp on a thread, callbacks on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {
    private final String url, dirPath, fileName;
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) {
        startListener = l;
        return this;
    }

    // Pause and cancel are never asked for, so these listeners are never called.
    public DownloadRequest setOnPauseListener(OnPauseListener l) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener l) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener l) {
        progressListener = l;
        return this;
    }

    public void start(final OnDownloadListener listener) {
        if (startListener != null) main.post(startListener::onStartOrResume);
        new Thread(() -> {
            File dir = new File(dirPath);
            File temp = new File(dir, fileName + ".temp");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new Exception("HTTP " + response.code());
                dir.mkdirs();
                long total = response.body().contentLength(), done = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (progressListener != null && total > 0) {
                            final Progress p = new Progress(done, total);
                            main.post(() -> progressListener.onProgress(p));
                        }
                    }
                }
                if (!temp.renameTo(new File(dir, fileName))) throw new Exception("rename failed");
                main.post(listener::onDownloadComplete);
            } catch (Exception ex) {
                temp.delete();
                // Unlike PRDownloader, whose Error tells server failures from connection failures,
                // every failure here reaches onError as the same empty Error once the temp file is
                // deleted.
                main.post(() -> listener.onError(new Error()));
            }
        }).start();
    }
}
