/*
 * Downloads one URL into a file with five worker threads and keeps per-block progress through
 * DownloadDao so that a later run can resume. The constructor prepares an HttpURLConnection
 * without sending anything; callers set the save path and file name, then call execute. execute
 * reads the response code and content length, merges saved block records, preallocates a ".tmp"
 * file and starts a DownloadThread for each unfinished block. Workers report back through
 * addDownloadedBytes, saveBlockProgress, onThreadFinished and notifyFailure, sharing the
 * downloadedBytes counter and the active flag. Success renames the temp file, and both success and
 * failure are reported to the Handler through DownloadActions.sendMessage2.
 */
package com.dalrozo.vj.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadActions;
import com.dalrozo.vj.download.DownloadBlock;
import com.dalrozo.vj.model.DownloadData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程分块下载文件，分块进度保存在数据库中以便续传
 */
public class HttpDownloader {


    /**
     * Target of the success and failure messages passed to DownloadActions.sendMessage2.
     */
    private Handler handler = null;
    /**
     * Set by initConnection when the URL is blank or cannot be opened; when set before execute
     * runs, execute does nothing and sends no message.
     */
    private boolean hasError = false;

    private URL url = null;
    private String urlText = null;
    private HttpURLConnection connection = null;
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private String requestMethod = "GET";
    /**
     * Reported as the request type in buildRequest and not used anywhere else in the class.
     */
    private int downloadId = 0;
    private String payload = null;
    private String savePath = null;
    private String fileName = null;
    private String logTag = "XlmobiNet";
    private int retryLimit = 20;
    /**
     * Stays -1 until a failure sets a code; completion sets 100008.
     */
    private int errorCode = -1;
    private String tag = null;
    private String errorMessage = null;
    /**
     * dispatchEvent does nothing until enableCallbacks turns this on.
     */
    private boolean callbacksEnabled = false;
    /**
     * Total captured by the start event and passed unchanged to every onProgress call.
     */
    private int progressTotal = 0;
    private Context context = null;
    private String category = null;
    private int mode = 1;
    private int sourceType = 0;
    private String description;
    private DownloadDao dao;
    /**
     * The array length (5) sets both the number of block records and blockSize; slots for blocks
     * that need no work are left null.
     */
    private DownloadThread[] workers;
    /**
     * Bytes done across all blocks. It is seeded from the saved records and then grown by workers
     * through addDownloadedBytes, so it must stay atomic.
     */
    private AtomicInteger downloadedBytes = new AtomicInteger(0);
    /**
     * Taken from Content-Length, so it is an int and must be positive for a download to proceed.
     */
    private int fileSize = 0;
    private boolean stopped;
    private File cacheFile;
    /**
     * Bytes per block, rounded up so that five blocks cover the whole file.
     */
    private int blockSize;
    /**
     * Cleared on the first failure so it is reported only once, however many workers fail.
     */
    boolean active = true;
    /**
     * Saved block records for this URL. After downloadFile runs there is exactly one record per
     * worker slot.
     */
    ArrayList<DownloadBlock> blockInfos;

    public interface ProgressListener {
        void onStart(String url);
        void onProgress(float process, float totalLength, String url);
        void onFinish(String url);
    }

    /**
     * Static, so one listener serves every HttpDownloader instance at once.
     */
    public static ProgressListener progressListener;
    
