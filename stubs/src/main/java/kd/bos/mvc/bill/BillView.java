// Stand-in for the host platform, written for this project.
package kd.bos.mvc.bill;

import kd.bos.mvc.FormView;

/**
 * A bill form's view.
 */
public class BillView extends FormView {
}
