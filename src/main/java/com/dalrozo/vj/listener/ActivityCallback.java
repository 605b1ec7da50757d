package com.dalrozo.vj.listener;

/**
 * Marks the task wall screens that show a task list or a task page.
 */
public interface ActivityCallback {
}
