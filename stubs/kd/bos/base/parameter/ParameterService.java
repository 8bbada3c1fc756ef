// Stand-in for the host's parameters: the new portal is on when the setting bos.portal.new is true.
package kd.bos.base.parameter;

public class ParameterService {

    public static boolean isSupportNewPortal() {
        return Boolean.getBoolean("bos.portal.new");
    }
}
