/*
 * Checks how each user listener of the user module rewrites the flag of a login, relation or
 * wakeup result. mapped feeds every input flag through one listener and collects the flag left on
 * the result object, and each assertion compares that list with the expected codes in the same
 * order.
 */
package app.user;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import modules.ModuleManager;

/** Each listener of the user module maps its platform's flags to the codes the game is told. */
public class UserListenerFlagTest extends SdkTestBase {

    /**
     * kind picks the notify method: "login", "relation", and anything else means wakeup; one
     * result per flag, in input order.
     */
    private static List<Integer> mapped(UserListener listener, String kind, int... flags) {
        List<Integer> result = new ArrayList<>();
        for (int flag : flags) {
            if (kind.equals("login")) {
                UserLoginRet ret = new UserLoginRet();
                ret.flag = flag;
                listener.OnLoginNotify(ret);
                // The listener changes ret.flag in place, so reading it back after the notify call
                // gives the mapped code.
                result.add(ret.flag);
            } else if (kind.equals("relation")) {
                UserRelationRet ret = new UserRelationRet();
                ret.flag = flag;
                listener.OnRelationNotify(ret);
                result.add(ret.flag);
            } else {
                WakeupRet ret = new WakeupRet();
                ret.flag = flag;
                listener.OnWakeupNotify(ret);
                result.add(ret.flag);
            }
        }
        return result;
    }

    @Test
    public void eachListenerMapsItsPlatformsFlags() {
        startGame();
        UserModule user = (UserModule) ModuleManager.getInstance().getModule("user");
        // Example: QQ login flags 101001, 101002 and 100105 become 3100, 3100 and 1002, while 0
        // and 1001 through 3103 come back unchanged.
        assertEquals(List.of(0, 1001, 1004, 1005, 3101, 3103, 3100, 3100, 3100, 1002), mapped(user.new QqUserListener(),
                "login", 0, 1001, 1004, 1005, 3101, 3103, 3100, 101001, 101002, 100105));
        assertEquals(List.of(0, 0, 0, 2000, 3103, 3100, 3100, 2004), mapped(user.new WxUserListener(),
                "login", 0, 102001, 102002, 2000, 3103, 102003, 3100, 100105));
        assertEquals(List.of(0, 3100, 3101, 3103, 3000), mapped(user.new GuestUserListener(),
                "login", 0, 3100, 3101, 3103, 100105));
        assertEquals(List.of(0, 3100, 3104), mapped(user.new AutoLoginUserListener(), "login", 0, 3100, 103102));
        // For QQ relation results 3100 becomes -1, whereas for QQ login 3100 is kept.
        assertEquals(List.of(0, 3201, -1), mapped(user.new QqUserListener(), "relation", 0, 3201, 3100));
        assertEquals(List.of(3301, 3302, 3303, 3302, 3301), mapped(user.new QqUserListener(),
                "wakeup", 103001, 103002, 103003, 103004, 0));
    }
}
