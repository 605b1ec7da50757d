/*
 * Keeps DataSetObserver registrations for DataAdapter implementations, creating the list only on
 * the first registration.
 */
package unnamed;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseDataAdapter implements DataAdapter {
	private List<DataSetObserver> observers;

	@Override
	public final void registerObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public final void unregisterObserver(DataSetObserver observer) {
		// Unregistering before any registration does nothing, because the list is still null.
		if (observers != null) {
			observers.remove(observer);
		}
	}
}
