// Stand-in for the host platform, written for this project.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ModelListener;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;

/**
 * A form opened by the stand-in host. It builds the model from the form's metadata, creates the
 * registered plugins and fires their events; its user* methods are what a user does, routed as
 * the plugins expect, and it records what the user would see.
 */
public class FormView implements IFormView, ModelListener {
    protected FormShowParameter parameter;
    protected FormView parentView;
    protected MainEntityType type;
    protected AbstractFormDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<FormView> shownViews = new ArrayList<>();
    private final List<FormOperate> operations = new ArrayList<>();
    private final List<String> updated = new ArrayList<>();
    /** Results the server gives for operations the stand-in does not run itself (default success). */
    public final Map<String, OperationResult> operationResults = new HashMap<>();
    private Object returnedData;
    private boolean closed;

    /** Opens a new record of the form. */
    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null, null);
    }

    /** Opens a stored record of a bill form by its pk. */
    public static FormView openBill(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(kd.bos.bill.OperationStatus.EDIT);
        return open(parameter, null, null);
    }

    /** Opens a new record copied from a stored one. */
    public static FormView copyBill(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null, pk);
    }

    public static FormView open(FormShowParameter parameter, FormView parentView, Object copyPk) {
        FormView view = parameter instanceof BillShowParameter ? new kd.bos.mvc.bill.BillView() : new FormView();
        view.parameter = parameter;
        view.parentView = parentView;
        view.type = DataStore.type(parameter.getFormId());
        view.model = new AbstractFormDataModel(view.type, view);
        view.createPlugins("plugins");
        view.start(parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null, copyPk);
        return view;
    }

    protected void createPlugins(String key) {
        for (Object name : type.getMeta().getJSONArray(key) == null ? new ArrayList<>() : type.getMeta().getJSONArray(key)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    private void start(Object pk, Object copyPk) {
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        if (pk != null) {
            model.setDataEntity(DataStore.load(type.getName(), pk));
            fire(p -> p.afterLoadData(e));
        } else if (copyPk != null) {
            DynamicObject copy = DataStore.load(type.getName(), copyPk);
            copy.set("id", 0L);
            model.setDataEntity(copy);
            fire(p -> p.afterCopyData(e));
        } else {
            fire(p -> p.afterCreateNewData(e));
        }
        bind();
    }

    private void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    // ---- IFormView ----

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (!controls.containsKey(key)) {
            Control control = createControl(key);
            if (control == null) {
                return null;
            }
            control.setKey(key);
            controls.put(key, control);
        }
        return (T) controls.get(key);
    }

    /** A control of the kind the metadata gives the key; null for an unknown key. */
    protected Control createControl(String key) {
        FieldProp prop = model == null ? null : model.getProperty(key);
        if (prop != null) {
            switch (prop.getType()) {
                case "text":
                    return new TextEdit();
                case "combo":
                case "mulcombo":
                    return new ComboEdit();
                case "basedata":
                case "mulbasedata":
                    return new BasedataEdit();
                case "entry":
                    return ((EntryProp) prop).getItemType().isTree() ? new TreeEntryGrid() : new EntryGrid();
                default:
                    return new FieldEdit();
            }
        }
        JSONObject controlMetas = type.getMeta().getJSONObject("controls");
        Object meta = controlMetas == null ? null : controlMetas.get(key);
        if (meta == null) {
            return null;
        }
        switch (meta instanceof JSONObject ? ((JSONObject) meta).getString("type") : meta.toString()) {
            case "toolbar":
                return new Toolbar();
            case "label":
                return new Label();
            case "piechart":
                return new PieChart();
            case "billlist":
                return new BillList();
            default:
                return new Control();
        }
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    /**
     * Only records the flag under each key for isVisible to read back, where the platform shows or
     * hides the controls on the client.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
        }
    }

    /**
     * Only appends an empty string to the recorded updates, where the platform sends the form's
     * current values to the client.
     */
    @Override
    public void updateView() {
        updated.add("");
    }

    @Override
    public void updateView(String key) {
        updated.add(key);
    }

    /**
     * Records the key and row joined by '#', such as "qty#2", and nothing reaches a client, unlike
     * the platform, which refreshes that cell.
     */
    @Override
    public void updateView(String key, int row) {
        updated.add(key + "#" + row);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    /**
     * The duration is ignored here, while the platform shows the tip for that many milliseconds.
     */
    @Override
    public void showTipNotification(String message, int millis) {
        notifications.add(message);
    }

    /**
     * Error, success and tip messages all go into one list, so their kind is lost here, while the
     * platform shows each kind in its own style.
     */
    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(message);
    }

    /** Records the form; a form with metadata (not a list) opens as a child of this one. */
    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        if (!(shown instanceof ListShowParameter) && EntityMetadataCache.getDataEntityType(shown.getFormId()) != null) {
            shownViews.add(open(shown, this, null));
        }
    }

    @Override
    public Object invokeOperation(String operateKey) {
        return userOperate(operateKey);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /** Closes the form; the parent's plugin hears it through the close callback. */
    @Override
    public void close() {
        closed = true;
        if (parentView != null) {
            parentView.closeShownForm(parameter, returnedData);
        }
    }

    // ---- ModelListener ----

    @Override
    public void propertyChanged(FieldProp prop, int row, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(row, oldValue, newValue)});
        fire(p -> p.propertyChanged(args));
    }

    @Override
    public void afterAddRow(String entry, int row) {
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(row);
        fire(p -> p.afterAddRow(args));
    }

    @Override
    public boolean beforeDeleteRow(String entry, int[] rows) {
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs((EntryProp) model.getProperty(entry), rows);
        fire(p -> p.beforeDeleteRow(args));
        return !args.isCancel();
    }

    // ---- what a user does ----

    /** Enters a value in a header field, or in the current row of an entry field. */
    public void userSetValue(String key, Object value) {
        model.setValue(key, value);
    }

    public void userSetValue(String key, Object value, int row) {
        focusRow(model.getProperty(key).getParent().getName(), row);
        model.setValue(key, value, row);
    }

    public void focusRow(String entry, int row) {
        model.setEntryCurrentRowIndex(entry, row);
    }

    public void selectRows(String entry, int... rows) {
        ((EntryGrid) getControl(entry)).selectRows(rows);
    }

    /** Posts back a value the user entered; a plugin's cancel keeps the old value. */
    public boolean userPostBack(String key, Object value, int row) {
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(key, value, row);
        fire(p -> p.beforeFieldPostBack(e));
        if (!e.isCancel()) {
            userSetValue(key, value, row);
        }
        return !e.isCancel();
    }

    /** Clicks a control; only its registered click listeners hear it. */
    public void userClick(String key) {
        Control control = getControl(key);
        new ArrayList<ClickListener>(control.getClickListeners()).forEach(l -> l.click(new EventObject(control)));
    }

    /** Clicks the button of a text field. */
    public void userClickButton(String key) {
        TextEdit control = getControl(key);
        new ArrayList<>(control.getButtonClickListeners()).forEach(l -> l.click(new EventObject(control)));
    }

    /** Clicks a toolbar item: beforeItemClick, then itemClick, then the item's own operation. */
    public void userClickItem(String toolbarKey, String itemKey) {
        JSONObject controlMetas = type.getMeta().getJSONObject("controls");
        JSONObject itemMeta = controlMetas == null ? null : controlMetas.getJSONObject(itemKey);
        String operationKey = itemMeta == null || itemMeta.getString("operation") == null ? itemKey : itemMeta.getString("operation");
        Toolbar toolbar = getControl(toolbarKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, operationKey);
        for (ItemClickListener l : new ArrayList<>(toolbar.getItemClickListeners())) {
            l.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent click = new ItemClickEvent(toolbar, operationKey);
        new ArrayList<>(toolbar.getItemClickListeners()).forEach(l -> l.itemClick(click));
        if ("insertentry".equals(operationKey)) {
            String entry = itemMeta.getString("entry");
            int selected = ((EntryGrid) getControl(entry)).getSelectRows()[0];
            model.insertEntryRow(entry, selected + 1, model.getEntryRowEntity(entry, selected).get("id"));
        }
    }

    /** Opens the F7 list of a basedata field; null when a listener cancels it. */
    public ListShowParameter userOpenF7(String key, int row) {
        FieldProp prop = model.getProperty(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId(prop.getRefEntity());
        list.setMultiSelect("mulbasedata".equals(prop.getType()) || prop.getParent() != type); // an entry field fills a row per pick
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(prop, list, row);
        for (BeforeF7SelectListener l : new ArrayList<>(((BasedataEdit) getControl(key)).getBeforeF7SelectListeners())) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        shownForms.add(list);
        return list;
    }

    /** Closes a form this one showed, with the data it returns, through its close callback. */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    /** Runs an operation: beforeDoOperation (cancel honoured), the operation, afterDoOperation. */
    public OperationResult userOperate(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        operations.add(operate);
        OperationResult result = execute(operateKey);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** save stores the record, refresh reloads it and binds again; others give the set or a successful result. */
    protected OperationResult execute(String operateKey) {
        // Stores the record without the required-field checks the platform's save runs, so a
        // FieldEdit marked mustInput never stops a save here.
        if ("save".equals(operateKey)) {
            DataStore.save(model.getDataEntity());
            model.setDataChanged(false);
        } else if ("refresh".equals(operateKey)) {
            model.setDataEntity(DataStore.load(type.getName(), model.getDataEntity().getPkValue()));
            bind();
        }
        return operationResults.getOrDefault(operateKey, new OperationResult(true, null));
    }

    /** Clicks a hyperlink cell of an entry grid. */
    public void userHyperLink(String fieldName, int row) {
        EntryGrid grid = getControl(model.getProperty(fieldName).getParent().getName());
        HyperLinkClickEvent e = new HyperLinkClickEvent(fieldName, row);
        new ArrayList<>(grid.getHyperLinkListeners()).forEach(l -> l.hyperLinkClick(e));
    }

    /** Deletes entry rows, unless a plugin refuses. */
    public boolean userDeleteRows(String entry, int... rows) {
        return model.deleteEntryRows(entry, rows);
    }

    // ---- what the user sees ----

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, Boolean.TRUE);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<FormView> getShownViews() {
        return shownViews;
    }

    public List<FormOperate> getOperations() {
        return operations;
    }

    public List<String> getUpdated() {
        return updated;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The simple class names of the plugins the host created, in order. */
    public List<String> getPluginNames() {
        List<String> names = new ArrayList<>();
        plugins.forEach(p -> names.add(p.getClass().getSimpleName()));
        return names;
    }

    public AbstractFormDataModel getFormModel() {
        return model;
    }
}
