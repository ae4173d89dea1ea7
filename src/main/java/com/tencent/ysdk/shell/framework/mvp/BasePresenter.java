/*
 * Declares the one call that sets a presenter going: start().
 */
package com.tencent.ysdk.shell.framework.mvp;

public interface BasePresenter {

    void start();
}
