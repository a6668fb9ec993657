/*
 * Lists three ways a dimension value is entered, each with a code and a display name; only the
 * code is exposed.
 */
package kd.tmc.ifp.common.enums;

/**
 * 字段类型：维度值的录入方式
 */
public enum FieldTypeEnum {
    BASEDATAFIELD("BasedataField", "基础资料"),
    COMBOFIELD("ComboField", "下拉列表"),
    TEXTFIELD("TextField", "文本");

    private final String value;
    private final String name;

    FieldTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; null gives false.
     */
    public static boolean isComboField(String value) {
        return COMBOFIELD.value.equals(value);
    }
}
