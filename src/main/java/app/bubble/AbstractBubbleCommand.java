/*
 * Runs onExecute only when shouldSkip returns false. An exception from either method is logged and
 * not rethrown.
 */
package app.bubble;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import log.Logger2;

abstract class AbstractBubbleCommand implements IBubbleCommand {
	protected abstract void onExecute();

	protected abstract boolean shouldSkip();

	@Override
	public void execute() {
		try {
			if (!shouldSkip()) {
				onExecute();
			}
		} catch (Exception e) {
			Logger2.logException("AbstractBubbleCommand", e);
		}
	}
}
