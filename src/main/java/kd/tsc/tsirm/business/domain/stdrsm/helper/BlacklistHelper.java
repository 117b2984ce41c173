/*
 * Tells whether a standard resume is currently blacklisted by reading its datastatus; an id with
 * no row counts as not blacklisted.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 黑名单：标准简历的数据状态为黑名单
 */
public class BlacklistHelper {

    public static boolean isBlacklist(long stdRsmId) {
        DynamicObject stdRsm = new HRBaseServiceHelper("tsirm_stdrsm").queryOne("id,datastatus", stdRsmId);
        return stdRsm != null && ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"));
    }
}
