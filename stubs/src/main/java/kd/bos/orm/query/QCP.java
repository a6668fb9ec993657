// Stand-in for the host platform, written for this project.
package kd.bos.orm.query;

/**
 * Compare types of filters.
 */
public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
}
