// Stand-in for the host's custom control: keeps the data last sent to it.
package kd.bos.ext.form.control;

public class CustomControl {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
