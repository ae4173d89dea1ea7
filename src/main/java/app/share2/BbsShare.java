package app.share2;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;

import java.io.File;

/**
 * The post of a screen capture to the game community: opens the community's post page in the SDK's
 * web page. The page reads the picture, title and description through its JS bridge
 * (getSharePicBase64) and reports how the post ended (shareCallBack) to the share listener.
 */
public class BbsShare {
    private final ShareModule.BbsCallback shareListener;
    private File imageFile;
    private String title = "";
    private String description = "";

    BbsShare(ShareModule.BbsCallback shareListener) {
        this.shareListener = shareListener;
    }

    void shareImage(File image, String title, String desc, String pageUrl) {
        this.imageFile = image;
        this.title = title;
        this.description = desc;
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        WebBrowser page = new WebBrowser(activity, pageUrl, null);
        page.getJsBridgeProxy().regShareManagerBBS(this);
        page.show();
    }

    public File getImageFile() {
        return imageFile;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ShareModule.BbsCallback getShareListener() {
        return shareListener;
    }
}
