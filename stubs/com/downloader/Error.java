// Stand-in for com.downloader.Error (PRDownloader, not served).
package com.downloader;

public class Error {
}
