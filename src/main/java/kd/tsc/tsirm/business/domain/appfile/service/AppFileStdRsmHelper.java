/*
 * Copies a stage and status onto standard resumes as their last stage and status.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘文件同步标准简历
 */
public class AppFileStdRsmHelper {

    /**
     * 标准简历记录候选人最后的环节和状态
     */
    public static void updateStdRsmLastStgAndStat(long stageId, long statusId, List<Long> stdRsmIds) {
        HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        // Every listed resume gets the same pair whatever its current values are, and all of them
        // are written in one update below.
        DynamicObject[] stdRsms = stdRsmHelper.loadDynamicObjectArray(stdRsmIds.toArray());
        for (DynamicObject stdRsm : stdRsms) {
            stdRsm.set("laststage", stageId);
            stdRsm.set("laststatus", statusId);
        }
        stdRsmHelper.update(stdRsms);
    }
}
