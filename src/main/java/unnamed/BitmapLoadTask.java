/*
 * Runnable that loads one ImageRequest's bitmap through ImageLoaderFacade and passes it to its
 * callback only when BitmapCache still maps that request to this task. cancel() can run on another
 * thread: it interrupts the recorded runner thread and marks the request cancelled. Both paths
 * then drop the request and callback references.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapLoadTask implements Runnable {
	private ImageRequest request;
	private BitmapCache.BitmapCallback callback;
	private volatile Thread runner;
	
	public final ImageRequest getRequest() {
		return request;
	}

	public BitmapLoadTask(ImageRequest request_, BitmapCache.BitmapCallback callback_) {
		request = request_;
		callback = callback_;
	}

	@Override
	public final void run() {
		runner = Thread.currentThread();
		Bitmap bitmap = ImageLoaderFacade.load(request);
		ImageRequest request_ = request;
		BitmapCache.BitmapCallback callback_ = callback;

		if (request_ != null) {
			final BitmapLoadTask currentThread = BitmapCache.getTask(request_);

			// If an equal request has since been mapped to another task, this result is silently
			// discarded.
			if ((currentThread == this) && (callback_ != null)) {
				callback_.onBitmapLoaded(bitmap, request_);
			}
		}
		this.callback = null;
		this.request = null;
		runner = null;
	}

	public final void cancel() {
		// Interrupts the thread running the task, if it is running.
		Thread thread = runner;
		if (thread != null) {
			thread.interrupt();
		}
		if ((this.request != null) && (!request.isCancelled())) {
			request.cancel();
		}
		this.request = null;
		this.callback = null;
	}
}
