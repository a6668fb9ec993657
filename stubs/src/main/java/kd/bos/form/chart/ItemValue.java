// Stand-in for the host platform, written for this project.
package kd.bos.form.chart;

/**
 * A named value of a chart series.
 */
public class ItemValue {
    private final String name;
    private final Object value;

    public ItemValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
