// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.enums;

/**
 * 基础资料使用状态
 */
public enum BaseEnableEnum {
    ENABLE("1", "可用"),
    DISABLE("0", "禁用");

    private final String value;
    private final String name;

    BaseEnableEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
