/*
 * Recomputes a standard resume's summary fields after an experience row is saved or deleted.
 * Education rows give the highest education and work rows give the work years. The experience is
 * mapped to its standard resume and then to the resume named by that row's boid. That resume's
 * stored rows are reread and merged with the changed row, and the result is written back.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 履历计算：教育经历得出最高学历（结束日期最晚的一条），工作经历得出工作年限；结果写在标准简历上
 */
public class ExperienceCalculate {

    static final String EDU_EXP = "tsirm_stdeduexp";

    /**
     * Milliseconds in one day, used to turn a time span into whole days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final String entityName;

    ExperienceCalculate(String entityName) {
        this.entityName = entityName;
    }

    public void calculationSaveBiz(DynamicObject experience) {
        calculate(experience, false);
    }

    public void calculationDelBiz(DynamicObject experience) {
        calculate(experience, true);
    }

    private void calculate(DynamicObject experience, boolean isDelete) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(experience.getLong("stdrsm"));
        // Experience rows whose standard resume no longer exists are ignored.
        if (stdRsm == null) {
            return;
        }
        DynamicObject rsm = StdRsmServiceHelper.getStdRsmDy(stdRsm.getLong("boid"));
        // The changed row is excluded from the query so that its stored state never counts. On
        // save its in-memory state is added back; on delete it is left out.
        List<DynamicObject> rows = Arrays.stream(new HRBaseServiceHelper(entityName).query("", new QFilter[]{
                        new QFilter("stdrsm", "=", rsm.getLong("id")), new QFilter("id", "!=", experience.getLong("id"))}))
                .collect(Collectors.toList());
        if (!isDelete) {
            rows.add(experience);
        }
        if (EDU_EXP.equals(entityName)) {
            // Rows without an end date are skipped, and the education of the row with the latest
            // end date wins. With no dated rows the field is set to null.
            rsm.set("higheducation", rows.stream().filter(row -> row.getDate("endingdate") != null)
                    .max(Comparator.comparing(row -> row.getDate("endingdate"))).map(row -> row.get("education")).orElse(null));
        } else {
            long days = rows.stream().filter(row -> row.getDate("startdate") != null).mapToLong(row -> {
                // A row without an end date counts up to the current time, and the integer
                // division below drops any partial day.
                Date end = row.getDate("endingdate") == null ? new Date() : row.getDate("endingdate");
                return (end.getTime() - row.getDate("startdate").getTime()) / DAY_MILLIS;
            }).sum();
            // Days are divided by 365 to one decimal, rounded half up. For example, rows of 365
            // and 182 days give 547 days, or 1.4986 years, stored as 1.5.
            rsm.set("workyears", BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 1, RoundingMode.HALF_UP));
        }
        StdRsmServiceHelper.STD_RSM_HELPER.updateOne(rsm);
    }
}
