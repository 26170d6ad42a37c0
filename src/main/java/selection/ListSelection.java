package selection;

/**
 * The entry chosen in a list dialog.
 */
public class ListSelection {
    private final String selectionName;
    private final String selectionValue;

    public ListSelection(String selectionName, String selectionValue) {
        this.selectionName = selectionName;
        this.selectionValue = selectionValue;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public String getSelectionValue() {
        return selectionValue;
    }
}
