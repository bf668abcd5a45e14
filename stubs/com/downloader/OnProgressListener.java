// Stand-in for com.downloader.OnProgressListener (PRDownloader, not served).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
