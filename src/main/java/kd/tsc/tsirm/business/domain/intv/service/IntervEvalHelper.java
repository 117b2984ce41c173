/*
 * Resolves an administrative division id to its name from bd_admindivision.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价辅助
 */
public class IntervEvalHelper {

    public static String getAdminDivisionName(String adminDivisionId) {
        DynamicObject adminDivision = new HRBaseServiceHelper("bd_admindivision").queryOne("id,name", adminDivisionId);
        // A missing record gives an empty string, never null.
        return adminDivision == null ? "" : adminDivision.getString("name");
    }
}
