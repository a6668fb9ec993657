// Stand-in for the host platform, written for this project.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;

/**
 * Reads runtime metadata: a form's, which names its entity, or an entity's with its items.
 */
public class MetadataDao {
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(id);
        if (type == null) {
            return null;
        }
        if (category == MetaCategory.Form) {
            return new FormMetadata(id);
        }
        List<Entity<?, ?>> entitys = new ArrayList<>();
        for (EntityType entityType : type.getAllEntities().values()) {
            List<EntityItem<?>> items = new ArrayList<>();
            entityType.getFields().values().forEach(p -> items.add(item(p)));
            entitys.add(new Entity<>(entityType.getName(), items));
        }
        return new EntityMetadata(entitys);
    }

    private static EntityItem<?> item(FieldProp prop) {
        LocaleString name = new LocaleString(prop.getCaption());
        switch (prop.getType()) {
            case "basedata":
            case "mulbasedata":
                return new BasedataField(prop.getName(), name, prop.getRefEntity());
            case "combo":
            case "mulcombo":
                List<ComboItem> comboItems = new ArrayList<>();
                prop.getItems().forEach((v, c) -> comboItems.add(new ComboItem(v, new LocaleString(c))));
                return new ComboField(prop.getName(), name, comboItems);
            case "checkbox":
                return new CheckBoxField(prop.getName(), name);
            case "text":
                return new TextField(prop.getName(), name);
            // Any other field type becomes a plain EntityItem here, while the platform's metadata
            // uses its own field class for each kind, such as date or decimal fields.
            default:
                return new EntityItem<>(prop.getName(), name);
        }
    }
}
