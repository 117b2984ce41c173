/*
 * Decides whether an interview arrangement may still be changed. Each check returns a result whose
 * flag is true when the change is allowed. The arrangement-level checks look at the stored status,
 * the end times of the scheduled groups and any submitted evaluation. The candidate check gives
 * one result per interview task, with a localized reason when that result fails.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试安排可否修改的校验：面试状态 A 未面试、B 面试中、C 已完成、D 已取消
 */
public class IntvCheckHelper {

    private static final HRBaseServiceHelper ARG_INTV_HELPER = new HRBaseServiceHelper("tsirm_argintv");

    /**
     * 面试已完成或已取消则不通过
     */
    public static IntvCheckResultEntity checkIntvState(long argIntvId) {
        DynamicObject argIntv = ARG_INTV_HELPER.loadSingle(argIntvId);
        // A missing arrangement yields a null status, which passes, because only "C" and "D"
        // block.
        String status = argIntv == null ? null : argIntv.getString("interviewstatus");
        return new IntvCheckResultEntity(!"C".equals(status) && !"D".equals(status), null);
    }

    /**
     * 每个已安排的候选人：面试状态须为未面试
     */
    public static List<IntvCheckResultEntity> checkIntvCandateState(DynamicObject argIntv) {
        DynamicObject[] tasks = new HRBaseServiceHelper("tsirm_intvtask").query("id,appfile,intvstatus",
                new QFilter[]{new QFilter("argintv", "=", argIntv.getLong("id"))});
        List<IntvCheckResultEntity> results = new ArrayList<>(tasks.length);
        for (DynamicObject task : tasks) {
            // Only "A" passes; the failure message names the candidate through the task's
            // application file.
            boolean notStarted = "A".equals(task.getString("intvstatus"));
            results.add(new IntvCheckResultEntity(notStarted, notStarted ? null : ResManager.loadKDString(
                    "候选人“{0}”已开始面试，不可修改面试。", "IntvCheckHelper_0", "tsc-tsirm-business", task.getString("appfile.name"))));
        }
        return results;
    }

    /**
     * 已保存的面试安排各组面试都已结束则不通过
     */
    public static IntvCheckResultEntity checkIntvStartTime(long argIntvId) {
        DynamicObject argIntv = ARG_INTV_HELPER.loadSingle(argIntvId);
        // With no stored arrangement, or no rounds, nothing can have ended, so the check passes.
        if (argIntv == null || argIntv.getDynamicObjectCollection("tsirm_intvroundentry").isEmpty()) {
            return new IntvCheckResultEntity(true, null);
        }
        Date now = new Date();
        // Only the first round's groups are examined. A group without a date counts as not ended,
        // so any undated group makes the check pass. A first round with no groups makes allMatch
        // true, so that check fails.
        boolean allEnded = argIntv.getDynamicObjectCollection("tsirm_intvroundentry").get(0)
                .getDynamicObjectCollection("tsirm_intvgroupentry").stream()
                .allMatch(group -> group.getDate("intvdate") != null
                        && IntvDateUtil.getIntvDateTime(group.getDate("intvdate"), group.getLong("intvendtime")).before(now));
        return new IntvCheckResultEntity(!allEnded, null);
    }

    /**
     * 已有提交的面试评价则不通过
     */
    public static IntvCheckResultEntity checkIntvevlState(long argIntvId) {
        // Any submitted ("B") evaluation under the arrangement fails the check; evaluations that
        // are only saved do not.
        boolean evaluated = new HRBaseServiceHelper("tsirm_intvevl").isExists(new QFilter[]{
                new QFilter("argintv", "=", argIntvId), new QFilter("evlstatus", "=", "B")});
        return new IntvCheckResultEntity(!evaluated, null);
    }
}
