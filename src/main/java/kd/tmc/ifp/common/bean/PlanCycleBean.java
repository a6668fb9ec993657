/*
 * Works out which period of a plan template is being compiled now, and captions one amount column
 * group per cycle. getCurrentPeriodFromNextPeriod steps whole cycles from the template's first
 * start date, picks the current period and stores its year, quarter and month in a new bean.
 * genCycleNames reads those values to build the captions. Only the factory method sets the start
 * date.
 */
package kd.tmc.ifp.common.bean;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.ifp.common.helper.PlanEditCommonHelper;
import kd.tmc.ifp.common.enums.PlanCycleTypeEnum;

/**
 * 计划周期：周期类型、是否滚动、滚动期数与首个周期所在的年、季、月
 */
public class PlanCycleBean {
    private final PlanCycleTypeEnum cycleType;
    private final Boolean isroll;
    private final Integer rollnum;
    private final int year;
    private final int season;
    private final int month;
    private Date startDate;

    public PlanCycleBean(PlanCycleTypeEnum cycleType, Boolean isroll, Integer rollnum, int year, int season, int month) {
        this.cycleType = cycleType;
        this.isroll = isroll;
        this.rollnum = rollnum;
        this.year = year;
        this.season = season;
        this.month = month;
    }

    /** 期间开始日期 */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * 金额列组标题："group_1".."group_n"，n 为滚动期数（不滚动为 1，至多 13），
     * 每组一个周期的名称，如 "2026年"、"2026年第2季度"、"2026年5月"；bean 为空时返回空 map
     */
    public static Map<String, String> genCycleNames(PlanCycleBean bean) {
        Map<String, String> names = new LinkedHashMap<>();
        if (bean == null || bean.cycleType == null) {
            return names;
        }
        int n = cycleCount(bean.isroll, bean.rollnum);
        for (int i = 0; i < n; i++) {
            String caption;
            switch (bean.cycleType) {
                case YEAR:
                    caption = (bean.year + i) + "年";
                    break;
                case SEASON:
                    // For example, quarter 4 at i = 1 gives s = 4, which is captioned as quarter 1
                    // of the next year.
                    int s = bean.season - 1 + i;
                    caption = (bean.year + s / 4) + "年第" + (s % 4 + 1) + "季度";
                    break;
                default:
                    // Month is 1..12 here; for example, month 11 at i = 2 gives m = 12, which is
                    // month 1 of the next year.
                    int m = bean.month - 1 + i;
                    caption = (bean.year + m / 12) + "年" + (m % 12 + 1) + "月";
                    break;
            }
            names.put("group_" + (i + 1), caption);
        }
        return names;
    }

    /**
     * 当前编制的期间：从模板首期 startdate 起按一个周期步进，取今天之后的下一期（其开放编制日
     * 开始日 - difdays 已到），否则取它的上一期，但不早于首期。周期未知或无首期时即为首期。
     * 各期按周期从 startdate 推算，enddate 不参与计算。
     */
    public static PlanCycleBean getCurrentPeriodFromNextPeriod(String plancycle, boolean isroll, int rollnum,
                                                               Date startdate, Date enddate, int difdays) {
        PlanCycleTypeEnum type = PlanCycleTypeEnum.getPlanCycleTypeEnum(plancycle);
        Date start = startdate;
        if (type != null && startdate != null) {
            Date first = DateUtils.getDataFormat(startdate, true);
            Date today = DateUtils.getCurrentDate();
            int k = 0;
            // k becomes the number of whole cycles from the first start to the first period that
            // starts after today. For example, monthly from 1 March with today 28 April stops at k
            // = 2, the period of 1 May.
            while (!DateUtils.getNextMonth(first, k * type.getMonths()).after(today)) {
                k++;
            }
            // When the next period's editing has not opened yet, step back one. With difdays 5, 1
            // May opens on 26 April, so 28 April keeps 1 May while 20 April falls back to 1 April;
            // k = 0 keeps the first period.
            if (k > 0 && PlanEditCommonHelper.addDays(DateUtils.getNextMonth(first, k * type.getMonths()), -difdays).after(today)) {
                k--;
            }
            start = DateUtils.getNextMonth(first, k * type.getMonths());
        }
        PlanCycleBean bean = start == null ? new PlanCycleBean(type, isroll, rollnum, 0, 0, 0)
                : new PlanCycleBean(type, isroll, rollnum, DateUtils.getYear(start), DateUtils.getSeason(start), DateUtils.getMonth(start));
        bean.startDate = start;
        return bean;
    }

    /** 周期数：滚动时为滚动期数，否则为 1，限定在 1..13 */
    private static int cycleCount(Boolean isroll, Integer rollnum) {
        int n = Boolean.TRUE.equals(isroll) && rollnum != null ? rollnum : 1;
        return Math.max(1, Math.min(PlanEditCommonHelper.MAX_CYCLES, n));
    }
}
