// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * Shows the tracking form of bills.
 */
public class TmcBotpHelper {
    /** Shows "botp_trackdown" with custom param "billIds": entity to its bill ids. */
    public static void showTrackParameter(List<Tuple<String, List<Long>>> bills, IFormView view) {
        Map<String, List<Long>> billIds = new LinkedHashMap<>();
        bills.forEach(t -> billIds.put(t.item1, t.item2));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("botp_trackdown");
        parameter.setCustomParam("billIds", billIds);
        view.showForm(parameter);
    }
}
