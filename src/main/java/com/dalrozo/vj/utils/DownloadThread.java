package com.dalrozo.vj.utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one block of a file for HttpDownloader. Block n (threadId n, counted from 1) covers
 * the bytes from (n - 1) * blockSize up to n * blockSize or the end of the file; downloadedLen
 * bytes of it are already on disk and are skipped. Progress goes to the downloader after every
 * chunk, and the finished block is reported with completed = 1.
 */
public class DownloadThread extends Thread {

    private HttpDownloader downloader;
    private URL url;
    private File file;
    private int blockSize;
    private int downloadedLen;
    private int threadId;

    public DownloadThread(HttpDownloader downloader, URL url, File file, int blockSize,
            int downloadedLen, int threadId) {
        this.downloader = downloader;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.downloadedLen = downloadedLen;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        int blockIndex = threadId - 1;
        RandomAccessFile out = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            // The block end is capped by the local file's length, so the file must already have
            // its full size before the thread starts.
            long fileLength = file.length();
            // Example: blockSize 1000, threadId 3, downloadedLen 200, file of 2500 bytes: start
            // 2200, end 2499.
            long start = (long) blockIndex * blockSize + downloadedLen;
            long end = Math.min((long) threadId * blockSize, fileLength) - 1;
            // Nothing left to fetch: the block is reported complete without opening a connection.
            if (start > end) {
                downloader.onThreadFinished(blockIndex, downloadedLen, 1);
                return;
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
            int code = connection.getResponseCode();
            // 206 is the requested range; 200 means the whole file comes back and is handled
            // below.
            if (code != 200 && code != 206) {
                throw new RuntimeException("response code " + code);
            }
            in = connection.getInputStream();
            if (code == 200) {
                // The server ignored the range and sends the whole file: skip to the block.
                long skipped = 0;
                while (skipped < start) {
                    long n = in.skip(start - skipped);
                    // skip may return 0 before the end; reading one byte tells a stall from the
                    // end of the stream.
                    if (n <= 0) {
                        if (in.read() < 0) {
                            throw new RuntimeException("file shorter than expected");
                        }
                        n = 1;
                    }
                    skipped += n;
                }
            }
            out = new RandomAccessFile(file, "rw");
            out.seek(start);
            byte[] buffer = new byte[8192];
            long remaining = end - start + 1;
            // Stopping the downloader ends the loop without a failure or a completed flag;
            // downloadedLen holds what was written.
            while (remaining > 0 && !downloader.isStopped()) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (len < 0) {
                    throw new RuntimeException("connection closed before the block was complete");
                }
                out.write(buffer, 0, len);
                remaining -= len;
                downloadedLen += len;
                downloader.addDownloadedBytes(len);
                // Called after every chunk, not only at the end; the last argument is 1 only with
                // the chunk that completes the block.
                downloader.onThreadFinished(blockIndex, downloadedLen, remaining == 0 ? 1 : 0);
            }
        } catch (Exception e) {
            Logger.printException(e);
            // An exception in any block is passed on as a failure of the whole download.
            downloader.notifyFailure();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Logger.printException(e);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
