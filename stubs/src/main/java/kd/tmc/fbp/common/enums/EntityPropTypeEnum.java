// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.enums;

/**
 * 实体属性类型：字段选择器按它筛选候选字段
 */
public enum EntityPropTypeEnum {
    AMOUNT("amount", "金额"),
    DATE("date", "日期");

    private final String value;
    private final String name;

    EntityPropTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
