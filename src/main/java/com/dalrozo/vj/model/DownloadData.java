/*
 * Mutable holder for one download request. Callers fill it through setters, and sendMessage2
 * copies the request type, URL, names, paths, action, content, write content and request number
 * from it into a Message bundle. getFilePath derives the saved file location from savePath and
 * fileName. Most fields start null; requestType starts at -1, downloadStatus at 1, and both
 * counters at 0.
 */
package com.dalrozo.vj.model;

public class DownloadData {
	
	private String fileName = null;
	
	private String savePath = null;
	
	private String requestMethodName = null;
	
	private String writeContent = null;
	
	/**
	 * Stays -1 until setRequestType is called. sendMessage2 sends it as an int under requestType,
	 * so a receiver sees -1 for a request whose type was never set.
	 */
	private int requestType = -1;
	
	private String url;
	
	private String packageName;
	
	/**
	 * sendMessage2 does not copy this field; only setRetryCount changes it.
	 */
	private int retryCount = 0;
	
	private String requestAction = null;
	
	private String appName;
	
	private String content = null;
	
	private String extra = null;
	
	private int requestNum = 0;
	
	private String requestBody = null;
	
	private String remark = null;

	/**
	 * The task id; download broadcasts carry it as their action suffix.
	 */
	private String adunitId = null;

	/**
	 * The countdown time of the task, "0" for a task without a countdown.
	 */
	private String reportUrl = null;

	/**
	 * DownloadDao row status: 1 downloading, 3 downloaded (install), 4 failed, 5 opened (countdown).
	 */
	private int downloadStatus = 1;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getRequestMethodName() {
		return requestMethodName;
	}

	public void setRequestMethodName(String requestMethodName) {
		this.requestMethodName = requestMethodName;
	}

	public String getWriteContent() {
		return writeContent;
	}

	public void setWriteContent(String writeContent) {
		this.writeContent = writeContent;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getRequestAction() {
		return requestAction;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getAdunitId() {
		return adunitId;
	}

	public void setAdunitId(String adunitId) {
		this.adunitId = adunitId;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * The saved apk: savePath joined with fileName, or null while either is unset.
	 */
	public String getFilePath() {
		// Both parts must be set. The join adds one slash, so savePath /sdcard/dl and fileName
		// a.apk give /sdcard/dl/a.apk, and a savePath that already ends in / yields a double
		// slash.
		if (savePath == null || fileName == null) {
			return null;
		}
		return savePath + "/" + fileName;
	}

}
