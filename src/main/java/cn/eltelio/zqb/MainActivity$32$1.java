/*
 * Runs on the UI thread to call showTaskPrompt on the activity.
 */
package cn.eltelio.zqb;

final class MainActivity$32$1 implements Runnable {
    final MainActivity$32 outer;

	MainActivity$32$1(MainActivity$32 outer) {
		this.outer = outer;
	}

	@Override
    public final void run() {
		outer.activity.showTaskPrompt();
    }
}
