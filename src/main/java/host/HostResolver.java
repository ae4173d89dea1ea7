package host;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The SDK server host, taken from YsdkCore.getServerUrl().
 */
public class HostResolver {
    private static final HostResolver instance = new HostResolver();

    private HostResolver() {
    }

    public static HostResolver getInstance() {
        return instance;
    }

    /** Cloud channels are served only when a server host is configured. */
    public boolean isCloudSupported() {
        return !TextUtils.isEmpty(Uri.parse(YsdkCore.getInstance().getServerUrl()).getHost());
    }
}
