// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;

/**
 * Fills a form's model without telling its plugins.
 */
public class TmcViewInputHelper {
    /** Replaces the rows of the entry with one row per map, each map's values by field. */
    public static void batchFillEntity(String entry, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        model.deleteEntryData(entry);
        for (Map<String, Object> row : rows) {
            TableValueSetter setter = new TableValueSetter();
            List<Object> values = new ArrayList<>();
            row.forEach((field, value) -> {
                setter.addField(field);
                values.add(value);
            });
            setter.addRow(values.toArray());
            model.batchCreateNewEntryRow(entry, setter);
        }
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String field, Object value, int row) {
        ((AbstractFormDataModel) model).setValue(field, value, row, false);
        view.updateView(field, row);
    }
}
