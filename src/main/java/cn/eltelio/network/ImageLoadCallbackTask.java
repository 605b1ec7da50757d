/*
 * Image load task that forwards its outcome to a SlotMachineView. A loaded bitmap is passed along
 * with the key given at construction, and a failure calls onLoadFailed after the base failure
 * handling.
 */
package cn.eltelio.network;

import android.graphics.Bitmap;

import cn.eltelio.account.view.SlotMachineView;

import com.xd.sdk.images.ImageLoadTask;

public final class ImageLoadCallbackTask extends ImageLoadTask {

    private SlotMachineView callback;
    /**
     * Handed back with the bitmap so the view can tell which of its loads finished.
     */
    private long key;

    public ImageLoadCallbackTask(String url, SlotMachineView callback, long key) {
        super(url);
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void onLoaded(Bitmap image) {
        // A null bitmap produces no callback at all, neither success nor failure.
        if (image != null && callback != null) {
            callback.onIconLoaded(key, image);
        }

    }

    @Override
    public final void onFail() {
        super.onFail();
        if (callback != null) {

            callback.onLoadFailed();
        }
    }
}
