/*
 * Contract for a data source that supplies an item count and per-position views, and accepts
 * observer registration.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;

public interface DataAdapter {
	int getCount();

	View getView(int position, View convertView);

	void registerObserver(DataSetObserver observer);
	
	void unregisterObserver(DataSetObserver observer);
}
