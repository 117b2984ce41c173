/*
 * Wraps the platform license service so recruiting code can verify, assign and release person
 * licenses for a list of person ids, build a localized license error text, and load person records
 * by personindexid. The three license methods pass their arguments straight through and return the
 * service's result map unchanged.
 */
package kd.tsc.tsirm.business.license;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘许可：按人员（pid）向平台的许可服务校验
 */
public class TSIRMCertCommonHelper {

    /**
     * 校验人员许可：STATE为FAIL时，DATA.infoType为原因，NEXISTID、EXCEPTID为未分配、异常的人员
     */
    public static Map<String, Object> verifyCertByPid(String appId, String entityNumber, List<Long> pids) {
        return LicenseServiceHelper.verifyPersonCert(appId, entityNumber, pids);
    }

    /**
     * 为人员占用（分配）许可
     */
    public static Map<String, Object> updateUsedCertCount(String appId, String entityNumber, List<Long> pids) {
        return LicenseServiceHelper.assignPersonCert(appId, entityNumber, pids);
    }

    /**
     * 释放人员占用的许可
     */
    public static Map<String, Object> releaseCertByPid(String appId, String entityNumber, List<Long> pids) {
        return LicenseServiceHelper.releasePersonCert(appId, entityNumber, pids);
    }

    /**
     * The name fills the {0} slot of the localized text, so a name "X" yields a message that
     * starts with "X许可校验异常".
     */
    public static String getExceptionMsg(String name) {
        return ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "TSIRMCertCommonHelper_0",
                "tsc-tsirm-business", name);
    }

    /**
     * 按人员（personindexid）取人员
     */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {
        // Only id, name and personindexid are read, for persons whose personindexid is in pids.
        DynamicObject[] persons = new HRBaseServiceHelper("hrpi_person").query("id,name,personindexid",
                new QFilter[]{new QFilter("personindexid", "in", pids)});
        // The LinkedHashMap keeps the query's row order; if two persons share a personindexid, the
        // later row replaces the earlier one under that key.
        Map<Long, DynamicObject> personMap = new LinkedHashMap<>(persons.length);
        for (DynamicObject person : persons) {
            personMap.put(person.getLong("personindexid"), person);
        }
        return personMap;
    }
}
