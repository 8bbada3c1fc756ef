// Stand-in for the host's NewEntry operation: the host adds a row to the entry.
package kd.bos.form.operate.formop;

public class NewEntry {

    private final String entryKey;

    public NewEntry(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
