/*
 * Static helpers for plan compiling: they find a compile plan's sum plan, build a whole-day date
 * filter, build an org tree from entry rows and work out a template's first period.
 * getPeriodDateRange moves dates with addDays and DateUtils.getNextMonth, and getDateQfilter
 * parses its inputs with parseDay. None of the methods keeps state.
 */
package kd.tmc.ifp.common.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.enums.PlanCycleTypeEnum;

/**
 * 计划编制公共方法
 */
public class PlanEditCommonHelper {
    /** 金额列组数上限，即一个计划至多覆盖的周期数 */
    public static final int MAX_CYCLES = 13;

    /**
     * 计划编制对应的汇总计划：上级组织（company = parentorg）同一计划模板、同一本期结束日的
     * ifp_plansum（只查 id）；没有时返回 null
     */
    public static DynamicObject getSumPlanByPlanEdit(DynamicObject planEdit) {
        if (planEdit == null) {
            return null;
        }
        DynamicObject parentOrg = planEdit.getDynamicObject("parentorg");
        DynamicObject planTpl = planEdit.getDynamicObject("plantpl");
        Date thisEndDate = planEdit.getDate("thisenddate");
        if (EmptyUtil.isAnyoneEmpty(parentOrg, planTpl, thisEndDate)) {
            return null;
        }
        // The match is on the parent org, not on the plan's own company, and the end date must be
        // equal with its time part included.
        QFilter filter = new QFilter("company", "=", parentOrg.getPkValue());
        filter.and("plantpl", "=", planTpl.getPkValue());
        filter.and("thisenddate", "=", thisEndDate);
        return QueryServiceHelper.queryOne("ifp_plansum", "id", filter.toArray());
    }

    /**
     * 日期过滤：一个日期（yyyy-MM-dd）为当天，两个日期为第一天零点到第二天结束；无可用日期时返回 null
     */
    public static QFilter getDateQfilter(String field, List<Object> values) {
        // More than two values are refused rather than cut to two; a single value serves as both
        // ends.
        if (EmptyUtil.isEmpty(values) || values.size() > 2) {
            return null;
        }
        Date first = parseDay(values.get(0));
        Date last = parseDay(values.get(values.size() - 1));
        if (first == null || last == null) {
            return null;
        }
        // true and false give the start of the first day and the end of the last, so a late time
        // on the last day still matches.
        return new QFilter(field, ">=", DateUtils.getDataFormat(first, true))
                .and(field, "<=", DateUtils.getDataFormat(last, false));
    }

    /**
     * 组织树：按分录行的 id/pid 建树，节点 id 为行 id，数据为行的组织 id（Long）；
     * 根为 pid 不对应任何行的那一行。无行时返回 null
     */
    public static TreeNode getOrgTree(DynamicObjectCollection treeentry) {
        if (EmptyUtil.isEmpty(treeentry)) {
            return null;
        }
        // All nodes are built before any of them is linked, so a child row listed before its
        // parent still finds it.
        Map<String, TreeNode> nodes = new HashMap<>();
        for (DynamicObject row : treeentry) {
            String id = row.getString("id");
            TreeNode node = new TreeNode(row.getString("pid"), id, id);
            node.setData(row.getLong("eorg.id"));
            nodes.put(id, node);
        }
        TreeNode root = null;
        for (DynamicObject row : treeentry) {
            TreeNode node = nodes.get(row.getString("id"));
            TreeNode parent = nodes.get(row.getString("pid"));
            // Only the first row whose pid matches no row, or matches itself, becomes the root;
            // any later such row stays unattached and cannot be reached from it.
            if (parent != null && parent != node) {
                parent.addChild(node);
            } else if (root == null) {
                root = node;
            }
        }
        return root;
    }

    /**
     * 首期起止日期。item1：首个满足 开始日 - diffDays >= 生效日 的周期开始日（提前 diffDays 天开放编制）；
     * item2：从 item1 起 extraCycles + 1 个周期（至多 13）的最后一天；item3：item1 - diffDays。
     * 生效日为空或周期未知时返回 null。
     * 例：生效日 2026-01-20，按月，不滚动，提前 5 天 → 2026-02-01、2026-02-28、2026-01-27。
     */
    public static ThreeTuple<Date, Date, Date> getPeriodDateRange(Date effectDate, String planCycle, int extraCycles, int diffDays) {
        PlanCycleTypeEnum type = PlanCycleTypeEnum.getPlanCycleTypeEnum(planCycle);
        if (effectDate == null || type == null) {
            return null;
        }
        int months = type.getMonths();
        Date effect = DateUtils.getDataFormat(effectDate, true);
        // the cycle start on or before the effect date
        Calendar cal = Calendar.getInstance();
        cal.setTime(effect);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Aligns to the cycle's first month; for example, quarterly, August (month index 7)
        // becomes 7 / 3 * 3 = 6, July.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / months * months);
        Date start = cal.getTime();
        // The two loops leave start at the earliest cycle start whose opening day, start minus
        // diffDays, is not before the effect date. Stepping back only happens with a negative
        // diffDays, since otherwise the previous cycle already opens earlier.
        while (!addDays(DateUtils.getNextMonth(start, -months), -diffDays).before(effect)) {
            start = DateUtils.getNextMonth(start, -months);
        }
        // For example, quarterly, effect date 20 January, 5 days: 1 January opens on 27 December,
        // which is too early, so start moves to 1 April, which opens on 27 March.
        while (addDays(start, -diffDays).before(effect)) {
            start = DateUtils.getNextMonth(start, months);
        }
        int cycles = Math.max(1, Math.min(MAX_CYCLES, extraCycles + 1));
        // With extraCycles 1 the range is two quarters, ending the day before 1 October, that is
        // 30 September.
        Date end = addDays(DateUtils.getNextMonth(start, cycles * months), -1);
        return new ThreeTuple<>(start, end, addDays(start, -diffDays));
    }

    private static Date parseDay(Object value) {
        if (EmptyUtil.isEmpty(value)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects a month 13 instead of rolling it into the next year.
        format.setLenient(false);
        try {
            return format.parse(value.toString().trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** 日期加减天数 */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }
}
