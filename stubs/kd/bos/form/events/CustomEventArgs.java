// Stand-in for the host's custom control event.
package kd.bos.form.events;

public class CustomEventArgs {

    private final String key;
    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(String key, String eventName, String eventArgs) {
        this.key = key;
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getKey() {
        return key;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
