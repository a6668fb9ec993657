// Stand-in for the host platform, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.HyperLinkClickListener;

/**
 * The grid of an entry: column properties, selected rows and hyperlink listeners.
 */
public class EntryGrid extends Control {
    private final Map<String, Object> columnProperties = new HashMap<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    /** Sets a property of a column, such as its "header". */
    public void setColumnProperty(String key, String prop, Object value) {
        columnProperties.put(key + "." + prop, value);
    }

    public Object getColumnProperty(String key, String prop) {
        return columnProperties.get(key + "." + prop);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperLinkListeners() {
        return hyperLinkListeners;
    }
}
