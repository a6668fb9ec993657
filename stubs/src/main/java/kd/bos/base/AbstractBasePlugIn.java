// Stand-in for the host platform, written for this project.
package kd.bos.base;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The base of base-data form plugins; it also hears toolbar items.
 */
public class AbstractBasePlugIn extends AbstractFormPlugin implements ItemClickListener {
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }
}
