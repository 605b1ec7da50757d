/*
 * Uploads a set of images to a URL as one multipart/form-data POST on a new background thread,
 * reporting progress, success or failure through ProgressListener. uploadFiles gets each image
 * stream from AndroidUtils.loadScaledImageStream for a Uri, and uploadBitmaps gets it from
 * AndroidUtils.bitmapToJpegStream for a Bitmap; otherwise both run the same steps. Each image
 * becomes one part: a header, its bytes copied in 1024-byte chunks, then a CRLF. After the last
 * part a closing delimiter is written and the whole response body is passed to onSuccess. Every
 * listener callback runs on the worker thread, not the caller's.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 封装了 multipart/form-data 的上传方法
 */
public final class MultipartUploader {

    /**
     * current is the zero-based index of the image being sent and count is the number of images.
     * writeSize is the number of bytes of that image written so far, and totalSize is the value
     * available() gave before reading.
     */
    public interface ProgressListener {
        void onProgress(int current, int count, long writeSize, long totalSize);

        void onSuccess(String response);

        void onFailure(String errorMessage);
    }


    /**
     * Returns at once. If any image stream is null, onFailure is called and the thread ends
     * without writing the closing delimiter or reading a response.
     */
    public static void uploadFiles(final Context ctx,
                                   final String url,
                                   final Uri[] imageUris,
                                   final ProgressListener listener) {

        new Thread() {
            @Override
            public void run() {
                // The same boundary goes into the Content-Type header and into every part
                // delimiter. Each part opens with "--" plus the boundary, and endData adds a
                // trailing "--" to mark the end.
                final String BOUNDARY = "------------------------7dc2fd5c0894";
                final String ENG = "--";
                final String NEW_LINE = "\r\n";

                // endData is CRLF, "--", the boundary, "--", CRLF. Since each part body already
                // ends in a CRLF, the closing delimiter follows a blank line.
                byte[] endData = (NEW_LINE + ENG + BOUNDARY + ENG + NEW_LINE).getBytes();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.setRequestProperty("Charsert", "UTF-8");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                    // getOutputStream connects. The request properties above must be set before
                    // it, because HttpURLConnection rejects setRequestProperty once it is
                    // connected.
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    int count = imageUris.length;
                    for (int i = 0; i < count; i++) {
                        InputStream imageInputStream = AndroidUtils.loadScaledImageStream(ctx, imageUris[i]);
                        if (imageInputStream == null) {
                            listener.onFailure("打开文件出错,请检查后再试" + imageUris[i]);
                            return;
                        }
                        int totalSize = imageInputStream.available();
                        // Sent once with writeSize 0 before each image's bytes, so the listener
                        // learns the new index and total first.
                        listener.onProgress(i, count, 0, totalSize);

                        // Part filenames are the fixed prefix followed by the index, so the third
                        // image gets the prefix plus "2".
                        String filename = "图片" + i;
                        StringBuffer sb = new StringBuffer();
                        sb.append("--").append(BOUNDARY).append(NEW_LINE);
                        sb.append("Content-Disposition: form-data;filename=\"").append(filename).append("\"").append(NEW_LINE);

                        sb.append("Content-Type:").append("image/pjpeg").append(NEW_LINE).append(NEW_LINE);
                        outputStream.write(sb.toString().getBytes());

                        byte[] buffer = new byte[1024];
                        long writeSize = 0;
                        int writeNum;
                        // If each read fills the buffer, a 2500-byte image is written as 1024,
                        // 1024 and 452 bytes, with onProgress reporting 1024, 2048 and 2500.
                        while (-1 != (writeNum = imageInputStream.read(buffer))) {
                            outputStream.write(buffer, 0, writeNum);
                            writeSize += writeNum;
                            listener.onProgress(i, count, writeSize, totalSize);
                        }
                        // Ends the part body so the next delimiter starts on its own line.
                        outputStream.write(NEW_LINE.getBytes());
                        imageInputStream.close();
                    }
                    // Flush and close finish the request body before getInputStream waits for the
                    // response.
                    outputStream.write(endData);
                    outputStream.flush();
                    outputStream.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so the lines are joined with no separators
                    // and the body's line breaks are lost.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    String response = sb.toString();
                    listener.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure("上传出错：\n" + e.toString());
                }
            }

        }.start();
    }

    /**
     * Follows the same flow as uploadFiles. A null JPEG stream for any bitmap fails with a fixed
     * message that does not name the item.
     */
    public static void uploadBitmaps(final Context ctx,
                                     final String url,
                                     final Bitmap[] bitmaps,
                                     final ProgressListener listener) {

        new Thread() {
            @Override
            public void run() {
                final String BOUNDARY = "------------------------7dc2fd5c0894";
                final String ENG = "--";
                final String NEW_LINE = "\r\n";

                byte[] endData = (NEW_LINE + ENG + BOUNDARY + ENG + NEW_LINE).getBytes();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.setRequestProperty("Charsert", "UTF-8");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    int count = bitmaps.length;
                    for (int i = 0; i < count; i++) {
                        InputStream imageInputStream = AndroidUtils.bitmapToJpegStream(bitmaps[i]);
                        if (imageInputStream == null) {
                            listener.onFailure("读取图片出错，请稍候重试");
                            return;
                        }
                        int totalSize = imageInputStream.available();
                        listener.onProgress(i, count, 0, totalSize);

                        String filename = "图片" + i;
                        StringBuffer sb = new StringBuffer();
                        sb.append("--").append(BOUNDARY).append(NEW_LINE);
                        sb.append("Content-Disposition: form-data;filename=\"").append(filename).append("\"").append(NEW_LINE);

                        sb.append("Content-Type:").append("image/pjpeg").append(NEW_LINE).append(NEW_LINE);
                        outputStream.write(sb.toString().getBytes());

                        byte[] buffer = new byte[1024];
                        long writeSize = 0;
                        int writeNum;
                        while (-1 != (writeNum = imageInputStream.read(buffer))) {
                            outputStream.write(buffer, 0, writeNum);
                            writeSize += writeNum;
                            // Progress is reported after every chunk, so a large bitmap triggers
                            // many callbacks on the worker thread.
                            listener.onProgress(i, count, writeSize, totalSize);
                        }
                        outputStream.write(NEW_LINE.getBytes());
                        imageInputStream.close();
                    }
                    outputStream.write(endData);
                    outputStream.flush();
                    outputStream.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    String response = sb.toString();
                    listener.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure("上传出错：\n" + e.toString());
                }
            }

        }.start();
    }

}
