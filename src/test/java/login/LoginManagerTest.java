/*
 * Checks LoginManager's answers when no "user" module is registered. The test takes the module out
 * of ModuleManager's private map, clears the LoginManager singleton so that getInstance builds a
 * new one without it, and checks the fallback record, platform and register channel. The module
 * goes back into the map afterwards.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import app.stat.StatModule;
import modules.ModuleManager;

public class LoginManagerTest extends SdkTestBase {

    @Test
    public void withoutTheUserModuleTheFacadeAnswersAFailedRecord() throws Exception {
        startGame();
        // Confirms that modules are loaded and that the map is keyed by name before the test edits
        // it.
        assertEquals(StatModule.class, ModuleManager.getInstance().getModule("stat").getClass());
        Field field = ModuleManager.class.getDeclaredField("modules");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> modules = (Map<String, Object>) field.get(ModuleManager.getInstance());
        // remove returns null when no user module was loaded, which is why it is put back only if
        // one was found.
        Object user = modules.remove("user");
        // The facade keeps the module it found when the game set its listener.
        setStatic(LoginManager.class, "instance", null);
        try {
            UserLoginRet record = LoginManager.getInstance().getLoginRecord();
            assertNotNull(record);
            // ret 1 and flag 3100 are the values the facade gives when there is no module to ask.
            assertEquals(1, record.ret);
            assertEquals(3100, record.flag);
            assertEquals(ePlatform.None, LoginManager.getInstance().getPlatform());
            assertEquals("", LoginManager.getInstance().getRegisterChannelId());
        } finally {
            if (user != null) {
                modules.put("user", user);
            }
        }
    }
}
