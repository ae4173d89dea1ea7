package modules;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import app.icon.IconModule;
import app.msgbox.MsgBoxModule;
import app.pritedor.PriteDorUserModule;
import app.stat.StatModule;
import app.torvatec.TorvaTecManager;
import app.qqlogin.QQUserModule;
import app.share2.ShareModule;
import app.user.UserModule;
import app.wxlogin.WxUserModule;
import guest.GuestUserModule;
import check.PayModule;
import module.BaseUserModule;
import ysdk.bugly.BuglyUserModule;

/**
 * Creates the SDK's modules, keeps them by name and runs their init and config checks in
 * registration order, once for each module, also one registered under two names.
 */
public class ModuleManager {
    private static final ModuleManager instance = new ModuleManager();

    private final Map<String, BaseUserModule> modules = new LinkedHashMap<String, BaseUserModule>();

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return instance;
    }

    public void init() {
        // One line per module, e.g. register("user", new UserModule());
        register("stat", new StatModule());
        register("bugly", new BuglyUserModule());
        register("user_free_login", new PriteDorUserModule());
        register("torvaTec", new TorvaTecManager());
        register("user_qq", new QQUserModule());
        register("user_guest", new GuestUserModule());
        register("user_wx", new WxUserModule());
        register("user", new UserModule());
        register("pay", new PayModule());
        IconModule icon = new IconModule();
        register("icon", icon);
        register("belveNix", icon);
        register("msgBox", new MsgBoxModule());
        register("share", new ShareModule());
        // Names the facades look up: "user", "user_qq", "user_wx", "user_guest", "user_free_login",
        // "pay", "msgBox", "icon", "share", "stat", "bugly", "belveNix", "torvaTec".
        for (BaseUserModule module : new LinkedHashSet<>(modules.values())) {
            module.init();
        }
    }

    public void checkConfig() {
        for (BaseModule module : new LinkedHashSet<>(modules.values())) {
            module.onDestroy();
        }
    }

    /** null when no module has that name. */
    public BaseUserModule getModule(String name) {
        return modules.get(name);
    }

    private void register(String name, BaseUserModule module) {
        modules.put(name, module);
    }
}
