// Stand-in for the host platform's web API plug-in base.
package kd.bos.bill;

public abstract class AbstractBillWebApiPlugin {
}
