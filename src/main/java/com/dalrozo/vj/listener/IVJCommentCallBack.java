package com.dalrozo.vj.listener;

/**
 * Tells the host app when the task wall it opened through IVJAPI is over.
 */
public interface IVJCommentCallBack {

    /**
     * @param code    the wall's last status: 2 = closed by the user
     * @param message a short text for the user
     */
    void onPlayVideoOver(int code, String message);
}
