/*
 * Gives shared access to standard resume rows. It holds the single helper on the tsirm_stdrsm
 * entity that the other standard resume classes use, loads rows by id and stamps the modify time.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历：每个版本一行，boid为简历（当前版本行）的id
 */
public class StdRsmServiceHelper {

    public static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    public static DynamicObject getStdRsmDy(long id) {
        return STD_RSM_HELPER.loadSingle(id);
    }

    public static void updateStdRsmModifyTime(Long stdRsmId) {
        DynamicObject stdRsm = STD_RSM_HELPER.loadSingle(stdRsmId);
        // An unknown id changes nothing.
        if (stdRsm != null) {
            stdRsm.set("modifytime", new Date());
            STD_RSM_HELPER.updateOne(stdRsm);
        }
    }
}
