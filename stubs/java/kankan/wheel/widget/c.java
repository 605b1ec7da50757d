// Stand-in for the android-wheel widget's scroll listener (kankan.wheel.widget, OnWheelScrollListener,
// under the obfuscated name the app uses: kankan.wheel.widget.c; not on Maven Central).
package kankan.wheel.widget;

public interface c {
	/** A wheel started scrolling. */
	void a();

	/** The wheel stopped scrolling. */
	void a(WheelView wheel);
}
