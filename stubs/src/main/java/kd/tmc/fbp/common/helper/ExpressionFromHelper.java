// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;

/**
 * The fields an expression on an entity can use, by key with their captions; entry fields are
 * keyed "entry.field" and come back only with includeEntry. Keys in excludes are left out.
 * Reference properties ("org.name") are not offered: includeRef is not read.
 */
public class ExpressionFromHelper {
    public static Map<String, LocaleString> getFieldColumn(String entity, boolean includeEntry, boolean includeRef, String[] excludes) {
        Map<String, LocaleString> columns = new LinkedHashMap<>();
        List<String> excluded = Arrays.asList(excludes);
        for (EntityType type : EntityMetadataCache.getDataEntityType(entity).getAllEntities().values()) {
            if (type.getParent() != null && !includeEntry) {
                continue;
            }
            String prefix = type.getParent() == null ? "" : type.getName() + ".";
            type.getFields().values().stream().filter(p -> p.getCaption() != null && !excluded.contains(prefix + p.getName()))
                    .forEach(p -> columns.put(prefix + p.getName(), new LocaleString(p.getCaption())));
        }
        return columns;
    }
}
