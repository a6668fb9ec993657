// Stand-in for the host platform, written for this project.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * The rows selected in a list.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;
}
