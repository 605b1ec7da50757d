/*
 * Downloads one app file over HTTP on a worker thread into a temporary file, resuming from that
 * file's length with a Range request, then renames it to the final name and reports the outcome to
 * the download service. run drives the job: it marks the task running, calls downloadProcess, then
 * acts on the status left in mTaskStatus. Values in use are 1 running, 2 paused, 3 finished, 4
 * error and -1 removed. pause and remove change only that field, which the copy loop checks after
 * each read. Progress goes to the service whenever the whole-number percentage changes.
 */
package com.xd.sdk.download;

import android.text.TextUtils;

import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import kf156.application.MyApplication;

public class AppDownloadTask implements Runnable{

	/**
	 * Last whole percentage reported, so the service is called only when it changes; it starts at
	 * 0, so no update is sent until the first 1% is written.
	 */
	private int percent=0;

	private int mTaskStatus=0;

	public AppDownloadTaskInfo downloadTaskInfo;

	private AppDownloadService.DownloadService mDownloadService;
	
	public AppDownloadTask(AppDownloadService.DownloadService downloadService,AppDownloadTaskInfo appDownloadTaskInfo) {
		downloadTaskInfo=appDownloadTaskInfo;
		mDownloadService = downloadService;
	}
	
	/**
	 * Only flags the task; the copy loop stops at its next read and run then deletes the temporary
	 * file, without any report to the service here.
	 */
	public void remove() {
		mTaskStatus=-1;
	}
	
	/**
	 * The service is told at once; the copy loop stops at its next read and keeps the temporary
	 * file, whose length becomes the resume point for the next run.
	 */
	public void pause(){
		mTaskStatus=2;
		downloadTaskInfo.status = mTaskStatus;
		mDownloadService.appDownloadPaused(downloadTaskInfo);
	}
	
	@Override
	public void run() {
		L.i("run");
		mTaskStatus=1;
		downloadTaskInfo.status = mTaskStatus;
		downloadProcess();
		// The final status picks the outcome; a pause (2) needs nothing more because the service
		// was told inside pause.
		if (mTaskStatus ==-1) {
			mDownloadService.removeTempFile(downloadTaskInfo);
		}else if(mTaskStatus ==2){
			//暂停时不做处理
		}else if (mTaskStatus ==4) {
			L.i("appDownloadError");
			mDownloadService.appDownloadError(downloadTaskInfo);
		}else if (mTaskStatus ==3) {
			
			// The saved file already exists when downloadProcess found it before downloading and
			// returned early with status 3.
			if (FileUtils.fileExist(downloadTaskInfo.saveFileName)) {
				// When the application does not use external storage, the finished file is made
				// readable by everyone.
				if (!MyApplication.useExternalStorage) {
					makeWorldReadable(downloadTaskInfo.saveFileName);
				}
				mDownloadService.appDownloadCompleted(downloadTaskInfo);
			}else {
				// A byte count short of the expected total means the stream ended early, e.g. 700
				// of 1000 bytes, so the download is reported as failed instead of renamed.
				if (downloadTaskInfo.currentBytes!=downloadTaskInfo.totalBytes) {
					mTaskStatus=4;
					L.i("appDownloadError 长度不对 "+downloadTaskInfo.currentBytes+"/"+downloadTaskInfo.totalBytes);
					mDownloadService.appDownloadError(downloadTaskInfo);
				}else {
					downloadTaskInfo.status = mTaskStatus;
					// Only a complete temporary file is moved to the final name, so an existing
					// saveFileName means a finished download.
					new File(downloadTaskInfo.tempFileName).renameTo(new File(downloadTaskInfo.saveFileName));
					if (!MyApplication.useExternalStorage) {
						makeWorldReadable(downloadTaskInfo.saveFileName);
					}
					mDownloadService.appDownloadCompleted(downloadTaskInfo);
				}
			}
		}
	}
	
	/**
	 * Grants read to everyone, removes write for all, then restores write for the owner; the order
	 * matters because the second call also clears the owner's write bit.
	 */
	private static void makeWorldReadable(String fileName) {
		File file = new File(fileName);
		file.setReadable(true, false);
		file.setWritable(false, false);
		file.setWritable(true, true);
	}
	
