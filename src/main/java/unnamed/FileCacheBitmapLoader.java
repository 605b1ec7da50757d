/*
 * Loads bitmaps through a disk cache in which each request URL maps to one file. If the file is
 * missing, the image is fetched over HTTP into a temporary file, renamed into place, and decoded
 * from disk. Decoding reads the file twice: a bounds pass picks a sample size from the requested
 * width and height, then a second pass decodes the pixels. The request's cancellation flag is
 * checked before the download, during copying and before decoding, and a cancelled request yields
 * null.
 */
package unnamed;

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
import org.apache.http.client.methods.HttpGet;

public final class FileCacheBitmapLoader implements ImageLoaderFacade.BitmapLoader {
	private String cacheDir;

	public FileCacheBitmapLoader(String cacheDir_) {
		cacheDir = "/sdcard/";
		cacheDir = cacheDir_;
	}

	@Override
	public final Bitmap load(ImageRequest request) {
		Bitmap bitmap = this.loadFromDisk(request);
		if (bitmap == null) {
			if (!this.download(request)) {
				bitmap = null;
			} else {
				bitmap = this.loadFromDisk(request);
			}
		}
		return bitmap;
	}

	@Override
	public final boolean exists(ImageRequest request) {
		return this.isCached(request) ? true : this.download(request);
	}

	@Override
	public final boolean isCached(ImageRequest request) {
		return FileUtils.fileExist(this.cachePath(request.url));
	}

	/**
	 * Succeeds only when the HTTP stream opened and saveStream returned a path; the stream is
	 * closed either way.
	 */
	private boolean download(ImageRequest request) {
		boolean downloaded = false;

		if (!request.isCancelled()) {
			InputStream stream = openHttpStream(request);
			if (stream != null) {
				String savedPath = this.saveStream(request, stream);

				try {
					stream.close();
				} catch (IOException e) {
					L.e("inputStream.close():" + e.toString());
				}

				if (savedPath != null) {
					downloaded = true;
				}
			}
		}

		return downloaded;
	}

