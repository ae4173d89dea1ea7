/*
 * Builds the loginResult event: each Builder owns one LoginResultEvent made by the private
 * constructor, and every setter puts one named field into it before build hands it out.
 */
package event;

/**
 * Result of a QQ or WX login, for the cloud-game host.
 */
public class LoginResultEvent extends GameEvent {

    private LoginResultEvent() {
        super("loginResult");
    }

    public static class Builder {
        /**
         * Created once per Builder; build returns this same object, so a setter called after build
         * still changes the event already returned.
         */
        private final LoginResultEvent event = new LoginResultEvent();

        public Builder setSuccess(boolean success) {
            event.put("success", success);
            return this;
        }

        public Builder setOpenId(String openId) {
            event.put("openId", openId);
            return this;
        }

        /** "qq" or "wx". */
        public Builder setPlatform(String platform) {
            event.put("platform", platform);
            return this;
        }

        public Builder setFlag(int flag) {
            event.put("flag", flag);
            return this;
        }

        public Builder setMsg(String msg) {
            event.put("msg", msg);
            return this;
        }

        public LoginResultEvent build() {
            return event;
        }
    }
}
