/*
 * Lists four compile states, each with a code and a display name; only the code is exposed.
 */
package kd.tmc.ifp.common.enums;

/**
 * 计划编制业务状态
 */
public enum EditStatusEnum {
    EDITING("editing", "编制中"),
    SUMING("suming", "汇总中"),
    NOPLAN("noplan", "零申报"),
    EFFECT("effect", "已生效");

    private final String value;
    private final String name;

    EditStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unknown code gives false.
     */
    public static boolean isNoplan(String value) {
        return NOPLAN.value.equals(value);
    }
}