    /**
     * Only sets the flag; nothing here interrupts running threads, and isStopped lets others read
     * it.
     */
    public void stop() {
        stopped = true;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public HttpDownloader(Handler handler, String urlText,
                          int downloadId, String category, String tag,
                          int sourceType, Context context, String des) {
        this.handler = handler;
        this.urlText = urlText;
        this.downloadId = downloadId;
        this.category = category;
        this.tag = tag;
        this.sourceType = sourceType;
        this.context = context;
        this.description = des;
        // The DAO is keyed by urlText, so two downloads of the same URL share block records.
        this.dao = DownloadDao.getInstance(context);
        // 实例化5个下载线程
        workers = new DownloadThread[5];
        Logger.debug(this.logTag, "XlmobiNet()");
        // Failures here only record hasError, errorCode and errorMessage; no message reaches the
        // handler.
        initConnection();
    }

    public void enableCallbacks() {
        this.callbacksEnabled = true;
    }

    /**
     * openConnection does not contact the server; the request is sent by the first getResponseCode
     * call in probeFileSize.
     */
    private void initConnection() {
        try {
            Logger.debug(this.logTag, "init()");
            // A null or blank URL gets error code 100000, and no connection is created.
            if ((this.urlText == null) || ("".equals(this.urlText.trim()))) {
                this.hasError = true;
                this.errorCode = 100000;
                this.errorMessage = "Error:\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a!";
            } else {
                Logger.debug(this.logTag, "init() -- the url is:" + this.urlText);
                this.url = new URL(this.urlText);
                // When NetworkUtils.isCmwap reports true, the connection goes through an HTTP
                // proxy at a fixed address and port 80.
                if (!NetworkUtils.isCmwap(this.context)) {
                    this.connection = ((HttpURLConnection) this.url.openConnection());
                } else {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress("10.0.0.172", 80));
                    this.connection = ((HttpURLConnection) this.url.openConnection(proxy));
                }
                // Redirects are followed. Connect and read timeouts are 10 seconds each, and a
                // timeout reaches execute as SocketTimeoutException.
                this.connection.setInstanceFollowRedirects(true);
                this.connection.setConnectTimeout(this.connectTimeout);
                this.connection.setReadTimeout(this.readTimeout);
                this.connection.setRequestMethod(this.requestMethod);
                this.connection.addRequestProperty("Content-Type",
                        "application/x-wwww-form-urlencoded");
            }
        } catch (MalformedURLException e) {
            Logger.printException(e);
            this.hasError = true;
            this.errorCode = 100001;
            this.errorMessage = "Error:\u4e0e\u670d\u52a1\u5668\u5efa\u7acb\u8fde\u63a5\u5931\u8d25!";
        } catch (IOException e) {
            Logger.printException(e);
            this.hasError = true;
            this.errorCode = 100001;
            this.errorMessage = "Error:\u4e0e\u670d\u52a1\u5668\u5efa\u7acb\u8fde\u63a5\u5931\u8d25!";
        }
    }

