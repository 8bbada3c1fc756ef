// Stand-in for the host's query filter: property, compare, value; "=" only.
package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean matches(DynamicObject obj) {
        return "=".equals(cp) && String.valueOf(value).equals(String.valueOf(obj.get(property)));
    }
}
