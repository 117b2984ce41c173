/*
 * Validation and lookups for hire approval bills, keyed by application file ids. checkBlackList
 * and checkAppFileStatusOfPro load each file one at a time. verifyHireSave and verifySubmitList
 * collect failures per file id into a HireVerifyResult. helper gives other classes in this package
 * the cached entity helper for the bill entity.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 入职审批单业务校验
 */
public class HireApprovalService {

    /**
     * Entity key used both by the query in verifyHireSave and by the cached helper.
     */
    static final String HIRE_APPROVAL = "tsirm_hireapprovalsg";

    /** 已结束（审批不通过、已废弃）的入职申请单 */
    private static final List<String> END_STATUS = Arrays.asList("E", "F");

    /**
     * 应聘档案的候选人是否在黑名单中
     */
    public static Map<Long, Boolean> checkBlackList(List<Long> appFileIds) {
        Map<Long, Boolean> blackMap = new HashMap<>(appFileIds.size());
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // A missing file counts as not blacklisted; the check uses the file's resume id.
            blackMap.put(appFileId, appFile != null && BlacklistHelper.isBlacklist(appFile.getLong("stdrsm.id")));
        }
        return blackMap;
    }

    /**
     * 应聘档案都在招聘流程中
     */
    public static boolean checkAppFileStatusOfPro(List<Long> appFileIds) {
        // Stops at the first file that is missing or not in process; an empty list returns true.
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            if (appFile == null || !AppFileHelper.isInProcess(appFile)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存校验：应聘档案已有其他未结束的入职申请单则不能重复申请
     */
    public static HireVerifyResult verifyHireSave(List<Long> appFileIds, List<Long> hireIds) {
        HireVerifyResult result = new HireVerifyResult();
        // Looks for other bills on the same files. Ids in hireIds are excluded so that a bill does
        // not conflict with itself, and bills with an END_STATUS code do not block a new one.
        DynamicObject[] bills = ServiceHelperCache.getHrBaseServiceHelper(HIRE_APPROVAL).query("id,billno,appfile,billstatus",
                new QFilter[]{new QFilter("appfile", "in", appFileIds), new QFilter("id", "not in", hireIds),
                        new QFilter("billstatus", "not in", END_STATUS)});
        for (DynamicObject bill : bills) {
            // Each conflicting bill adds a failure under its file id, so a file with two open
            // bills gets two messages.
            result.addFail(bill.getLong("appfile.id"), HireCommonKDStringHelper.getDuplicateBillMsg(bill.getString("billno")));
        }
        return result;
    }

    /**
     * 批量提交校验：同一应聘档案只能提交一张
     */
    public static HireVerifyResult verifySubmitList(List<Long> appFileIds) {
        HireVerifyResult result = new HireVerifyResult();
        Set<Long> seen = new HashSet<>(appFileIds.size());
        for (Long appFileId : appFileIds) {
            // Set.add returns false for a repeat, so the first occurrence passes and each later
            // one fails. For example, ids [1, 2, 1, 1] add two failures for file 1.
            if (!seen.add(appFileId)) {
                result.addFail(appFileId, HireCommonKDStringHelper.getDuplicateSubmitMsg());
            }
        }
        return result;
    }

    /**
     * 入职申请单关联的应聘档案id
     */
    public static List<Long> getAppFileByApprovalEntryField(DynamicObject[] approvals) {
        // Bills with no file link (0) are dropped, and a file shared by several bills appears
        // once, in first-seen order.
        return Arrays.stream(approvals).map(approval -> approval.getLong("appfile.id")).filter(id -> id != 0L)
                .distinct().collect(Collectors.toList());
    }

    /**
     * Returns the helper held by ServiceHelperCache, so every caller in the package uses the
     * cached instance.
     */
    static HRBaseServiceHelper helper() {
        return ServiceHelperCache.getHrBaseServiceHelper(HIRE_APPROVAL);
    }
}
