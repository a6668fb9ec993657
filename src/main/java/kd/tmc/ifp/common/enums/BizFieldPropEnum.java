/*
 * Lists four field property kinds; getValue returns each short lower-case code, while the display
 * name is stored but not exposed.
 */
package kd.tmc.ifp.common.enums;

/**
 * 业务字段属性类型
 */
public enum BizFieldPropEnum {
    AMT("amt", "金额"),
    DATE("date", "日期"),
    ORG("org", "组织"),
    STATUS("status", "状态");

    private final String value;
    private final String name;

    BizFieldPropEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
