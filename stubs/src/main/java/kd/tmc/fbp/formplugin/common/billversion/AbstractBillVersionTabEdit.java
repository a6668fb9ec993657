// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.common.billversion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The base of a bill's version tab: shows the bill's change-history records (fcs_changehistory)
 * in a history entry, one row per version, filled by dealVsEntryInfo. Clicking a row's apply
 * number opens the change application; clicking its version opens the bill as it stood then.
 */
public abstract class AbstractBillVersionTabEdit extends AbstractBasePlugIn {
    private static final String HISTORY_ENTITY = "fcs_changehistory";
    private static final String HISTORY_FIELDS = "id,bill,applyentity,version,applyid,applybillno,reason,billinfo";
    private static final String HIS_PREFIX = "h_";
    private static final String BILL_PREFIX = "a_";

    /** The history entry columns whose values come from the history record itself. */
    protected Collection<String> hisHeadFields = new ArrayList<>();

    private Map<String, String> entryNameAndEntryKey;
    private DynamicObject[] historys = new DynamicObject[0];

    /** Fills the rows of the history entry: one per history record, one value per column of the map. */
    protected abstract void dealVsEntryInfo(DynamicObject[] historys, TableValueSetter vs, LinkedHashMap<String, String> maps);

    /** The entity of the change application of the history row in model field h_id. */
    protected abstract String getApplyBillEntity();

    /** Each entry of the bill with the field that keys its rows. */
    protected abstract Map<String, String> getEntryNameAndEntryKey();

    /** The tab that holds the history entry. */
    protected abstract String getModifyTabName();

    /** The history entry. */
    protected abstract String getModifyEntryName();

    /** The history entry columns: "h_x" shows history property x, "a_x" shows bill property x. */
    protected abstract List<String> getShowFieldProp();

    /** The column whose click opens that version of the bill. */
    protected abstract String getClickVersion();

    /** The column whose click opens the change application. */
    protected abstract String getClickApplyNo();

    /** The toolbar items to hide. */
    protected abstract List<String> getHiddenButton();

    /** The title of the version view. */
    protected abstract LocaleString getFormTitle();

    /** The current bill as Base64. */
    protected abstract String getBizBillInfo();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid grid = getControl(getModifyEntryName());
        if (grid != null) {
            grid.addHyperClickListener(this::historyHyperLinkClick);
        }
    }

    /** Loads the history of the bill into the history entry; without history the tab is hidden. */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        historys = loadHistorys(getModel().getValue("id"));
        if (historys.length == 0) {
            getView().setVisible(Boolean.FALSE, getModifyTabName());
            return;
        }
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        hisHeadFields = new ArrayList<>();
        for (String column : getShowFieldProp()) {
            if (column.startsWith(HIS_PREFIX)) {
                maps.put(column.substring(HIS_PREFIX.length()), column);
                hisHeadFields.add(column);
            } else if (column.startsWith(BILL_PREFIX)) {
                maps.put(column.substring(BILL_PREFIX.length()), column);
            }
        }
        TableValueSetter vs = new TableValueSetter();
        maps.values().forEach(vs::addField);
        dealVsEntryInfo(historys, vs, maps);
        getModel().deleteEntryData(getModifyEntryName());
        ((AbstractFormDataModel) getModel()).batchCreateNewEntryRow(getModifyEntryName(), vs);
        List<String> hidden = getHiddenButton();
        if (hidden != null && !hidden.isEmpty()) {
            getView().setVisible(Boolean.FALSE, hidden.toArray(new String[0]));
        }
        LocaleString title = getFormTitle();
        if (title != null) {
            getPageCache().put("formTitle", title.toString());
        }
        getPageCache().put("bizBillInfo", getBizBillInfo());
        entryNameAndEntryKey = getEntryNameAndEntryKey();
    }

    /** The history records of the bill, by version. */
    private DynamicObject[] loadHistorys(Object billId) {
        if (billId == null || "0".equals(billId.toString())) {
            return new DynamicObject[0];
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(HISTORY_ENTITY, HISTORY_FIELDS,
                new QFilter[]{new QFilter("bill", "=", billId)}, "version");
        List<DynamicObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> compareVersion(a.getString("version"), b.getString("version")));
        return sorted.toArray(new DynamicObject[0]);
    }

    /** Versions compare as numbers when both are numbers, otherwise as text. */
    private static int compareVersion(String a, String b) {
        String x = a == null ? "" : a.trim();
        String y = b == null ? "" : b.trim();
        if (x.matches("\\d+(\\.\\d+)?") && y.matches("\\d+(\\.\\d+)?")) {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        }
        return x.compareTo(y);
    }

    private void historyHyperLinkClick(HyperLinkClickEvent e) {
        String field = e.getFieldName();
        DynamicObject row = getModel().getEntryRowEntity(getModifyEntryName(), e.getRowIndex());
        if (row == null) {
            return;
        }
        if (field.equals(getClickApplyNo())) {
            getModel().setValue("h_id", row.get("h_id"));
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(getApplyBillEntity());
            parameter.setPkId(row.get("h_applyid"));
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(parameter);
        } else if (field.equals(getClickVersion())) {
            DynamicObject history = historyOfRow(row, e.getRowIndex());
            if (history == null) {
                return;
            }
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(getView().getFormShowParameter().getFormId());
            parameter.setCustomParam("billInfo", history.getString("billinfo"));
            parameter.setCustomParam("entryKeys", entryNameAndEntryKey);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(parameter);
        }
    }

    /** The history record of an entry row: by the row's h_id when the entry has it, else by position. */
    private DynamicObject historyOfRow(DynamicObject row, int index) {
        if (row.getDynamicObjectType().getProperties().containsKey("h_id")) {
            String hisId = String.valueOf(row.get("h_id"));
            for (DynamicObject history : historys) {
                if (hisId.equals(String.valueOf(history.get("id")))) {
                    return history;
                }
            }
            return null;
        }
        return index < historys.length ? historys[index] : null;
    }
}