	/**
	 * Rejects a missing type or any text, XML or HTML type, which would be a page instead of the
	 * file; e.g. "application/vnd.android.package-archive" passes and "text/html" fails.
	 */
	private boolean isCorrectType(String contentType) {
		return !TextUtils.isEmpty(contentType)&&!contentType.contains("text")&&!contentType.contains("xml")&&!contentType.contains("html");
	}
	
	/**
	 * Leaves mTaskStatus at 3 on success, 4 on any failure or exception, and at 2 or -1 when pause
	 * or remove stopped the copy.
	 */
	private void downloadProcess() {
		try {
			URL url = new URL(downloadTaskInfo.downloadURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			File tempFile = new File(downloadTaskInfo.tempFileName);
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
			
			// The length of a leftover temporary file is the resume offset; it is 0 when there is
			// no such file.
			long curBytes = tempFile.length();
			//获取文件是否存在
			if (FileUtils.fileExist(downloadTaskInfo.saveFileName)) {
				L.w(downloadTaskInfo.saveFileName+" 文件已存在");
				downloadTaskInfo.currentBytes=downloadTaskInfo.totalBytes;
				downloadTaskInfo.status = 3;
				mTaskStatus=3;
				tempFile.delete();
				//如果存在直接当做下载完成；
				return;
			}else {
				// The count restarts at 0 so a 200 reply is counted from the start; a 206 reply
				// below sets it back to the resume offset.
				downloadTaskInfo.currentBytes = 0;
			}
			RandomAccessFile outputStream = new RandomAccessFile(tempFile,"rw");
			
			if (curBytes > 0) {
				// Asks only for the missing tail, e.g. bytes=4096- after 4096 bytes were already
				// saved.
				conn.setRequestProperty("RANGE", "bytes=" + curBytes + "-");
			}
			
			// getContentType makes the connection and reads the headers, so the Range header has
			// to be set before this point.
			if (!isCorrectType(conn.getContentType())) {
				L.i("contentType="+conn.getContentType());
				UIUtils.showToast("下载失败，请稍候重试！ ");
				L.i("下载失败");
				mTaskStatus=4;
				outputStream.close();
				return;
			}
			
			int responseCode = conn.getResponseCode();
			L.i("responseCode="+responseCode);
			// A 200 means the whole file is coming, so old partial data is truncated; a 206 means
			// the range was honoured, so writing continues after the saved part.
			if (responseCode == 200) {
				outputStream.setLength(0);
			} else if (responseCode == 206) {
				downloadTaskInfo.currentBytes = curBytes;
				outputStream.seek(curBytes);
			}else {
				L.i("下载失败");
				mTaskStatus=4;
				outputStream.close();
				return;
			}
			
			long contentLength = conn.getContentLength();
			// The content length covers only what remains, so the saved bytes are added: 4096
			// saved plus a 6000-byte reply gives 10096. An unknown length of -1 with nothing saved
			// gives -1 and fails below.
			long totalSize = downloadTaskInfo.currentBytes+contentLength;
			downloadTaskInfo.totalBytes = totalSize;
			L.i("currentBytes="+downloadTaskInfo.currentBytes+"  totalSize="+totalSize);

			if (totalSize <=0) {
				L.i("mTaskStatus="+mTaskStatus);
				L.i("responseCode="+conn.getResponseCode());
				L.i("url="+conn.getURL());
				mTaskStatus=4;
				outputStream.close();
				return;
			}
			InputStream inputStream = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// The loop also stops once pause or remove moves the status away from 1.
			while ((len = inputStream.read(buffer)) > 0 && mTaskStatus ==1) {
				outputStream.write(buffer, 0, len);
				downloadTaskInfo.currentBytes += len;
				// Float division keeps the ratio from truncating to 0; e.g. 5048 of 10096 bytes
				// gives 50.
				int currentPercent = (int) ((float) downloadTaskInfo.currentBytes / downloadTaskInfo.totalBytes * 100);
				if (currentPercent!=percent) {
					percent=currentPercent;
					publishProgress(percent);
				}
			}

			outputStream.close();
			inputStream.close();
			conn.disconnect();
			
			// Only a loop that ended on its own marks the task finished; a pause or remove keeps
			// its status.
			if (mTaskStatus==1) {
				mTaskStatus=3;
			}
			return;
			
		} catch (Exception e) {
			mTaskStatus=4;
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates go out only while running, so none follows a pause or remove.
	 */
	private void publishProgress(int percent) {
		if (mTaskStatus==1) {
			mDownloadService.appDownloading(downloadTaskInfo);
		}
	}
}
