// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

/**
 * A combo field, with its items.
 */
public class ComboField extends EntityItem<Object> {
    private final List<ComboItem> items;

    public ComboField(String key, LocaleString name, List<ComboItem> items) {
        super(key, name);
        this.items = items;
    }

    public List<ComboItem> getItems() {
        return items;
    }
}
