// Stand-in for the host's web API plug-in base.
package kd.bos.bill;

public abstract class AbstractBillWebApiPlugin {
}
