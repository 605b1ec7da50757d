/*
 * Abstract base for a paging view's adapter. Subclasses report the page count, match views to the
 * objects that instantiateItem returns, and create and destroy pages. Observers registered through
 * the package-private methods share one DataSetObservable, and notifyDataSetChanged alerts all of
 * them.
 */
package kf156.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {

    private DataSetObservable observable = new DataSetObservable();

    /**
     * 返回视图总个数
     *
     * @return 视图总个数
     */
    public abstract int getCount();

    /**
     * 判断视图和目标对象是否有相同的源视图
     *
     * @param v   视图
     * @param obj 目标对象
     * @return 是否相同的源视图
     */
    public abstract boolean isViewFromObject(View v, Object obj);


    /**
     * The default throws, so any subclass used for paging must override this and destroyItem.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * 通知更新视图
     */
    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
