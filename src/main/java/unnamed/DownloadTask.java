/*
 * Downloads a URL on its own thread into a .tmp file in downloadDir, resuming from an existing
 * partial file with an HTTP Range header, and renames it to .apk when complete. flags bit 4 shows
 * an ongoing notification and bit 2 a dialog with a progress bar; the download thread posts byte
 * counts to progressHandler, which updates both. Outcomes go to DownloadListener2: onSuccess,
 * onHttpError, onError, onException, or onFinished on cancel. Construct on a thread with a Looper
 * (new Handler() binds to it), call setListener, then start; release drops every reference
 * afterwards.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.eltelio.fx.R;

import com.xd.sdk.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import kf156.application.MyApplication;

/**
 * 异步下载
 *
 */
public final class DownloadTask implements Runnable
{
    //下载文件存放路径
    public static final String downloadDir = MyApplication.useExternalStorage ? Environment.getExternalStorageDirectory() + "/zqb/app/" : MyApplication.getContext().getCacheDir().getAbsolutePath() + "/";

    /**
     * 是否显示对话框, 显示系统通知栏,  或 不显示
     */
    private int flags = 0;

    /**
     * 取消下载
     */
    private boolean cancelled;

    /**
     * 下载到本地的临时文件
     */
    private File tempFile;

    /**
     * 文件的总长度
     */
    private int totalLength;

