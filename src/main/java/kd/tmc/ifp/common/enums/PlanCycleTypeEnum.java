/*
 * Lists the year, quarter and month cycles and how many months each one spans. The period
 * arithmetic multiplies that count to step from one cycle start to the next.
 */
package kd.tmc.ifp.common.enums;

/**
 * 计划周期：年、季、月；months 是一个周期的月数
 */
public enum PlanCycleTypeEnum {
    YEAR("year", "年", 12),
    SEASON("season", "季", 3),
    MONTH("month", "月", 1);

    private final String value;
    private final String name;
    private final int months;

    PlanCycleTypeEnum(String value, String name, int months) {
        this.value = value;
        this.name = name;
        this.months = months;
    }

    public int getMonths() {
        return months;
    }

    /**
     * The cycle with the given value; null when there is none.
     */
    public static PlanCycleTypeEnum getPlanCycleTypeEnum(String value) {
        // The match is case-sensitive; an unlisted value such as week, or null, falls through to
        // null.
        for (PlanCycleTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
