/*
 * Holds a single gather control option with its code and display name; getValue returns the code.
 */
package kd.tmc.ifp.common.enums;

/**
 * 汇总控制
 */
public enum GatherControlEnum {
    SUMONLY("sumonly", "仅汇总");

    private final String value;
    private final String name;

    GatherControlEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
