package com.dalrozo.vj.download;

/**
 * Progress of one block of a multi-threaded download, as stored by DownloadDao: the file URL,
 * the block's thread id (its index, from 0), the bytes of the block already on disk and whether
 * the block is complete (1) or not (0).
 */
public class DownloadBlock {

	private String url;

	private int threadId;

	/**
	 * An int caps one block at 2,147,483,647 bytes.
	 */
	private int downloadLength;

	/**
	 * Only 1 counts as complete in DownloadDao.isFinished.
	 */
	private int completeFlag;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(int downloadLength) {
		this.downloadLength = downloadLength;
	}

	public int getCompleteFlag() {
		return completeFlag;
	}

	public void setCompleteFlag(int completeFlag) {
		this.completeFlag = completeFlag;
	}
}
