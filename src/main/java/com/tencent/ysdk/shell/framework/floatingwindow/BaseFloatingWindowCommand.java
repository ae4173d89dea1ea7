/*
 * Base for floating-window commands: stores a type code and runs the subclass's doExecute through
 * execute, which logs and swallows any Exception so a failing command never reaches the caller.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import log.Logger2;

public abstract class BaseFloatingWindowCommand implements FloatingWindowCommand {

    private int type;

    public BaseFloatingWindowCommand(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return this.type;
    }

    protected abstract void doExecute();

    @Override
    public final void execute() {
        try {
            doExecute();
        } catch (Exception e) {
            Logger2.logException("FloatingWindowCommand", e);
        }
    }
}
