package app.stat;

/**
 * Error codes put into stat events by the client itself.
 */
public class StatCodes {

    public enum ErrorCode {
        MSGBOX_RESPONSE_NULL(100105),
        ICON_CONFIG_RESPONSE_NULL(100106);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The code as text, so String.valueOf(constant) reports the code, not the name.
         */
        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }
}
