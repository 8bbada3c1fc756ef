// Stand-in for the host's entity metadata: name, display name and field captions.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType {

    private final String name;
    private final LocaleString displayName;
    private final Map<String, String> fieldCaptions;

    public MainEntityType(String name, String displayName, Map<String, String> fieldCaptions) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.fieldCaptions = fieldCaptions;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /**
     * Field name to caption, in order.
     */
    public Map<String, String> getFieldCaptions() {
        return fieldCaptions;
    }
}
