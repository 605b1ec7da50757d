// Stand-in for the android-wheel widget's change listener (kankan.wheel.widget, OnWheelChangedListener,
// under the obfuscated name the app uses: kankan.wheel.widget.b; not on Maven Central). WheelView calls
// a(wheel, oldValue, newValue) each time its current item changes. The app's listener overrides nothing,
// so the method has an empty body here.
package kankan.wheel.widget;

public abstract class b {
	/** The wheel's current item changed from oldValue to newValue. */
	public void a(WheelView wheel, int oldValue, int newValue) {
	}
}
