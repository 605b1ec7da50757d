/*
 * Sends one InputStream as the raw body of an application/octet-stream POST to the URL given at
 * construction, running on the calling thread and reporting through an optional UploadListener.
 * Content-Length is set from available(), and the stream is copied in 10 KB chunks with a flush
 * after each. The cancel flag set by cancel() is checked before each chunk is written. After the
 * body is sent, a 2xx status reads exactly Content-Length bytes as UTF-8 for onSuccess, and any
 * other status goes to onHttpError. The finally block closes the input stream, the output stream
 * and the connection on every path through the try.
 */
package unnamed;

import com.xd.sdk.utils.L;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StreamUploader {
    private String url;
    private UploadListener listener;
    private InputStream pendingStream = null;
    /**
     * Set only by cancel() and never reset, so once set, every later upload on this instance with
     * a listener stops at its first chunk.
     */
    private boolean cancelled;

    public static interface UploadListener {
        void onProgress(int writed, int total);

        void onSuccess(String data);

        void onFailure(String error);

        void onCancelled();

        void onHttpError(int httpCode, String reason);
    }

    public StreamUploader(String url) {
        this.url = url;
    }

    /**
     * Blocks the calling thread until the response is handled or an error is reported.
     */
    public final void upload(InputStream inputStream) {
        if (null != inputStream) {
            int totalSize;   // 总大小
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                // The available() count becomes both the Content-Length header and the total
                // passed to onProgress.
                totalSize = inputStream.available();
                L.i("url = " + url);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Content-Length", String.valueOf(totalSize));
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                out = connection.getOutputStream();

                byte bytes[] = new byte[1024 * 10];    // 10k
                int saveInt;
                int writeSize = 0;         // 已写大小
                // If reads fill the buffer, 25000 bytes go as 10240, 10240 and 4520, with progress
                // reported as 10240, 20480 and 25000.
                while (-1 != (saveInt = inputStream.read(bytes))) {
                    // 仅在设置了监听器时才会中止上传
                    if (cancelled && null != listener) {
                        listener.onCancelled();
                        // The finally block still runs, so the streams and connection are closed
                        // without reading any response.
                        return;
                    }
                    out.write(bytes, 0, saveInt);
                    out.flush();
                    if (null != listener) {
                        writeSize += saveInt;
                        listener.onProgress(writeSize, totalSize);
                    }
                }

                // 上传结束后，获取服务器的响应
                connection.connect();

                if (connection.getResponseCode() >= 200 &&
                        connection.getResponseCode() < 300) {
                    int resultLen = connection.getContentLength();
                    // getContentLength gives -1 when the length is unknown. Only a positive
                    // declared length leads to reading a body; otherwise onSuccess receives an
                    // empty string.
                    if (resultLen > 0) {
                        DataInputStream dis = new DataInputStream(connection.getInputStream());
                        byte[] result = new byte[resultLen];
                        dis.readFully(result);

                        if (null != listener) {
                            listener.onSuccess(new String(result, "UTF-8"));
                        }
                    } else {
                        if (null != listener) {
                            listener.onSuccess("");
                        }
                    }
                } else if (null != listener) {
                    listener.onHttpError(connection.getResponseCode(), connection.getResponseMessage());
                }
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.onFailure(e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.onFailure(e.getMessage());
                }
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != connection) {
                    connection.disconnect();
                }
            }
        } else {
            // No connection is opened here, and without a listener a null stream is silently
            // ignored.
            if (null != listener) {
                listener.onFailure("读取图片数据失败 ： inputStream is null");
            }
        }
    }

    /**
     * May be null. Every callback is guarded, so an upload runs without reporting when no listener
     * is set.
     */
    public final void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public final void cancel() {
        // Takes effect before the next chunk is written; chunks already flushed have already been
        // sent.
        cancelled = true;
    }


}
