/*
 * Static entry point that forwards load, exists and isCached to a single FileCacheBitmapLoader,
 * created on first use and rooted at BitmapCache's cache directory. Each call returns null or
 * false for a null request and swallows any Exception from the loader, so callers cannot tell a
 * failure from an absent image.
 */
package unnamed;

import android.graphics.Bitmap;

public final class ImageLoaderFacade {
	private static BitmapLoader loader;
	
	 private static BitmapLoader getLoader() {
		  if (loader == null) {
		    loader = new FileCacheBitmapLoader(BitmapCache.getCacheDir());
		  }
		  return loader;
		}
	  
	 public static Bitmap load(ImageRequest request) {
		  Bitmap bitmap = null;
		  
		  try {
		    if (request != null) {
		      String url = request.url;
		      
		      final BitmapLoader loader = getLoader();
		      if (loader != null) {
		        bitmap = loader.load(request);
		      }
		    }
		  } catch (Exception e) {
		  }
		  return bitmap;
		}
		
	  public static boolean exists(ImageRequest request) {
		  boolean bool = false;
		  
		  try {
		    if (request != null) {
		      String url = request.url;
		      
		      final BitmapLoader loader = getLoader();
		      if (loader != null) {
		        bool = loader.exists(request);
		      }
		    }
		  } catch (Exception e) {
		  }
		  return bool;
		}
	  
	  public static boolean isCached(ImageRequest request) {
		    boolean bool = false;
		    
		    try {
		      if (request != null) {
		        String url = request.url;
		        
		        final BitmapLoader loader = getLoader();
		        if (loader != null) {
		          bool = loader.isCached(request);
		        }
		      }
		    } catch (Exception e) {
		    }
		    return bool;
		}
	  
		/**
		 * In FileCacheBitmapLoader, exists may download the image, while isCached only checks the
		 * disk.
		 */
		public interface BitmapLoader {
		  public Bitmap load(ImageRequest request); 
		  public boolean exists(ImageRequest request);
		  public boolean isCached(ImageRequest request);
		}
}
