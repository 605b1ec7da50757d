/*
 * Image helpers that read sizes and thumbnail variants from image URLs, prepare decoding for an
 * ImageLoadTask, and convert bitmaps to drawables and files. Loading runs getBitmapOptions first,
 * which may read only the bounds and fill the task's sampleSize or outWidth/outHeight, then
 * scaleBitmap(InputStream, ...), which decodes with those options and fits the result to the
 * task's target size.
 */
package com.xd.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.images.ImageLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtil {

	/**
	 * Matches the first "_<digits>_<digits>" run; e.g. "pic_640_480.jpg" gives width 640 and
	 * height 480.
	 */
	private static final Pattern sizePattern = Pattern.compile("_(\\d+)_(\\d+)");

	public static Size getSize(String imgUrl) {
		Size size = null;
		if (imgUrl == null || imgUrl.length() == 0) {
			size = Size.empty();
		} else {
			Matcher m = sizePattern.matcher(imgUrl);
			if (m.find()) {
				size = new Size(StringUtils.valueOfInt(m.group(1)),
						StringUtils.valueOfInt(m.group(2)));
			} else {
				size = Size.empty();
			}
		}
		return size;
	}

	/**
	 * 判断url是否是gif
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isGif(String url) {
		// Case-insensitive suffix test, so "a.GIF" is true but "a.gif?x=1" is false.
		boolean isgif = false;
		if (url != null && url.length() != 0) {
			url = url.toLowerCase();// 把地址全部转为小写
			if (url.endsWith(".gif")) {// 若地址以".gif"为后缀，就是说判断是否是gif了
				isgif = true;
			}
		}
		return isgif;
	}

	/**
	 * 根据屏幕密度取大图
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static String autoGetLagreThumbnailImageUrl(String imgUrl) {
		return ScreenScal.getDensity() <= 1.0F ? getThumbnailImageUrl(
				imgUrl, "h") : getThumbnailImageUrl(imgUrl, "xh");//密度不大于1.0取"h"，否则取"xh"
	}

	/**
	 * 自动获取大图
	 * 
	 * @param imgUrl
	 * @param ivBlock
	 *            true 明确表示不需要修改地址url
	 * @return
	 */
	public static String autoGetLagreThumbnailImageUrl(String imgUrl,
			boolean ivBlock) {
		// ivBlock passes a null size, which makes getThumbnailImageUrl return the URL unchanged.
		return ivBlock ? getThumbnailImageUrl(imgUrl, null)
				: autoGetLagreThumbnailImageUrl(imgUrl);
	}

	/**
	 * 取缩略图，把地址中的"/0/"替换为"/size/"
	 * 
	 * @param imgUrl
	 * @param size
	 *            缩略图尺寸标识，为空时返回原地址
	 * @return
	 */
	public static String getThumbnailImageUrl(String imgUrl, String size) {
		if (imgUrl == null || imgUrl.length() == 0 || size == null
				|| size.length() == 0) {
			return imgUrl;
		}
		// Replaces every "/0/" segment; e.g. "img/0/a.jpg" with size "xh" becomes "img/xh/a.jpg".
		// A URL without "/0/" comes back unchanged.
		return imgUrl.replace("/0/", "/" + size + "/");
	}

	/**
	 * 根据设定的参数填充ImageLoadTask并生成bitmap处理的option
	 * 
	 * @param is
	 * @param task
	 * @return
	 */
	public static BitmapFactory.Options getBitmapOptions(InputStream is,
			ImageLoadTask task) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Three cases: a non-negative task.sampleSize is used as is; no positive target size means
		// no subsampling (0), stored back in the task; otherwise the bounds are decoded to compute
		// a factor.
		if (task.sampleSize >= 0) {
			options.inSampleSize = task.sampleSize;
		} else if (task.toWidth <= 0 && task.toHeigth <= 0) {
			options.inSampleSize = 0;
			task.sampleSize = 0;
		} else {
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(is, new Rect(), options);

			// Each factor is the ceiling of source over target, or 0 when that target is unset or
			// already met. E.g. 1000x600 into 300x300 gives ceil(3.33)=4 and 2, so 4.
			int widthScale = task.toWidth <= 0
					|| options.outWidth <= task.toWidth ? 0 : (int) Math
					.ceil((float) options.outWidth / task.toWidth);// 计算比例
			int heightScale = task.toHeigth <= 0
					|| options.outHeight <= task.toHeigth ? 0 : (int) Math
					.ceil((float) options.outHeight / task.toHeigth);// 计算比例
			options.inSampleSize = Math.max(widthScale, heightScale);

			// Odd factors above 2 drop to the next even number: 5 becomes 4, 3 becomes 2, 1 stays.
			if (options.inSampleSize % 2 != 0 && options.inSampleSize > 2) {
				options.inSampleSize--;
			}
			task.outHeight = options.outHeight;
			task.outWidth = options.outWidth;

			// The bounds pass has consumed this stream and it is closed here, so the caller must
			// open a fresh stream for the real decode.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		options.inJustDecodeBounds = false;

		return options;
	}

	/**
	 * 解码图片流，宽高都与目标不同时按比例缩放
	 * 
	 * @param is
	 * @param task
	 * @param options
	 * @return 任务已取消或解码失败时返回null
	 */
	public static Bitmap scaleBitmap(InputStream is, ImageLoadTask task,
			BitmapFactory.Options options) {
		Bitmap bitmap = null;
		if (task.isCanceled()) {
			return bitmap;
		}
		Bitmap decoded;
		try {
			decoded = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			decoded = null;
			System.gc();
		}
		if (decoded == null) {
			L.e("scaleBitmap", "bitmap is null");
		} else if (decoded.getWidth() != task.toWidth
				&& decoded.getHeight() != task.toHeigth) {
			bitmap = scaleBitmap(decoded, task.toWidth, task.toHeigth);
		} else {
			bitmap = decoded;
		}
		return bitmap;
	}

	/**
	 * 等比例缩放bitmap，宽或高为0时只按另一边计算比例
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		float scaleWidth = (float) width / bitmap.getWidth();
		float scaleHeight = (float) height / bitmap.getHeight();
		// The smaller ratio keeps the aspect ratio and fits both bounds: 800x600 into 400x400
		// gives min(0.5, 0.667)=0.5, i.e. 400x300.
		float scale = Math.min(scaleWidth, scaleHeight);
		Matrix matrix = new Matrix();
		// A zero target on one side makes its ratio 0, so only the other side's ratio is applied.
		if (scaleWidth == 0.0F) {
			matrix.postScale(scaleHeight, scaleHeight);
		} else if (scaleHeight == 0.0F) {
			matrix.postScale(scaleWidth, scaleWidth);
		} else {
			matrix.postScale(scale, scale);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
	
	
	/** 
	 *     将bitmap转换为圆角，圆角半径为12
	 *  
	 *  @param bitmap 
	 *   
	 *  @return 
	 */  
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {  
	    Bitmap output =Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);  
	    Canvas canvas = new Canvas(output);  
	  
	    final int color = 0xff424242;  
	    final Paint paint = new Paint();  
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
	    final RectF rectF = new RectF(rect);  
	    final float roundPx = 12;  
	  
	    paint.setAntiAlias(true);  
	    canvas.drawARGB(0, 0, 0, 0);  
	    paint.setColor(color);  
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
	  
	    // SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn; the
	    // mask's grey colour never reaches the output, only its alpha.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	    canvas.drawBitmap(bitmap, rect, rect, paint);  
	    return output;  
	}
	
	
	public static Drawable bitmapToDrawable(Bitmap bmp) {  
		return new BitmapDrawable(BaseApplication.getContext().getResources(), bmp);  
	}  
	
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
	    // Non-opaque drawables get ARGB_8888 to keep transparency, opaque ones the smaller
	    // RGB_565. Needs positive intrinsic width and height, since createBitmap rejects sizes of
	    // zero or less.
	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	public static String saveBitmap(Bitmap myBitmap,String filePath) {  
	    
	    File myCaptureFile = new File(filePath);  
	    try {  
	        myCaptureFile.createNewFile();  
	        FileOutputStream out = new FileOutputStream(myCaptureFile);  
	        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
	        out.flush();  
	        out.close();  
	    } catch (IOException e) {  
	   	 	return filePath;
	    }
	    
	    return filePath;
	} 
	
	/**
	* @param context 传入Context上下文
	* @param id传入的是R.drawable里面的文件id 例如R.drawable.b;
	* @return Bitmap   自己想要Bitmap
	*/
	public static Bitmap getBitmap(Context context, int id){
	BitmapFactory.Options options=new BitmapFactory.Options();
	// 这下面两个参数比较省内存
	options.inPreferredConfig=Bitmap.Config.RGB_565; // 默认值是ARGB_8888
	options.inPurgeable=true;//同时设置才会有效
	options.inInputShareable=true;//当系统内存不够时候图片自动被回收
	InputStream is=context.getResources().openRawResource(id);
	Bitmap bitmap=BitmapFactory.decodeStream(is,null,options);
	return bitmap;
	}
}
