/*
 * Watches a path for deletions only and calls the subclass's onLibChanged when the deleted entry
 * is named "lib".
 */
package unnamed;

import android.os.FileObserver;

import com.xd.sdk.utils.L;

public abstract class LibFileObserver extends FileObserver {
	public LibFileObserver(String path) {
		super(path, FileObserver.DELETE);
	}

	@Override
	public void onEvent(int event, String path) {
		L.e("onEvent : " + path + " " + event);
		if ("lib".equals(path)) {
			onLibChanged();
		}
	}

	public abstract void onLibChanged();
}
