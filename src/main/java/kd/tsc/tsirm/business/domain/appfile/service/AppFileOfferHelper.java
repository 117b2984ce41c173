/*
 * Checks whether a recruitment stage is flagged as the offer stage.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘文件offer
 */
public class AppFileOfferHelper {

    /**
     * 环节是否为发放offer环节
     */
    public static boolean validateInOfferStage(long stageId) {
        DynamicObject stage = new HRBaseServiceHelper("tsrbd_recrustg").queryOne("id,isoffer", stageId);
        // A stage id that matches no record yields false instead of throwing.
        return stage != null && stage.getBoolean("isoffer");
    }
}
