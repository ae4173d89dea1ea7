/*
 * Presenter interface that MsgBoxForwarder implements and the display receives through
 * setPresenter.
 */
package app.msgbox;

import com.tencent.ysdk.shell.framework.mvp.BasePresenter;

interface MsgBoxSource extends BasePresenter {
}
