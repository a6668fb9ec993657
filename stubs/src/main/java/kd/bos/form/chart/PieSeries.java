// Stand-in for the host platform, written for this project.
package kd.bos.form.chart;

import java.util.HashMap;
import java.util.Map;

/**
 * A series of a pie chart: its radii, display properties and data.
 */
public class PieSeries {
    private final String name;
    private final Map<String, Object> props = new HashMap<>();
    private ItemValue[] data = new ItemValue[0];

    public PieSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRadius(String inner, String outer) {
        props.put("radius", new String[]{inner, outer});
    }

    public void setPropValue(String prop, Object value) {
        props.put(prop, value);
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public ItemValue[] getData() {
        return data;
    }

    public void setData(ItemValue[] data) {
        this.data = data;
    }
}
