package cn.eltelio.zqb;

import android.view.View;

/**
 * Back button handler that closes the activity.
 */
final class TaskDetailListActivity$2 implements View.OnClickListener {
    final TaskDetailListActivity activity;

    TaskDetailListActivity$2(TaskDetailListActivity taskDetailListActivity) {
        this.activity = taskDetailListActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