    /**
     * 进度条Handler
     */
    private Handler progressHandler = new Handler()
    {
    	// Time of the last notification refresh, used to throttle updates.
    	private long lastUpdateTime;
    	
        @Override
        public void handleMessage(Message msg)
        {
            // Notification updates are limited to one per 500 ms, except the message whose value
            // equals totalLength, the final byte count, which always passes.
            if ( (flags & 4) != 0 )
            {
            	if(System.currentTimeMillis() - lastUpdateTime < 500 && msg.what != totalLength){
            		return;
            	}
            	lastUpdateTime = System.currentTimeMillis();
            	if (notificationManager != null && notification != null && notification.contentView != null && msg.what > 0)
	            {
	                notification.contentView.setProgressBar(R.id.nf_progressbar, totalLength, msg.what, false);
	                // Computed as long so large files don't overflow: 30,000,000 * 100 exceeds
	                // Integer.MAX_VALUE, while 15,000,000 of 30,000,000 yields 50. The msg.what >
	                // 0 check skips the -1 start message.
	                int progress = (int) (msg.what * 100L / totalLength);
	                notification.contentView.setTextViewText(R.id.nf_progress, progress + "%");
	                notificationManager.notify(17, notification);
	            }
            }
            //显示进度条对话框
            if ((flags & 2) != 0 && progressBar != null)
            {
                // -1 is the start signal from run and reveals the bar hidden in the constructor;
                // any other value is the byte count so far.
                if (msg.what < 0)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    progressBar.setProgress(msg.what);
                }
            }

        }
    };

    /**
     * 上下文环境
     */
    private Context context;

    /**
     * 下载地址
     */
    private String url;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 进度条对话框
     */
    private AlertDialog dialog;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 下载的线程
     */
    private Thread thread;

    /**
     * 下载监听器
     */
    private DownloadListener2 listener;

    /**
     * 系统通知栏下载显示
     */
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * 构造函数
     */
    public DownloadTask(Context context, String title, String url, String fileName, int flags)
    {
        this.flags = flags;

        this.context = context;
        this.url = url;
        this.fileName = fileName;

        // Every notify and cancel in this class uses id 17; FLAG_NO_CLEAR with FLAG_ONGOING_EVENT
        // keeps the user from clearing it while the download runs.
        if ( (flags & 4) != 0 )
        {
            notification = new Notification(R.drawable.icon, "更新", System.currentTimeMillis());
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, new Intent(), 0);
            notification.contentIntent = pendingIntent;
            notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.download_noti1);
            notificationManager = (NotificationManager) this.context.getSystemService(this.context.NOTIFICATION_SERVICE);
            notification.contentView.setImageViewResource(R.id.nf_icon, R.drawable.icon);
            notification.contentView.setTextViewText(R.id.nf_title, "挣钱吧");
            notification.contentView.setTextColor(R.id.nf_title, Color.BLACK);
            notification.contentView.setTextViewText(R.id.nf_progress, "");
            notification.contentView.setTextColor(R.id.nf_progress, Color.BLACK);

            notification.tickerText = "挣钱吧更新";

            notificationManager.notify(17, notification);
        }
        //显示进度条对话框
        if ((flags & 2) != 0)
        {
            // Flags 6 sets both bits, giving the notification and the dialog together.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dialog_progress,
                    null, false);
            TextView text = (TextView) layout.findViewById(R.id.dialogProgressText);

            text.setText("下载中...");
            progressBar = (ProgressBar) layout.findViewById(R.id.dialogProgress);
            // Stays hidden until run sends -1 after a successful response.
            progressBar.setVisibility(View.INVISIBLE);

            builder.setIcon(R.drawable.icon);

            builder.setTitle(title);

            builder.setView(layout);
            // The Cancel button and dismissing the dialog both route to cancel(), which sets the
            // flag the download loop polls.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    cancel();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    cancel();
                }
            });

            dialog = builder.create();
            // The dialog is shown only for an Activity that isn't finishing; with any other
            // context it is created but never shown.
            if (this.context instanceof Activity){
            	if(!((Activity) this.context).isFinishing()){
            		dialog.show();
            	}
            }
            
        }
    }

    /**
     * 构造函数
     */
    public DownloadTask(Context context, String title, String url, String fileName, boolean showNotification)
    {
        // true selects the notification only (4), false the dialog only (2).
        this(context, title, url, fileName, (showNotification ? 4 : 2));
    }

    /**
     * Dismisses the dialog when its Activity isn't finishing, removes notification 17 and nulls
     * all references, including context, listener and progressHandler.
     */
    public void release()
    {
        if (dialog != null)
        {
            if (context instanceof Activity)
            {
            	if(!((Activity) context).isFinishing()){
	            	if (dialog.isShowing())
	                {
	                    dialog.dismiss();
	                }
            	}
            	
            }
        }
        
        if(notificationManager != null){
        	notificationManager.cancel(17);
        }
        dialog = null;
        thread = null;
        progressBar = null;
        context = null;
        url = null;
        fileName = null;
        tempFile = null;
        listener = null;
        progressHandler = null;
        notification = null;
        notificationManager = null;
    }

    /**
     * 开始下载
     */
    public void start()
    {
        // Only the first call starts a thread; later calls do nothing while thread is set.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * 取消下载
     */
    public void cancel()
    {
    	// Closes the dialog and notification, sets cancelled and calls onFinished at once; run
    	// also calls onFinished when it next checks the flag, so a listener can receive it twice.
    	if (context instanceof Activity)
        {
        	if(!((Activity) context).isFinishing()){
	        	if (dialog != null)
	            {
	                if (dialog.isShowing())
	                {
	                    dialog.dismiss();
	                }
	            }
        	}
        }
    	if(notificationManager != null){
    		notificationManager.cancel(17);
    	}
        cancelled = true;

        if (listener != null)
        {
            listener.onFinished();
        }
    }

    /**
     * 准备临时文件
     */
    private boolean prepareTempFile()
    {
        // Creates downloadDir if needed and opens fileName + ".tmp"; an existing tmp file is kept,
        // so its length becomes the resume offset. On failure onError is called and false makes
        // run stop.
        File dir = new File(downloadDir);

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        tempFile = new File(downloadDir + fileName + ".tmp");
        try
        {
            if (!tempFile.exists())
            {
                tempFile.createNewFile();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                listener.onError("创建文件失败　: " + e.getMessage());
            }

            return false;
        }

        return true;
    }

    @Override
    public void run()
    {
        InputStream inputStream = null;
        HttpURLConnection http = null;
        RandomAccessFile file2Write = null;
        try
        {
        	L.i("1");
            // An .apk that already exists is reported through onSuccess without downloading.
            String fileName_apk = downloadDir + fileName + ".apk";
            File file = new File(fileName_apk);
            
            // if apk file exists, do not download it
            if (file.exists())
            {
                if (listener != null)
                {
                    listener.onSuccess(fileName_apk);
                }
                return;
            }
            L.i("2");
            if (!prepareTempFile())
            {
                return;
            }
            L.i("3");
        	http = (HttpURLConnection) new URL(url).openConnection();
            file2Write = new RandomAccessFile(tempFile, "rw");
            byte[] buffer = new byte[10240];
            int len = 0;
            // Bytes already on disk from an earlier attempt; the int cast limits this to files
            // under 2 GB.
            int completeLength = (int) tempFile.length();

            // With 4096 bytes on disk, the request carries "bytes=4096-" and writing continues at
            // offset 4096.
            if (completeLength > 0)
            {
            	http.setRequestProperty("RANGE", "bytes=" + completeLength + "-");
            	file2Write.seek(completeLength);
            }
            L.i("4");
            http.connect();

            // A cancel that arrived while connecting ends the run before the response is read.
            if (cancelled)
            {
                if (listener != null)
                {
                    listener.onFinished();
                }
                return;
            }
            L.i("5");
            boolean determinate = false;// 是否确定滚动条
            // Any status outside 200-299 goes to onHttpError and the tmp file is kept.
            if (http.getResponseCode() < 200 || http.getResponseCode() >= 300)
            {
                if (listener != null)
                {
                    listener.onHttpError(http.getResponseCode(), http.getResponseMessage());
                }
                return;
            }
            // A resumed request answered with anything but 206 carries the whole file, so the tmp
            // file is truncated and counting restarts at 0.
            if (completeLength > 0 && http.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            {
                completeLength = 0;
                file2Write.setLength(0);
            }
            L.i("http.getContentLength() = " + http.getContentLength());
            if (http.getContentLength() > 0)// 如果服务器返回的length大于0，则确定滚动条
            {
                determinate = true;
            }

            // Bytes on disk plus this response's length: 4096 on disk and a 10000-byte partial
            // body give 14096; -1 when the server sends no length.
            totalLength = (http.getContentLength() > 0 ? completeLength + http.getContentLength() : -1);
            if ((flags & 4) != 0)
            {
                if (http.getContentLength() > 0)
                {
                    notification.contentView.setProgressBar(R.id.nf_progressbar, totalLength, completeLength, false);
                    // With the numbers above, 409600 / 14096 truncates to 29, shown as 29%.
                    int progress = (int) (completeLength * 100L / totalLength);
                    notification.contentView.setTextViewText(R.id.nf_progress, progress + "%");
                }
                else
                {
                    // Without a known length the notification bar is indeterminate.
                    notification.contentView.setProgressBar(R.id.nf_progressbar, 100, 0, true);
                }
                notificationManager.notify(17, notification);
            }

            if ((flags & 2) != 0)
            {
                if (http.getContentLength() > 0)
                {
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(totalLength);
                    progressBar.setProgress(completeLength);
                }
                else
                {
                    progressBar.setIndeterminate(true);
                }
            }
            // Makes the handler reveal the dialog's progress bar.
            progressHandler.sendEmptyMessage(-1);

            inputStream = http.getInputStream();
            L.i("6");
            // Reads in 10240-byte chunks; byte counts are posted only when the length is known, so
            // an indeterminate bar never receives progress messages.
            while ((len = inputStream.read(buffer)) != -1)
            {
                file2Write.write(buffer, 0, len);
                if (determinate)// 发送数据用来更新进度条
                {
                    completeLength += len;
                    progressHandler.sendEmptyMessage(completeLength);
                }

                // Checked after each chunk is written; the partial tmp file stays, so a later
                // download with the same fileName resumes from it.
                if (cancelled)
                {
                    if (listener != null)
                    {
                        listener.onFinished();
                    }

                    return;
                }
            }
            L.i("7");
            // Renaming marks completion; in internal storage the .apk is then made readable by
            // everyone (setReadable(true, false)).
            if (tempFile.renameTo(new File(fileName_apk)))// 下载成功，重命名文件
            {
            	if (!MyApplication.useExternalStorage) {
            		new File(fileName_apk).setReadable(true, false);
            	}
            	
                if (listener != null){
                	listener.onSuccess(fileName_apk);
                }
                
                // run removes the notification only here on success; error paths leave it in
                // place.
                if ((flags & 4) != 0)
                {
                    notificationManager.cancel(17);
                }
            }
            else
            {
                if (listener != null)
                {
                    listener.onError("重命名失败 : " + fileName_apk);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                listener.onException(e.getMessage());
            }
        }
        finally
        {
            // Closes the stream and file and disconnects on every path, including the early
            // returns.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (file2Write != null)
            {
                try
                {
                    file2Write.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (http != null)
            {
            	http.disconnect();
            }
        }

    }

    /**
     * Read from the download thread, so it must be set before start to receive every callback.
     */
    public void setListener(DownloadListener2 listener)
    {
        this.listener = listener;
    }

    /**
     * onFinished signals cancellation, onHttpError a non-2xx status, onError a file creation or
     * rename failure, and onException any thrown exception.
     */
    public interface DownloadListener2
    {
        public void onSuccess(String path);
        public void onHttpError(int code, String message);
        public void onFinished();
        public void onError(String message);
        public void onException(String message);
    }
}
