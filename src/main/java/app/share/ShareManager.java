/*
 * Forwards every share call to a backend module, or logs a warning when there is none. The backend
 * is looked up lazily from ModuleManager under the key share and kept once found. Callers can
 * therefore use the singleton before the module is registered, and calls start working as soon as
 * it is. Except for checkWXCallBack, which returns false, a missing backend makes each call do
 * nothing but log a YSDK warning built by ErrorMessages.unavailable.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

import log.Logger2;

import errors.ErrorMessages;

import module.BaseUserModule;
import modules.ModuleManager;

@YSDKSupportVersion("1.3.7")
public class ShareManager implements IShareApi {
    /**
     * volatile, so the double-checked lock in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile ShareManager instance;
    /**
     * Cached backend. It stays null until a lookup finds a module that implements ShareBackend.
     */
    private ShareBackend delegate = null;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ShareManager() { }

    /**
     * Checks once without the lock and again inside it, so two threads racing on the first call
     * still create only one instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached backend or searches ModuleManager. A null result is not cached, so each
     * call repeats the lookup until a matching module appears.
     */
    private ShareBackend getDelegate() {
        if (delegate != null) {
            return delegate;
        }

        // 从模块管理器中取出分享模块
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            BaseUserModule module = manager.getModule("share");
            // A module that exists but does not implement ShareBackend is ignored, and the call
            // reports the method as unavailable.
            if (module instanceof ShareBackend) {
                delegate = (ShareBackend) module;
            }
        }
        return delegate;
    }

    /**
     * Like every method below, this fetches the backend on each call, so a module that is
     * registered later is still used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.onActivityResult(requestCode, resultCode, intent);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("onActivityResult"));
        }
    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            return backend.checkWXCallBack(intent);
        }
        Logger2.warn("YSDK", ErrorMessages.unavailable("checkWXCallBack"));
        // Without a backend, the check always answers false.
        return false;
    }

    @Override
    public void share(Bitmap bitmap, String title, String desc, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.share(bitmap, title, desc, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("share"));
        }
    }

    @Override
    public void shareToWXFriend(Bitmap bitmap, String title, String desc, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareToWXFriend(bitmap, title, desc, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareToWXFriend"));
        }
    }

    @Override
    public void shareToWXTimeline(Bitmap bitmap, String title, String desc, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareToWXTimeline(bitmap, title, desc, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareToWXTimeline"));
        }
    }

    @Override
    public void shareToQQFriend(Bitmap bitmap, String title, String desc, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareToQQFriend(bitmap, title, desc, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareToQQFriend"));
        }
    }

    @Override
    public void shareToQZone(Bitmap bitmap, String title, String desc, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareToQZone(bitmap, title, desc, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareToQZone"));
        }
    }

    /**
     * The URL variants pass title, desc, thumbUrl, targetUrl and reportData through unchanged.
     */
    @Override
    public void shareURLToWXFriend(String title, String desc, String thumbUrl, String targetUrl, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareURLToWXFriend(title, desc, thumbUrl, targetUrl, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareURLToWXFriend"));
        }
    }

    @Override
    public void shareURLToWXTimeline(String title, String desc, String thumbUrl, String targetUrl, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareURLToWXTimeline(title, desc, thumbUrl, targetUrl, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareURLToWXTimeline"));
        }
    }

    @Override
    public void shareURLToQQFriend(String title, String desc, String thumbUrl, String targetUrl, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareURLToQQFriend(title, desc, thumbUrl, targetUrl, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareURLToQQFriend"));
        }
    }

    @Override
    public void shareURLToQZone(String title, String desc, String thumbUrl, String targetUrl, String reportData) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.shareURLToQZone(title, desc, thumbUrl, targetUrl, reportData);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("shareURLToQZone"));
        }
    }

    /**
     * With no backend this only warns. The callback is not stored anywhere, so it must be
     * registered again once the module is present.
     */
    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.regShareCallBack(callBack);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("regShareCallBack"));
        }
    }

    @Override
    public void captureScreen() {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.captureScreen();
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("captureScreen"));
        }
    }

    /**
     * Likewise, the capturer is dropped, not kept, when no backend is found.
     */
    @Override
    public void setScreenCapturer(IScreenImageCapturer screenCapturer) {
        ShareBackend backend = getDelegate();
        if (backend != null) {
            backend.setScreenCapturer(screenCapturer);
        } else {
            Logger2.warn("YSDK", ErrorMessages.unavailable("setScreenCapturer"));
        }
    }
}
