/*
 * Loads images for ImageLoadTask objects through a disk cache: a cached file is decoded when
 * present, otherwise the image is fetched over HTTP, written to the cache and then decoded from
 * there. Each URL maps to one file in the directory given to the constructor, with a .gif or
 * .cache suffix. Downloads go to a .tmp file that is renamed only when the copy ends without
 * cancellation or exception, so a cache file exists only for a completed download. Cancellation is
 * checked before each stage and during the copy, and progress is reported to the task per chunk.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.HttpUtil;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class HttpImageLoader implements LoaderFactory.ImageLoader{
	
	/**
	 * Cache directory prefix; file names are appended to it directly, so it must end with a
	 * separator.
	 */
	private String PATH_DATA_IMAGE_CACHE = "/sdcard/";
	
	public HttpImageLoader(String path) {
		PATH_DATA_IMAGE_CACHE = path;
	}
	
	@Override
	public Bitmap load(ImageLoadTask task) {
		Bitmap resultBitmap = null;
		// Disk comes first; only a miss or failed decode leads to a network fetch.
		resultBitmap = loadFormCache(task);
		if (resultBitmap == null) {
			resultBitmap = loadFromURL(task);
		}
		return resultBitmap;
	}
	
	@Override
	public boolean cache(ImageLoadTask task) {
		// True without any network access when the cache file already exists.
		return isLoaded(task)?true:cacheFromURL(task);
	}
	@Override
	public boolean isLoaded(ImageLoadTask task) {
		return FileUtils.fileExist(getCachedFilePath(task.imageUrl));
	}
	
	@Override
	public String localPath(String remoteUrl) {
		return getCachedFilePath(remoteUrl);
	}
	
	/**
	 * True only when the image was fully written to the cache; a canceled task, no network, a
	 * non-200 reply or a write failure give false.
	 */
	public boolean cacheFromURL(ImageLoadTask task) {
		boolean ok = false;
		if (task.isCanceled()) {
			return ok;
		}
		InputStream inputStream = getImageInputStreamFormURL(task);
		if (inputStream != null) {
			String saveFileName = saveDownloadBitmap(task, inputStream);
			try {
				inputStream.close();
			} catch (IOException e) {
				L.e("inputStream.close():" + e.toString());
			}
			ok = saveFileName!=null;
		}
		return ok;
	}
	
	/**
	 * Decodes from the cache instead of the network stream, so fresh and cached images follow the
	 * same decoding and scaling rules.
	 */
	public Bitmap loadFromURL(ImageLoadTask task) {
		Bitmap resultBitmap = null;
		boolean ok = cacheFromURL(task);
		if (ok) {
			resultBitmap = loadFormCache(task);
		}
		
		return resultBitmap;
	}
	/**
	 * get InputStream from URL
	 * 
	 * @param task
	 * @return InputStream, or null on failure
	 */
	public static InputStream getImageInputStreamFormURL(ImageLoadTask task) {
		InputStream inputStream = null;
		// Without a network no request is made and null is returned.
		if (DeviceUtils.isNetworkAvailable()) {
			try {
				HttpGet request = new HttpGet(task.imageUrl);
				HttpResponse httpResponse = HttpUtil.getHttpClient().execute(
						request);
				// Only a 200 reply yields a stream; its length is stored on the task so loading
				// callbacks report progress against it.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					inputStream = httpResponse.getEntity().getContent();
					task.setBitmapLength(httpResponse.getEntity().getContentLength());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}
	
	/**
	 * 根据URl 加载缓存文件
	 */
	private Bitmap loadFormCache(ImageLoadTask task ) {
		// Gives null for a canceled task, a missing or unreadable file, or a decode that runs out
		// of memory.
		Bitmap resultBitmap = null;
		try {
			if (task.isCanceled()) {
				return resultBitmap;
			}
			String cacheFile = getCachedFilePath(task.imageUrl);
			if (FileUtils.fileExist(cacheFile)) {
				FileInputStream inputStream = FileUtils.getInputStream(cacheFile);
				if (inputStream != null) {
					// The file is opened twice: once for ImageUtil.getBitmapOptions and again for
					// the decode, each stream closed after use.
					BitmapFactory.Options options = ImageUtil.getBitmapOptions(inputStream,task);
					try {
						inputStream.close();
					} catch (IOException e) {
						L.e("inputStream.close():" + e.toString());
					}
					inputStream = FileUtils.getInputStream(cacheFile);
					if (inputStream != null) {
						
						// A non-negative sampleSize decodes directly with those options; -1, which
						// the size setters set, hands scaling to ImageUtil.scaleBitmap.
						if (task.sampleSize>=0) {
							try {
								// The file descriptor is tried first; on any exception the same
								// stream is decoded instead.
								resultBitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), new Rect(), options);
							} catch (Exception e) {
								e.printStackTrace();
								resultBitmap = BitmapFactory.decodeStream(inputStream, new Rect(), options);
							} 
							try {
								inputStream.close();
							} catch (IOException e) {
								L.e("inputStream.close():" + e.toString());
							}
						}else {
							resultBitmap = ImageUtil.scaleBitmap(inputStream,task,options);
							try {
								inputStream.close();
							} catch (IOException e) {
								L.e("inputStream.close():" + e.toString());
							}
							if (resultBitmap == null) {
								L.e("Error resultBitmap is null :"+task.imageUrl);
							}
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
		}
		// An out-of-memory error during decoding is swallowed and leaves null.
		return resultBitmap;
	}
	
	private String getCachedFilePath(String imageURL) {
		// The name depends only on the URL, so every requested size of one image shares a single
		// cache file.
		String fileName = StringUtils.shortText(imageURL);
		boolean isGif = ImageUtil.isGif(imageURL);
		return PATH_DATA_IMAGE_CACHE + fileName + (isGif ? ".gif" : ".cache");
	}
	
	private String saveDownloadBitmap(ImageLoadTask task,InputStream inputStream) {
		String saveFileName = null;
		String cachedFilePath = getCachedFilePath(task.imageUrl);
		
		try {
			File cacheFile = new File(cachedFilePath);
			cacheFile.getParentFile().mkdirs();
			// Writing to a .tmp file keeps isLoaded false while the download runs or after it is
			// canceled.
			String cachedTmpFilePath = cachedFilePath+".tmp";
			FileOutputStream os = new FileOutputStream(cachedTmpFilePath);
			byte[] buffer = new byte[512];
			int len = 0;
			long loaded = 0;
			// The running total goes to the task after each read of up to 512 bytes; cancellation
			// stops the copy at the next chunk.
			while( (len=inputStream.read(buffer)) > 0 && !task.isCanceled() ){
				loaded += len;

				task.loading(loaded);
				os.write(buffer, 0, len);
			}
			os.close();
			// A canceled copy is never renamed, so it cannot become a cache hit.
			if (task.isCanceled()) {
				return saveFileName;
			}
			File cachedTmpFile = new File(cachedTmpFilePath);
			cachedTmpFile.renameTo(cacheFile);
			saveFileName = cachedFilePath;
		} catch (Exception e) {
			L.e(e.toString());
		}
		
		return saveFileName;
	}
	

}
