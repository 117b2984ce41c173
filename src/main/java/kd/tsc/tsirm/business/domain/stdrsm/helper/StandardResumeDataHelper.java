/*
 * Reads and updates standard resume rows through the shared StdRsmServiceHelper helper. It adds
 * talent pools, sets the tracking time and job status, and runs batch queries by employee or by
 * id. Updates load the row first and skip ids that have no row.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 标准简历数据
 */
public class StandardResumeDataHelper {

    /**
     * 标准简历加入人才池（已在的不重复加入）
     */
    public static void updateStdRsmTalentPool(Map<Long, List<Long>> stdTalentMap) {
        stdTalentMap.forEach((stdRsmId, talentPoolIds) -> {
            DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
            if (stdRsm == null) {
                return;
            }
            DynamicObjectCollection pools = stdRsm.getDynamicObjectCollection("talentpool");
            for (Long talentPoolId : talentPoolIds) {
                // A pool that is already linked is not added again. For example, with existing
                // pools [10] and ids [10, 20], only 20 gets a new row.
                if (pools.stream().noneMatch(pool -> pool.getLong("fbasedataid.id") == talentPoolId)) {
                    pools.addNew().set("fbasedataid", talentPoolId);
                }
            }
            // Each standard resume gets one update, made after all of its pools are added.
            StdRsmServiceHelper.STD_RSM_HELPER.updateOne(stdRsm);
        });
    }

    public static void updateTrackTime(long stdRsmId, Date trackTime, DynamicObject jobStatus) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        if (stdRsm != null) {
            stdRsm.set("tracktime", trackTime);
            stdRsm.set("jobstatus", jobStatus);
            StdRsmServiceHelper.STD_RSM_HELPER.updateOne(stdRsm);
        }
    }

    /**
     * 员工对应的标准简历（当前版本：boid为自身或未设置）
     */
    public static List<Long> batchQueryStdRsmByEmpId(List<Long> employeeIds) {
        // Only current version rows are kept. A row with id 5 and boid 5, or with boid 0, stays,
        // while a history row with id 9 and boid 5 is dropped.
        return Arrays.stream(StdRsmServiceHelper.STD_RSM_HELPER.query("id,boid", new QFilter[]{new QFilter("empid", "in", employeeIds)}))
                .filter(stdRsm -> stdRsm.getLong("boid") == 0L || stdRsm.getLong("boid") == stdRsm.getLong("id"))
                .map(stdRsm -> stdRsm.getLong("id")).collect(Collectors.toList());
    }

    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> stdRsmIds, String selectFields) {
        // selectFields is a comma-separated field list appended after id.
        return StdRsmServiceHelper.STD_RSM_HELPER.query("id," + selectFields, new QFilter[]{new QFilter("id", "in", stdRsmIds)});
    }
}
