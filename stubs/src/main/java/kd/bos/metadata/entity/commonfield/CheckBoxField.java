// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

/**
 * A checkbox field.
 */
public class CheckBoxField extends EntityItem<Object> {
    public CheckBoxField(String key, LocaleString name) {
        super(key, name);
    }
}
