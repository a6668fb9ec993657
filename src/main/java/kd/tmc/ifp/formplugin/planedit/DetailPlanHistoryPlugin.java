/*
 * Shows a plan edit bill's change history as a grid of versions, one row per history record. For
 * each record, dealVsEntryInfo deserializes the stored bill snapshot and fills the row's columns
 * in map order, taking each value from either the history record or the snapshot. The remaining
 * overrides give the inherited version-tab logic its setup: the tab and entry names, the columns
 * to show, the clickable version and apply-number fields, the buttons to hide and the title.
 * getBizBillInfo supplies the current bill as Base64, and getApplyBillEntity looks up the apply
 * entity through the history record.
 */
package kd.tmc.ifp.formplugin.planedit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.common.billversion.AbstractBillVersionTabEdit;

public class DetailPlanHistoryPlugin extends AbstractBillVersionTabEdit {

    @Override
    protected void dealVsEntryInfo(DynamicObject[] historys, TableValueSetter vs, LinkedHashMap<String, String> maps){
        for(DynamicObject history : historys){
            // Holds one grid row; 16 is only the starting capacity, since the row grows to one
            // cell per map entry.
            List<Object> addRow = new ArrayList<>(16);
            // The snapshot is the bill as it stood when this history record was written, so each
            // row shows that version's values.
            DynamicObject applyBill = BillChangeHistoryHelper.deserializeBillInfo(history);
            // Each entry pairs a source property name (key) with a grid column name (value); the
            // LinkedHashMap's insertion order makes the cells line up with the columns.
            for(Map.Entry<String, String> map : maps.entrySet()){
                String key = map.getKey();
                String value = map.getValue();
                try{
                    // The two date columns are read from the snapshot by fixed property names, not
                    // by the entry's key.
                    if("a_startdate".equals(value)){
                        addRow.add(applyBill.get("startdate"));
                    } else if("a_enddate".equals(value)){
                        addRow.add(applyBill.get("enddate"));
                    } else {
                        // Columns listed in the inherited hisHeadFields come from the history
                        // record itself; every other column comes from the deserialized bill.
                        addRow.add(hisHeadFields.contains(value) ? history.get(key) : applyBill.get(key));
                    }
                } catch(Exception e){
                    // An unreadable value leaves its cell empty, so later cells stay in their columns.
                    addRow.add(null);
                }
            }
            // Adds exactly one row per history record, in the order of the historys array.
            vs.addRow(addRow.toArray());
        }
    }

    private void setModifyTabHide(boolean hide){
        this.getView().setVisible(hide, getModifyTabName());
    }

    private String getBillEntityType() {
        return "ifp_planedit";
    }

    @Override
    protected String getApplyBillEntity(){
        // Loads only the applyentity field of the fcs_changehistory record that the form's h_id
        // points to, then returns that reference's id.
        DynamicObject historyObject = TmcDataServiceHelper.loadSingle(getModel().getValue("h_id"), "fcs_changehistory", "applyentity");
        return historyObject.getString("applyentity_id");
    }

    @Override
    protected Map<String, String> getEntryNameAndEntryKey(){
        // Maps the entry name to the field that keys its rows; here entryentity rows are
        // identified by seq.
        Map<String, String> map = new HashMap<>(8);
        map.put("entryentity", "seq");
        return map;
    }

    @Override
    protected String getModifyTabName() {
        return "tabpage_history";
    }

    @Override
    protected String getModifyEntryName() {
        return "history_entry";
    }

    @Override
    protected List<String> getShowFieldProp(){
        // Apply-bill columns carry the a_ prefix; reference fields get .id so the column holds the
        // referenced object's id.
        String prefix = "a_";
        String suffix = ".id";
        List<String> show = new ArrayList<>(30);
        show.add("h_version");
        show.add("h_id");
        show.add("h_applyid");
        show.add(prefix + "company" + suffix);
        show.add(prefix + "bizdate");
        show.add(prefix + "plantpl" + suffix);
        show.add(prefix + "currency" + suffix);
        show.add(prefix + "startdate");
        show.add(prefix + "enddate");
        show.add(prefix + "creator" + suffix);
        show.add(prefix + "modifier" + suffix);
        show.add(prefix + "modifytime");
        show.add("h_reason");
        // The clickable apply-number column is added last, so it appears after the reason column.
        show.add(getClickApplyNo());
        return show;
    }

    @Override
    protected String getClickVersion(){
        return "h_version";
    }

    @Override
    protected String getClickApplyNo(){
        return "h_applybillno";
    }

    @Override
    protected List<String> getHiddenButton(){
        // These toolbar items are hidden because the history view is read-only.
        return Arrays.asList(new String[]{"bar_save", "bar_submit", "bar_print", "bar_del", "advconbaritemap",
                "advconbaritemap1"});
    }

    @Override
    protected LocaleString getFormTitle(){
        // Title text is loaded from the resource bundle under key DetailPlanHistoryPlugin_0, with
        // the inline text as fallback.
        return new LocaleString(ResManager.loadKDString("计划编制单历史版本明细", "DetailPlanHistoryPlugin_0", "tmc-ifp-formplugin", new Object[0]));
    }

    @Override
    protected String getBizBillInfo(){
        // Loads the full current ifp_planedit bill by the form's id and serializes the whole
        // object to a Base64 string for the inherited version logic.
        Object id = getModel().getValue("id");
        DynamicObject planEdit = BusinessDataServiceHelper.loadSingle(id, "ifp_planedit");
        return SerializationUtils.serializeToBase64(planEdit);
    }
}
