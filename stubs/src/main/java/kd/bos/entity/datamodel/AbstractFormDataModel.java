// Stand-in for the host platform, written for this project.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;

/**
 * The form model built from the form's metadata. setValue converts by field type and tells the
 * listener of the change, except between beginInit and endInit or when set without event.
 */
public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Map<String, FieldProp> fields = new LinkedHashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final ModelListener listener;
    private DynamicObject data;
    private boolean init;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type, ModelListener listener) {
        this.type = type;
        this.listener = listener;
        this.data = new DynamicObject(type);
        for (EntityType entity : type.getAllEntities().values()) {
            entity.getProperties().forEach(fields::putIfAbsent);
        }
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        this.currentRows.clear();
        this.dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The property of a field or entry key; null when the form has none. */
    public FieldProp getProperty(String key) {
        return fields.get(key);
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    private boolean isHeader(FieldProp prop) {
        return prop.getParent() == type;
    }

    @Override
    public Object getValue(String key) {
        FieldProp prop = fields.get(key);
        if (prop == null || isHeader(prop)) {
            return data.get(key);
        }
        return getValue(key, getEntryCurrentRowIndex(prop.getParent().getName()));
    }

    @Override
    public Object getValue(String key, int row) {
        FieldProp prop = fields.get(key);
        if (prop == null || isHeader(prop)) {
            return getValue(key);
        }
        DynamicObject rowData = getEntryRowEntity(prop.getParent().getName(), row);
        return rowData == null ? null : rowData.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        FieldProp prop = fields.get(key);
        setValue(key, value, prop == null || isHeader(prop) ? -1 : getEntryCurrentRowIndex(prop.getParent().getName()), true);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, true);
    }

    /** Sets a header value (row -1) or an entry row's value, telling the listener when fire is set. */
    public void setValue(String key, Object value, int row, boolean fire) {
        FieldProp prop = fields.get(key);
        if (prop == null) {
            throw new IllegalArgumentException("no field " + key + " in " + type.getName());
        }
        DynamicObject target = isHeader(prop) ? data : getEntryRowEntity(prop.getParent().getName(), row);
        if (target == null) {
            return;
        }
        Object oldValue = target.get(key);
        Object newValue = convert(prop, value, target);
        target.set(key, newValue);
        dataChanged = true;
        if (fire && !init) {
            listener.propertyChanged(prop, isHeader(prop) ? 0 : row, oldValue, newValue);
        }
    }

    /** The value as the field's type holds it; a basedata field given a pk loads that record. */
    private Object convert(FieldProp prop, Object value, DynamicObject target) {
        switch (prop.getType()) {
            case "checkbox":
                return DynamicObject.toBoolean(value);
            case "integer":
                return DynamicObject.toBigDecimal(value).intValue();
            case "long":
                return DynamicObject.toBigDecimal(value).longValue();
            case "decimal":
                return value == null ? BigDecimal.ZERO : DynamicObject.toBigDecimal(value);
            case "date":
                return toDate(value);
            case "basedata":
                return value instanceof DynamicObject ? value : DataStore.reference(prop.getRefEntity(), value);
            case "mulbasedata":
                DynamicObjectCollection rows = (DynamicObjectCollection) target.get(prop.getName());
                DynamicObjectCollection result = new DynamicObjectCollection(rows.getRowType(), target);
                if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        Object ref = item instanceof DynamicObject && ((DynamicObject) item).getDynamicObjectType() == rows.getRowType()
                                ? ((DynamicObject) item).get("fbasedataid") : item;
                        result.addNew().set("fbasedataid", ref instanceof DynamicObject ? ref
                                : DataStore.reference(prop.getRefEntity(), ref));
                    }
                }
                return result;
            default:
                return value == null || value instanceof String ? value
                        : value instanceof LocaleString ? value.toString() : String.valueOf(value);
        }
    }

    private static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        EntityType entryType = type.getAllEntities().get(entry);
        if (entryType.getParent() == type) {
            return data.getDynamicObjectCollection(entry);
        }
        DynamicObject parentRow = getEntryRowEntity(entryType.getParent().getName(), getEntryCurrentRowIndex(entryType.getParent().getName()));
        return parentRow == null ? new DynamicObjectCollection(entryType, null) : parentRow.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int createNewEntryRow(String entry) {
        return insertEntryRow(entry, getEntryRowCount(entry), 0L);
    }

    @Override
    public int[] appendEntryRow(String entry, int row, int count) {
        int[] rows = new int[count];
        DynamicObject base = getEntryRowEntity(entry, row);
        for (int i = 0; i < count; i++) {
            rows[i] = insertEntryRow(entry, row + 1 + i, base == null ? 0L : base.get("pid"));
        }
        return rows;
    }

    /** Inserts a new row at the index (for a tree entry under the given parent row id) and tells the listener. */
    public int insertEntryRow(String entry, int index, Object pid) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        DynamicObject row = new DynamicObject(rows.getRowType());
        row.set("id", DataStore.newId());
        if (rows.getRowType().isTree()) {
            row.set("pid", pid);
        }
        rows.add(index, row);
        renumber(rows);
        currentRows.put(entry, index);
        dataChanged = true;
        if (!init) {
            listener.afterAddRow(entry, index);
        }
        return index;
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    public int[] batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int[] created = new int[setter.getRows().size()];
        for (int r = 0; r < created.length; r++) {
            DynamicObject row = rows.addNew();
            row.set("id", DataStore.newId());
            created[r] = rows.size() - 1;
            for (int f = 0; f < setter.getFields().size(); f++) {
                FieldProp prop = rows.getRowType().getProperties().get(setter.getFields().get(f));
                Object value = setter.getRows().get(r)[f];
                row.set(prop.getName(), "entry".equals(prop.getType()) ? value : convert(prop, value, row));
            }
        }
        dataChanged = true;
        return created;
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        currentRows.remove(entry);
    }

    /** Deletes the rows unless the listener refuses; returns whether they were deleted. */
    public boolean deleteEntryRows(String entry, int[] rowIndexs) {
        if (!listener.beforeDeleteRow(entry, rowIndexs)) {
            return false;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int[] sorted = rowIndexs.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        renumber(rows);
        dataChanged = true;
        return true;
    }
}
