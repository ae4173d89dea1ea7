package event;

/**
 * Tells the cloud-game host that the game's login callback ran, for any platform.
 */
public class LoginCallbackEvent extends GameEvent {

    private LoginCallbackEvent() {
        super("loginCallback");
    }

    public static class Builder {
        private final LoginCallbackEvent event = new LoginCallbackEvent();

        public Builder setOpenId(String openId) {
            event.put("openId", openId);
            return this;
        }

        public LoginCallbackEvent build() {
            return event;
        }
    }
}
