// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;

/**
 * JSON and Base64 serialization through fastjson; a data object goes as a map of its values
 * ("_type" its entity), references as nested maps and rows as lists.
 */
public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String serializeToBase64(Object value) {
        Object data = value instanceof DynamicObject ? toMap((DynamicObject) value) : value;
        return Base64.getEncoder().encodeToString(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("_type", obj.getDynamicObjectType().getName());
        for (FieldProp prop : obj.getDynamicObjectType().getProperties().values()) {
            Object v = obj.get(prop.getName());
            if (v instanceof DynamicObject) {
                v = toMap((DynamicObject) v);
            } else if (v instanceof List) {
                v = ((List<?>) v).stream().map(r -> toMap((DynamicObject) r)).collect(Collectors.toList());
            }
            map.put(prop.getName(), v);
        }
        return map;
    }
}