    /**
     * Fills fileSize, blockInfos, downloadedBytes and blockSize, and does so only for a 2xx or 3xx
     * response.
     */
    private void probeFileSize() throws UnsupportedEncodingException, IOException, Exception {
        Logger.info(this.logTag, "11111:" + this.urlText);
        try {
            // This call sends the request; later getResponseCode calls read the same response on
            // this connection.
            int responseCode = connection.getResponseCode();
            Logger.info(this.logTag, "11111:" + responseCode);
            if (responseCode >= 200 && responseCode < 400) { // 访问成功
                this.fileSize = connection.getContentLength();
                Logger.info(this.logTag, "11111:" + this.fileSize);
                // getContentLength returns -1 when the header is absent; this throw is caught by
                // this method's own catch below.
                if(this.fileSize<=0){//当fileSize小于0或者等于0时表示网络连接有错误，此时应该抛出异常
                    throw new RuntimeException("Unkown file size ");
                }
                Logger.info(this.logTag, "222:");
                this.cacheFile = new File(AppConfig.cacheDir, this.fileName);
                Logger.info(this.logTag, "333:");
                this.blockInfos = this.dao.getBlocks(this.urlText);
                Logger.info(this.logTag, "44:");
                // Resumes the counter from the database. For example, saved lengths 120, 201 and 0
                // start downloadedBytes at 321.
                for (int i = 0; i < blockInfos.size(); i++) {
                    Logger.info(this.logTag, "44:" + blockInfos.get(i).getDownloadLength());
                    this.downloadedBytes.getAndAdd(blockInfos.get(i).getDownloadLength());
                }
                Logger.info(this.logTag, "55:");
                Logger.debug(this.logTag, "\u5df2\u7ecf\u4e0b\u8f7d\u7684\u957f\u5ea6:" + this.downloadedBytes);
                // Ceiling division by the worker count. For example, fileSize 1003 gives 1003 % 5
                // = 3, so 200 + 1 = 201 bytes per block, and 5 × 201 = 1005 covers all 1003 bytes;
                // fileSize 1000 gives exactly 200.
                this.blockSize = ((this.fileSize % this.workers.length) == 0 ? this.fileSize
                        / this.workers.length
                        : this.fileSize / this.workers.length + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(this.logTag, "this.block:" + this.blockSize + " this.fileSize:"
                + this.fileSize + " this.downloadSize:"
                + this.downloadedBytes);
    }

    /**
     * Runs on the caller's thread until the workers are started; the workers then finish the
     * download.
     */
    public void execute() {
        Logger.debug(this.logTag, "run()");
        if (!this.hasError) {
            try {
                // 探测文件大小
                probeFileSize();
                // Reads the response already fetched in probeFileSize, so the same status code
                // decides whether to download or to report it.
                int i = this.connection.getResponseCode();
                Logger.info(this.logTag, "run() -- the responseCode is:" + i);
                if ((i >= 200) && (i < 400)) {// 连接到服务器成功
                    downloadFile();
                } else {// 连接服务器出错
                    updateError(i, null);
                }
            } catch (SocketTimeoutException e) {// 超时
                Logger.info(this.logTag, "SocketTimeoutException");
                Logger.printException(e);
                updateError(504, null);
                this.hasError = true;
            } catch (SocketException e) {// socket
                Logger.info(this.logTag, "SocketException");
                updateError(100002, null);
                Logger.printException(e);
                this.hasError = true;
            } catch (UnsupportedEncodingException e) {
                Logger.info(this.logTag, "UnsupportedEncodingException");
                Logger.printException(e);
                updateError(100003, null);
                this.hasError = true;
            } catch (IOException e) {// IO
                Logger.info(this.logTag, "IOException");
                updateError(100005, null);
                Logger.printException(e);
                this.hasError = true;
            } catch (RuntimeException e) {
                Logger.info(this.logTag, "RuntimeException");
                updateError(100006, e);
                Logger.printException(e);
                this.hasError = true;
            } catch (Exception e) {// 其他异常
                Logger.printException(e);
                updateError(100030, e);
            }
        }
    }

    /**
     * Only carried into DownloadData as its content by buildRequest.
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Any exception inside is reported as 100006 and stops the download, so the throws clause is
     * never used in practice.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
    private void downloadFile() throws IOException,
            RuntimeException, FileNotFoundException {
        try {
            Logger.debug(this.logTag,
                    "download() -- the savePath is:" + this.savePath);
            if ((this.savePath == null) || ("".equals(this.savePath.trim()))) {
                throw new RuntimeException("Error:\u4e0b\u8f7d\u6587\u4ef6\u4fdd\u5b58\u7684\u8def\u5f84\u4e3a\u7a7a!");
            }
            File f = new File(this.savePath);
            if (!f.exists()) {
                Logger.debug(this.logTag,
                        "download() -- the savePath is not exist ,start create..");
                // The result of mkdirs is not checked. If the directory still does not exist,
                // opening the RandomAccessFile below throws and ends in the catch.
                f.mkdirs();
                Logger.debug(this.logTag,
                        "download() -- the savePath is not exist ,create success.. exist is:"
                                + f.exists());
            }
            Logger.debug(this.logTag,
                    "download() -- the savePath exist is:" + f.exists());
            if ((this.fileName == null) || ("".equals(this.fileName.trim()))) {
                throw new RuntimeException("Error:\u4e0b\u8f7d\u6587\u4ef6\u4fdd\u5b58\u7684\u6587\u4ef6\u540d\u4e3a\u7a7a!");
            }
            // getInputStream throws an IOException for an error status, which also ends in the
            // catch.
            if (this.connection.getInputStream() == null) {
                throw new RuntimeException("Error:\u4ece\u670d\u52a1\u5668\u7aef\u83b7\u53d6\u6570\u636e\u51fa\u9519!");
            }
            Logger.debug(this.logTag,
                    "download() -- the fileName is:" + this.fileName);
            // Data goes to "<fileName>.tmp", which is renamed to fileName only when every block is
            // done.
            f = new File(f, this.fileName + ".tmp");
            RandomAccessFile randomAccessFile = new RandomAccessFile(f, "rw");
            
            // Sets the temp file to its full length before any worker starts. An existing temp
            // file from an earlier run keeps its bytes.
            if (this.fileSize > 0) {
                randomAccessFile.setLength(this.fileSize);
            }
            randomAccessFile.close();
            
            // 数据库中的记录条数与线程数量不一致时，重新建立分块记录
            if (this.blockInfos.size() != this.workers.length) {
                this.blockInfos.clear();
                for (int i = 0; i < workers.length; i++) {
                    DownloadBlock block = new DownloadBlock();
                    block.setCompleteFlag(0);
                    block.setDownloadLength(0);
                    block.setUrl(this.urlText);
                    block.setThreadId(i);
                    this.blockInfos.add(block);
                }
                this.downloadedBytes.set(0);
            }
            for (int i = 0; i < this.blockInfos.size(); i++) {
                Logger.debug(
                        this.logTag,
                        this.blockInfos.get(i).getCompleteFlag() + ":"
                                + this.blockInfos.get(i).getUrl() + ":"
                                + this.blockInfos.get(i).getDownloadLength());
            }
            Logger.debug(this.logTag, "this.downloadSize:" + this.downloadedBytes
                    + ":this.fileSize" + this.fileSize);
            // Old records are dropped first. They are then either left deleted when the download
            // is already complete or replaced by the current list below, before the
            // workers start, so no worker's progress lands in rows that are then replaced.
            this.dao.deleteBlocks(this.urlText);
            // For example, saved lengths summing to 1003 with fileSize 1003 go straight to
            // renaming, and no thread starts.
            if (this.downloadedBytes.get() >= this.fileSize) {
                completeDownload();
                return;
            }
            this.dao.saveBlocks(this.blockInfos);
            // Sends the start event with fileSize as the progress total.
            dispatchEvent(0, this.fileSize);
            for (int i = 0; i < workers.length; i++) {// 开启线程进行下载
                // A slot gets a worker only if its block is short of blockSize and the whole file
                // is not yet done. For example, with blockSize 201 a record at 201 is skipped,
                // while one at 120 resumes from offset 120 of its block.
                if (this.blockInfos.get(i).getDownloadLength() < this.blockSize && this.downloadedBytes.get()<this.fileSize) {
                    this.workers[i] = new DownloadThread(this, this.url, f,
                            this.blockSize, this.blockInfos.get(i).getDownloadLength(), i + 1);
                    this.workers[i].setPriority(7);
                    this.workers[i].start();
                } else {
                    this.workers[i] = null;
                }
            }
        } catch (Exception e) {
            updateError(100006, null);
            this.stop();
            e.printStackTrace();
        }
    }

    /**
     * Records the code and a user message for it, and reports the first failure to the handler as
     * notifyFailure does. Codes 100007 and 100008 leave the message null.
     * For 100006, obj must be a RuntimeException or null because it is cast without a check.
     */
    private void updateError(int code, Object obj) {
        String responseContent = null;
        // HTTP statuses and the local 1000xx codes each get a fixed message; codes not listed fall
        // to the default message, which includes the code.
        switch (code) {
            case 403:
                responseContent = "Error:\u4eb2\uff0c\u8fde\u63a5\u670d\u52a1\u51fa\u9519\uff01\r\n\u8bf7\u6c42\u88ab\u670d\u52a1\u5668\u7981\u6b62!";
                break;
            case 404:
                responseContent = "Error:\u8bbf\u95ee\u8def\u5f84\u51fa\u9519!";
                break;
            case 408:
            case 504:
                responseContent = "Error:\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6!";
                break;
            case 500:
                responseContent = "Error:\u670d\u52a1\u5668\u51fa\u9519!";
                break;
            case -1:
                responseContent = "Error:\u670d\u52a1\u5668\u54cd\u5e94\u51fa\u9519!";
                break;
            case 100002:
                responseContent = "Error:\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25\uff01\r\n\u7f51\u7edc\u51fa\u73b0\u5f02\u5e38!";
                break;
            case 100003:
                responseContent = "Error:\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25\uff01\r\n\u5b57\u7b26\u7f16\u7801\u51fa\u9519!";
                break;
            case 100005:
                responseContent = "Error:\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25\uff01\r\n\u64cd\u4f5c\u6587\u4ef6\u51fa\u9519!";
                break;
            case 100009:
                responseContent = "Error:\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25\uff01\r\n\u8bf7\u6c42\u7684\u5730\u5740\u7aef\u53e3\u53f7\u6709\u9519\u8bef!";
                break;
            case 100010:
                responseContent = "Error:\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25\uff01\r\n\u5185\u5b58\u5361\u7a7a\u95f4\u4e0d\u8db3!";
                // For 100010 and 100015, a non-null obj replaces the fixed text with its
                // String.valueOf form.
                if (obj != null) {
                    responseContent = String.valueOf(obj);
                }
                break;
            case 100015:
                responseContent = "Error:\u4e0b\u8f7d\u6570\u636e\u5931\u8d25!";
                if (obj != null) {
                    responseContent = String.valueOf(obj);
                }
                break;
            case 100030:
                responseContent = "Error:\u672a\u77e5\u9519\u8bef!";
                break;
            case 100006:
                if (obj != null) {
                    responseContent = ((RuntimeException) obj).getMessage();
                } else {
                    responseContent = "Error:\u672a\u77e5\u9519\u8bef! ErrorCode:" + this.errorCode;
                }
                break;
            case 100007:
            case 100008:
                break;
            default:
                responseContent = "Error:\u672a\u77e5\u9519\u8bef! ErrorCode:" + code;
        }
        // The code and message are stored even when no message is sent, so buildRequest and later
        // reports see the latest failure.
        this.errorCode = code;
        this.errorMessage = responseContent;
        Logger.debug(this.logTag,
                "handlerMessage() -- the responseContent:" + this.errorMessage);
        // Only the first failure across all workers sends a message; later calls just update
        // errorCode and errorMessage.
        if (active) {
            active = false;
            DownloadActions.sendMessage2(this.errorCode, this.handler, this.errorMessage, buildRequest());
        }
    }

    /**
     * Only the field changes here. The connection received requestMethod when the constructor ran
     * initConnection, and buildRequest reports the value stored here.
     */
    public void setRequestMethod(String method) {
        Logger.debug(this.logTag,
                "setRequestMethodName() -- the requestMethodName is:"
                        + method.toUpperCase());
        // Accepts GET or POST in any case, ignoring surrounding spaces, but stores the string
        // exactly as given.
        if ((method == null)
                || ((!method.trim().toUpperCase().equals("GET")) && (!method
                .toUpperCase().trim().equals("POST"))))
            throw new RuntimeException("Error:http\u8bf7\u6c42\u670d\u52a1\u5668\u65b9\u5f0f\u4e0d\u5408\u6cd5!");
        this.requestMethod = method;
    }


    /**
     * Called concurrently by workers; getAndAdd keeps the sum exact without a lock.
     */
    public void addDownloadedBytes(int length) {
        this.downloadedBytes.getAndAdd(length);
    }

    /**
     * Always dispatches a progress event with the running total. Only when completed is 1 does it
     * save the block and check whether the whole file is done.
     */
    public void onThreadFinished(int blockIndex, int downloadLength,
                                 int completed) {
        dispatchEvent(1, this.downloadedBytes.get());
        if (completed == 1) {
            saveBlockProgress(blockIndex, downloadLength, completed);
            finishIfComplete();
        }

    }

    /**
     * Synchronizing on this instance serializes the DAO writes that come from different workers.
     */
    public synchronized void saveBlockProgress(int blockNo, int downloadLen,
                                               int completed) {
        this.dao.updateBlock(this.urlText, blockNo, downloadLen, completed);
    }

    /**
     * active is cleared before updateError runs, so updateError does not send. This method then
     * sends the single 100006 message itself.
     */
    public synchronized void notifyFailure() {
        if (active) {
            active = false;
            updateError(100006, null);
            this.hasError = true;
            DownloadData data = buildRequest();
            DownloadActions.sendMessage2(this.errorCode, this.handler,
                    this.errorMessage, data);
        }
    }

    /**
     * Finishes only when the database reports every block of this URL as complete. Any existing
     * target file is deleted so the rename can replace it. Synchronized, so that of two workers
     * completing their blocks at once only one finds the blocks complete and reports success.
     */
    public synchronized void finishIfComplete() {
        boolean isFinish = this.dao.isFinished(this.urlText);
        Logger.debug("dltrace", "isFinish" + isFinish);
        if (isFinish) {
            File f = new File(this.savePath);
            File f2 = new File(f, this.fileName + ".tmp");
            f = new File(f, this.fileName);
            Logger.debug("dltrace", "download() -- f is:" + f.getAbsolutePath());
            try {
                if (f.exists()) {
                    f.delete();
                }
                f2.renameTo(f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // 100008 marks success. errorMessage is left as it was, so it carries any earlier
            // failure text.
            this.errorCode = 100008;
            dispatchEvent(2, 0);
            // Removing the records means the next download of this URL starts with no saved
            // blocks.
            this.dao.deleteBlocks(this.urlText);
            Logger.info(this.logTag,
                    "isFinish() -- the what is:" + this.errorCode
                            + ";  the error is:" + this.errorMessage);
            DownloadData downloadData = buildRequest();
            DownloadActions.sendMessage2(this.errorCode, this.handler,
                    this.errorMessage, downloadData);
        }
    }

    // 文件已全部下载：不再查询数据库，直接把临时文件改名为目标文件
    private void completeDownload() {
        File f = new File(this.savePath);
        File f2 = new File(f, this.fileName + ".tmp");
        f = new File(f, this.fileName);
        Logger.debug("dltrace", "download() -- f is:" + f.getAbsolutePath());
        try {
            if (f.exists()) {
                f.delete();
            }
            f2.renameTo(f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Uses the same success code, finish event and record cleanup as finishIfComplete, so both
        // completion paths report identically.
        this.errorCode = 100008;
        dispatchEvent(2, 0);
        this.dao.deleteBlocks(this.urlText);
        Logger.info(this.logTag,
                "isFinish() -- the what is:" + this.errorCode
                        + ";  the error is:" + this.errorMessage);
        DownloadData downloadData = buildRequest();
        DownloadActions.sendMessage2(this.errorCode, this.handler,
                this.errorMessage, downloadData);
    }

    /**
     * Applies to every instance, including downloads already running.
     */
    public static void setProgressListener(ProgressListener listener) {
        HttpDownloader.progressListener = listener;
    }

    @TargetApi(16)
    private void dispatchEvent(int event, int value) {
        if (this.callbacksEnabled) {
            try {
                handler.obtainMessage();
                switch (event) {
                    case 0:
                        Logger.debug(this.logTag, "sendMessage() -- init the progressbar");
                        this.progressTotal = value;
                        if (progressListener != null) {
                            progressListener.onStart(this.urlText);
                        }
                        break;
                    case 1:
                        if (progressListener != null) {
                            progressListener.onProgress(value, this.progressTotal, this.urlText);
                        }
                        break;
                    case 2:
                        if (progressListener != null) {
                            progressListener.onFinish(this.urlText);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies this download's settings into DownloadData under different names: category becomes
     * writeContent, payload becomes content, downloadId becomes requestType, tag becomes
     * requestAction and sourceType becomes requestNum.
     */
    private DownloadData buildRequest() {
        DownloadData downloadData = new DownloadData();
        downloadData.setWriteContent(this.category);
        downloadData.setContent(this.payload);
        downloadData.setRequestMethodName(this.requestMethod);
        downloadData.setUrl(this.urlText);
        downloadData.setRequestType(this.downloadId);
        downloadData.setSavePath(this.savePath);
        downloadData.setFileName(this.fileName);
        downloadData.setRequestAction(this.tag);
        downloadData.setRequestNum(this.sourceType);
        return downloadData;
    }

}
