// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

/**
 * A text field.
 */
public class TextField extends EntityItem<Object> {
    public TextField(String key, LocaleString name) {
        super(key, name);
    }
}
