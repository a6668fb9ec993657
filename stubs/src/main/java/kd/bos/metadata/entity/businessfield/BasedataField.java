// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

/**
 * A basedata field: it points at a base entity.
 */
public class BasedataField extends EntityItem<Object> {
    private final String baseEntityId;

    public BasedataField(String key, LocaleString name, String baseEntityId) {
        super(key, name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
