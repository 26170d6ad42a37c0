package selection;

/**
 * The entry chosen in a list dialog.
 */
public class ListSelection {
    private final String selectionName;

    public ListSelection(String selectionName) {
        this.selectionName = selectionName;
    }

    public String getSelectionName() {
        return selectionName;
    }
}
