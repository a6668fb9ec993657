// Stand-in for the host platform, written for this project.
package kd.bos.bill;

/**
 * How a form is opened: to add new data, to edit, or to view.
 */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
