// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;

/**
 * Change history of bills: a history record keeps the bill as it stood, Base64 JSON in "billinfo";
 * a record without it holds no bill.
 */
public class BillChangeHistoryHelper {
    public static DynamicObject deserializeBillInfo(DynamicObject history) {
        String json = new String(Base64.getDecoder().decode(history.getString("billinfo")), StandardCharsets.UTF_8);
        JSONObject map = JSON.parseObject(json);
        if (map == null) {
            return null;
        }
        return toObject(DataStore.type(map.getString("_type")), map);
    }

    private static DynamicObject toObject(EntityType type, JSONObject map) {
        DynamicObject obj = new DynamicObject(type);
        for (FieldProp prop : type.getProperties().values()) {
            Object v = map.get(prop.getName());
            if (prop.isCollection()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                for (Object row : v == null ? new JSONArray() : (JSONArray) v) {
                    rows.add(toObject(((EntryProp) prop).getItemType(), (JSONObject) row));
                }
            } else if (v instanceof JSONObject) {
                obj.set(prop.getName(), toObject(DataStore.type(((JSONObject) v).getString("_type")), (JSONObject) v));
            } else if ("date".equals(prop.getType()) && v instanceof Number) {
                obj.set(prop.getName(), new Date(((Number) v).longValue()));
            } else if (v != null) {
                obj.set(prop.getName(), v);
            }
        }
        return obj;
    }
}
