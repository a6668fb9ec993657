// Stand-in for the host platform, written for this project.
package kd.bos.form;

/**
 * Where a shown form opens.
 */
public enum ShowType {
    MainNewTabPage, Modal
}
