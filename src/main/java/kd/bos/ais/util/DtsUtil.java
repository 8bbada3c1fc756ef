/*
 * Reads ais.dts.enable with Boolean.getBoolean, which is true only for the text true, ignoring
 * case.
 */
package kd.bos.ais.util;

public class DtsUtil {

    private static final String PROP_DTS_ENABLE = "ais.dts.enable";

    /**
     * DTS（数据同步）是否启用
     */
    public static boolean isEnable() {
        return Boolean.getBoolean(PROP_DTS_ENABLE);
    }
}
