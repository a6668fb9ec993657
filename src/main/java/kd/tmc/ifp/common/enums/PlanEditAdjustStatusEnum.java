/*
 * Lists three adjustment states of a plan, each with a code and a display name; only the code is
 * exposed.
 */
package kd.tmc.ifp.common.enums;

/**
 * 计划编制调整状态
 */
public enum PlanEditAdjustStatusEnum {
    NOADJUST("noadjust", "未调整"),
    INGADJUST("ingadjust", "调整中"),
    YETADJUST("yetadjust", "已调整");

    private final String value;
    private final String name;

    PlanEditAdjustStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
