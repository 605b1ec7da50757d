/*
 * Serializable record of one app download: its URL, app details, temporary and final file paths,
 * byte counts, status code, and several counters and a post date, shared by the download task and
 * service. getDownloadPercent derives progress from the byte counts and toString renders the
 * record as JSON.
 */
package com.xd.sdk.download;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public class AppDownloadTaskInfo implements Serializable{
	private static final long serialVersionUID = 8984167689651594413L;

	public String downloadURL;
	public long id;
	public String packageName;
	public String appName;
	public String appIconURL;
	//totalBytes文件总大小，currentBytes文件当前大小
	public long currentBytes,totalBytes;
	//4下载错误,3下载成功
	public int status;
	/**
	 * Partial data is written here and renamed to saveFileName only once complete.
	 */
	public String tempFileName;
	public String saveFileName;
	
	public int experienceTime;
	public int money;//金币
	public int currentMoney;
	public long postDate;
	public boolean wifiTask;

	public AppDownloadTaskInfo() {}
	
	/**
	 * Gives 0 until both counts are positive and caps at 100; e.g. 512 of 2048 bytes gives 25.
	 */
	public int getDownloadPercent() {
		if (currentBytes > 0 && totalBytes > 0) {
			int percent = (int) (currentBytes * 100 / totalBytes);
			return percent<=100?percent:100;
		}else {
			return 0;
		}
	}
	
	@Override
	public String toString() {
		return JsonUtils.toJson(this);
	}
}
