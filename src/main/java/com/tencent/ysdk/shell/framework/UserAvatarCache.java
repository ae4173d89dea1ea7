/*
 * Caches the display name, avatar URL and decoded avatar bitmap for a single user id. These values
 * are exposed only while that id matches the open_id in LoginManager's current login record.
 * updateUserInfo replaces the owner and drops the cached bitmap. loadIconInto then either posts
 * the cached bitmap to the view or starts an AvatarLoader thread. That thread downloads the URL
 * through UserInfoPanelUtil, shapes the avatar, caches it, and posts it back to the view.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.ysdk.module.user.UserLoginRet;

import login.LoginManager;
import util.StringUtils;

public class UserAvatarCache {
    private static volatile UserAvatarCache instance;
    private String ownerId = "";
    private String ownerName = "";
    String iconUrl = "";
    Bitmap iconBitmap = null;

    private UserAvatarCache() {
    }

    public static UserAvatarCache getInstance() {
        if (null == instance) {
            synchronized (UserAvatarCache.class) {
                if (null == instance) {
                    instance = new UserAvatarCache();
                }
            }
        }
        return instance;
    }

    public String getIconUrl(String openid) {
        if (StringUtils.isEmpty(openid)) {
            return "";
        }
        // Only the cached owner's id returns the URL; empty or other ids get "".
        if (openid.equals(ownerId)) {
            return iconUrl;
        }
        return "";
    }

    public void loadIconInto(final ImageView imageView) {
        UserLoginRet loginStatus = LoginManager.getInstance().getLoginRecord();
        // Nothing is set when no one is logged in or when the login belongs to another user, so
        // the view keeps its current image.
        if (!StringUtils.isEmpty(loginStatus.open_id) && loginStatus.open_id.equals(ownerId)) {
            if (iconBitmap != null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(iconBitmap);
                    }
                });
            } else {
                if (!StringUtils.isEmpty(iconUrl)) {
                    // Each call made without a cached bitmap starts its own thread.
                    new Thread(new AvatarLoader(imageView)).start();
                }
            }
        }
    }

    public void updateUserInfo(String id, String name, String iconUrl) {
        if (StringUtils.isEmpty(id) || ownerId != id) {
            this.ownerId = id;
            this.ownerName = name;
            this.iconUrl = iconUrl;
            // Dropping the bitmap forces the next loadIconInto to fetch again from the new URL.
            this.iconBitmap = null;
        }
    }

    public String getOwnerName() {
        UserLoginRet loginStatus = LoginManager.getInstance().getLoginRecord();
        if (!StringUtils.isEmpty(loginStatus.open_id) && loginStatus.open_id.equals(ownerId)) {
            return ownerName;
        }
        return "";
    }

    public void clearInstance() {
        // The next getInstance builds a fresh, empty cache.
        instance = null;
    }

    private class AvatarLoader implements Runnable {
        private ImageView imageView;

        AvatarLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Reads iconUrl when the thread runs, not when it was started. A null download leaves
            // the view and cache unchanged.
            Bitmap qqIcon = UserInfoPanelUtil.loadBitmap(iconUrl);
            if (qqIcon != null) {
                final Bitmap avatarIcon = UserInfoPanelUtil.createAvatar(qqIcon);
                iconBitmap = avatarIcon;
                // Posting to the view moves setImageBitmap onto the UI thread, because this code
                // runs on a worker thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(avatarIcon);
                    }
                });
            }
        }
    }
}
