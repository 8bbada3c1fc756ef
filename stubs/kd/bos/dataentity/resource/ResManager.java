// Stand-in for the host's resource strings: returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resId, String resource, Object... args) {
        return text;
    }
}
