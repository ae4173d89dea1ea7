/*
 * Lets a view receive its presenter, typed loosely as Object.
 */
package com.tencent.ysdk.shell.framework.mvp;

public interface BaseView {

    void setPresenter(Object presenter);
}
