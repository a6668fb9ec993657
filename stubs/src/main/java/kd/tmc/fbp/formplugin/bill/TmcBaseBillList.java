// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

/**
 * The base of bill list plugins: gives the pks of the rows selected in the list.
 */
public class TmcBaseBillList extends AbstractFormPlugin {

    /** The pk of the first selected row, or null when no row is selected. */
    public Object getSelectedId() {
        ListSelectedRowCollection rows = ((ListView) getView()).getSelectedRows();
        return rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue();
    }

    /** The pks of all selected rows, as Long. */
    public List<Long> getSelectedIdList() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : ((ListView) getView()).getSelectedRows()) {
            Object pk = row.getPrimaryKeyValue();
            if (pk != null) {
                ids.add(pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString()));
            }
        }
        return ids;
    }
}
