// Stand-in for the host platform, written for this project.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

/**
 * A combo field's edit, with the items it offers.
 */
public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
