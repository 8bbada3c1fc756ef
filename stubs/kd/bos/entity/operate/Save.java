// Stand-in for the host's Save operation: the host stores the form's record.
package kd.bos.entity.operate;

public class Save {
}
