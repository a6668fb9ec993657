/*
 * Names the seventeen compile period codes: twelve months, four quarters and the full year.
 * getName maps a code to its display name by linear search.
 */
package kd.tmc.ifp.common.enums;

/**
 * 编制期间（ifp_planedit.thisperiod）：月 M1..M12，季 Q1..Q4，全年 Y
 */
public enum PlanEditPeriodEnum {
    M1("M1", "1月"), M2("M2", "2月"), M3("M3", "3月"), M4("M4", "4月"),
    M5("M5", "5月"), M6("M6", "6月"), M7("M7", "7月"), M8("M8", "8月"),
    M9("M9", "9月"), M10("M10", "10月"), M11("M11", "11月"), M12("M12", "12月"),
    Q1("Q1", "第1季度"), Q2("Q2", "第2季度"), Q3("Q3", "第3季度"), Q4("Q4", "第4季度"),
    Y("Y", "全年");

    private final String value;
    private final String name;

    PlanEditPeriodEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * The display name of a period code; null for an unknown code.
     */
    public static String getName(String value) {
        // The match is exact: Q2 finds its name, while q2, a blank or null all return null.
        for (PlanEditPeriodEnum period : values()) {
            if (period.value.equals(value)) {
                return period.name;
            }
        }
        return null;
    }
}
