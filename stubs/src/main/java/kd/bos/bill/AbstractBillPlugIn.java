// Stand-in for the host platform, written for this project.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The base of bill form plugins.
 */
public class AbstractBillPlugIn extends AbstractFormPlugin {
}
