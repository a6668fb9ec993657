package kd.tmc.ifp.formplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The shared test fixture: a fresh store and user, and records built from field/value pairs.
 */
public final class Fixture {
    private Fixture() {
    }

    /** An empty store, user 1 with every org granted. */
    public static void reset() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        PermissionServiceHelper.setGrantedOrgs(null);
    }

    /** A new record of the entity with the field/value pairs, not yet stored. */
    public static DynamicObject create(String entity, Object... fieldValues) {
        DynamicObject obj = DataStore.newObject(entity);
        put(obj, fieldValues);
        return obj;
    }

    /** Stores a new record of the entity with the field/value pairs (a reference as its record or pk). */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = create(entity, fieldValues);
        DataStore.save(obj);
        return obj;
    }

    /** Adds a row to an entry or mulbasedata field; store the record afterwards. */
    public static DynamicObject row(DynamicObject parent, String entry, Object... fieldValues) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        put(row, fieldValues);
        return row;
    }

    private static void put(DynamicObject obj, Object[] fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    public static Date date(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
