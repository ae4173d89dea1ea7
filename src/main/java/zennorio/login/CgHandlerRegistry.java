/*
 * Maps a login mode number to its CgHandler through a table built once in a static block: 1 gives
 * the login handler, 5 the Yyb handler, 6 the cloud handler, and -1, 4 and 7 the default handler.
 */
package zennorio.login;

import android.util.SparseArray;

import handler.CloudHandler;
import handler.DefaultHandler;
import handler.LoginHandler;
import handler.YybHandler;

public class CgHandlerRegistry {

    private static final SparseArray HANDLERS = new SparseArray() ;
    static {
        HANDLERS.put(-1, new DefaultHandler());
        HANDLERS.put(1, new LoginHandler());
        HANDLERS.put(4, new DefaultHandler());
        HANDLERS.put(5, new YybHandler());
        HANDLERS.put(6, new CloudHandler());

        HANDLERS.put(7, new DefaultHandler());


    }

    /**
     * A mode missing from the table falls back to the -1 entry, e.g. mode 3 returns the
     * DefaultHandler. The same handler instances are returned on every call.
     */
    public static CgHandler getHandler(int loginMode) {
        CgHandler handler = (CgHandler) HANDLERS.get(loginMode);
        if (handler == null) {
            return (CgHandler) HANDLERS.get(-1);
        }
        return handler;
    }
}
