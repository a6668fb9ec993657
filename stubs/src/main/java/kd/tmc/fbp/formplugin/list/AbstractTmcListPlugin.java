// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.list;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The base of list plugins; the list events come from the host plugin base.
 */
public abstract class AbstractTmcListPlugin extends AbstractFormPlugin {
}
