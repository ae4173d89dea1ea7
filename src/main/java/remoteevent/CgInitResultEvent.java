package remoteevent;

import event.GameEvent;

/**
 * Sent to the cloud-game host once the cloud-play SDK has been set up, with the SDK and plugin
 * versions.
 */
public class CgInitResultEvent extends GameEvent {

    private CgInitResultEvent() {
        super("cgInitResult");
    }

    public static class Builder {
        private final CgInitResultEvent event = new CgInitResultEvent();

        public Builder setSdkVersion(String sdkVersion) {
            event.put("sdkVersion", sdkVersion);
            return this;
        }

        public Builder setPluginVersion(String pluginVersion) {
            event.put("pluginVersion", pluginVersion);
            return this;
        }

        public CgInitResultEvent build() {
            return event;
        }
    }
}
