package com.galsaza.custom.ihome.callback;

/**
 * Outcome of an operation: onFail carries a message, onDone none.
 */
public interface StatusCallback {
	/**
     *  失败回调
     * @param msg 错误信息
     */
    void onFail(String msg);

    /**
     *  成功回调
     */
    void onDone();
}
