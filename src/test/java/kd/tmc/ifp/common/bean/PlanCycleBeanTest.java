package kd.tmc.ifp.common.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.util.DateUtils;

/** The period now being compiled, counted in cycles from the template's first period. */
class PlanCycleBeanTest {
    /** The next period once its editing has opened, else the one before it, never before the first. */
    @Test
    void currentPeriodIsNextOnceOpenedElseTheOneBefore() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.getCurrentDate());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        Date season = c.getTime();
        Date next = DateUtils.getNextMonth(season, 3);
        Date first = DateUtils.getNextMonth(season, -6);
        assertEquals(next, start(first, 100));
        assertEquals(season, start(first, 0));
        assertEquals(next, start(next, 0));
    }

    private static Date start(Date first, int difdays) {
        return PlanCycleBean.getCurrentPeriodFromNextPeriod("season", false, 0, first,
                DateUtils.getNextMonth(first, 3), difdays).getStartDate();
    }
}
