// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An item (field) of an entity's metadata.
 */
public class EntityItem<T> {
    private final String key;
    private final LocaleString name;

    public EntityItem(String key, LocaleString name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }
}
