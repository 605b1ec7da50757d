package com.dalrozo.vj.listener;

/**
 * Process-wide listener object shared by the task wall's screens (BaseActivity.activityListener).
 */
public class ActivityListener {
}