	/**
	 * Returns the response body only for status 200 when a network is reported; any other status,
	 * an I/O error or no network gives null. The stored content length can be negative when the
	 * server does not send one.
	 */
	private static InputStream openHttpStream(ImageRequest request) {
		InputStream inputStream = null;

		if (DeviceUtils.isNetworkAvailable()) {
			try {
				HttpGet get = new HttpGet(request.url);
				HttpResponse response = HttpUtil.getHttpClient().execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					inputStream = response.getEntity().getContent();
					request.setContentLength(response.getEntity().getContentLength());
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
	 * An OutOfMemoryError anywhere in here results in null instead of propagating.
	 */
	private Bitmap loadFromDisk(ImageRequest request) {
		Bitmap bitmap = null;
		try {
			if (!request.isCancelled()) {
				String path = this.cachePath(request.url);
				if (FileUtils.fileExist(path)) {
					FileInputStream boundsStream = FileUtils.getInputStream(path);
					if (boundsStream != null) {
						// The bounds pass consumes the first stream, so a fresh stream is opened
						// for the real decode.
						BitmapFactory.Options options = decodeOptions(boundsStream, request);
						try {
							boundsStream.close();
						} catch (IOException e) {
							L.e("inputStream.close():" + e.toString());
						}
						FileInputStream dataStream = FileUtils.getInputStream(path);
						if (dataStream != null) {
							// request.sampleSize is read after decodeOptions, which sets it to 0
							// when no target size was given, so those requests also take this
							// branch. This branch tries a descriptor decode first, falls back to a
							// stream decode if that throws, and never rescales.
							if (request.sampleSize >= 0) {
								try {
									bitmap = BitmapFactory.decodeFileDescriptor(dataStream.getFD(), new Rect(),
											options);
								} catch (Exception e) {
									e.printStackTrace();

									bitmap = BitmapFactory.decodeStream(dataStream, new Rect(), options);
								}
								try {
									dataStream.close();
								} catch (IOException e) {
									L.e("inputStream.close():" + e.toString());
								}

							} else {
								Bitmap decoded = decodeBitmap(dataStream, request, options);

								try {
									dataStream.close();
								} catch (IOException e) {
									L.e("inputStream.close():" + e.toString());
								}

								if (decoded == null) {
									L.e("Error resultBitmap is null :" + request.url);
								} else {
									bitmap = decoded;
								}

							}
						}
					}
				}
			}

		} catch (OutOfMemoryError e) {
			// give up and return null when the image does not fit in memory
		}
		return bitmap;
	}

	/**
	 * The name is StringUtils.shortText of the URL plus .gif for URLs ImageUtil treats as GIF, or
	 * .cache otherwise. cacheDir is joined with no separator, so it must end with one.
	 */
	private String cachePath(String url) {
		String shortText = StringUtils.shortText(url);
		boolean gif = ImageUtil.isGif(url);
		return new StringBuilder(String.valueOf(this.cacheDir)).append(shortText).append(
				gif ? ".gif" : ".cache").toString();
	}

	/**
	 * Copies the stream in 512-byte chunks and reports the running byte total to the request after
	 * each chunk. Returns the final path, or null on cancellation or on any exception.
	 */
	private String saveStream(ImageRequest request, InputStream stream) {
		String result = null;

		String cachePath = this.cachePath(request.url);

		try {
			File file = new File(cachePath);
			// Creates the cache directory on the first save.
			file.getParentFile().mkdirs();

			String tempPath = new StringBuilder(String.valueOf(cachePath)).append(".tmp").toString();
			FileOutputStream out = new FileOutputStream(tempPath);
			byte[] buffer = new byte[512];
			long total = 0;
			do {
				int readed = stream.read(buffer);
				if (readed <= 0 || request.isCancelled()) {
					break;
				}
				total += readed;
				request.onProgress(total);
				out.write(buffer, 0, readed);
			} while (true);

			out.close();
			// Cancellation leaves the partial file unrenamed and reports failure by returning null.
			if (!request.isCancelled()) {
				new File(tempPath).renameTo(file);
				result = cachePath;
			}
		} catch (Exception e) {
			L.e(e.toString());
		}

		return result;
	}

	/**
	 * A non-negative request.sampleSize is used directly. Otherwise, if a target size is set, the
	 * image bounds are read to derive a sample size.
	 */
	private static BitmapFactory.Options decodeOptions(InputStream stream, ImageRequest request) {
		BitmapFactory.Options opts = new BitmapFactory.Options();

		if (request.sampleSize >= 0) {
			opts.inSampleSize = request.sampleSize;
		} else {
			if ((request.reqWidth > 0) || (request.reqHeight > 0)) {
				opts.inJustDecodeBounds = true;
				// The bounds-only decode fills outWidth and outHeight without allocating pixels;
				// the stream is closed afterwards because it cannot be rewound.
				BitmapFactory.decodeStream(stream, new Rect(), opts);
				int ratioW = 0;
				int ratioH = 0;

				if ((request.reqWidth > 0) && (opts.outWidth > request.reqWidth)) {
					ratioW = (int) Math.ceil((double) opts.outWidth / request.reqWidth);
				}
				if ((request.reqHeight > 0) && (opts.outHeight > request.reqHeight)) {
					ratioH = (int) Math.ceil((double) opts.outHeight / request.reqHeight);
				}
				// Example: a 1000x600 image with reqWidth 300 and reqHeight 0 gives ratioW
				// ceil(3.33)=4 and ratioH 0, so the sample size is 4. An image smaller than the
				// target gives 0, which BitmapFactory treats as 1.
				opts.inSampleSize = Math.max(ratioW, ratioH);

				// Odd values above 2 are lowered by one; reqWidth 200 on the same image gives 5,
				// which becomes 4.
				if ((opts.inSampleSize % 2 != 0) && (opts.inSampleSize > 2)) {
					--opts.inSampleSize;
				}

				request.imageHeight = opts.outHeight;
				request.imageWidth = opts.outWidth;
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Setting request.sampleSize to 0 sends loadFromDisk down its explicit-sample
				// branch.
				opts.inSampleSize = 0;
				request.sampleSize = 0;
			}
			opts.inJustDecodeBounds = false;
		}

		return opts;
	}

	/**
	 * Rescales to reqWidth x reqHeight only when both decoded dimensions differ from the requested
	 * ones; if either one matches, the bitmap is returned as decoded. An OutOfMemoryError during
	 * the decode yields null after a garbage-collection request.
	 */
	private static Bitmap decodeBitmap(InputStream stream, ImageRequest request, BitmapFactory.Options opts) {
		Bitmap target = null;
		Bitmap bitmap = null;

		if (!request.isCancelled()) {
				try {
					bitmap = BitmapFactory.decodeStream(stream, null, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();

					bitmap = null;
					System.gc();
				}

			if (bitmap == null) {
				L.e("scaleBitmap", "bitmap is null");
			} else if ((bitmap.getWidth() != request.reqWidth) && (bitmap.getHeight() != request.reqHeight)) {
                target = ImageUtil.scaleBitmap(bitmap, request.reqWidth, request.reqHeight);
            } else {
                target = bitmap;
            }
		}


		return target;

	}
}
