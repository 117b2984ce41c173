/*
 * Changes or restores the status of standard resumes in batch. Each row's prior content is saved
 * as a history version, and then the given field values are applied to it. setEntryNumber must be
 * called before either batch method because the helper is built from it; duplicates defaults to an
 * empty array.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历状态变更（黑名单、删除及其恢复）：变更前的内容存为历史版本，duplicates中的履历随版本复制；
 * 变更时记下原数据状态（predatastatus），恢复时清除
 */
public class ResumeStatusService {

    private String entryNumber;

    private String[] duplicates = new String[0];

    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    public void setDuplicates(String[] duplicates) {
        this.duplicates = duplicates;
    }

    public void batchChangeResumeStatus(List<Long> ids, Map<String, Object> effectFields) {
        apply(ids, effectFields, true);
    }

    public void batchRecoverResumeStatus(List<Long> ids, Map<String, Object> effectFields) {
        apply(ids, effectFields, false);
    }

    private void apply(List<Long> ids, Map<String, Object> effectFields, boolean keepPreStatus) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entryNumber);
        for (DynamicObject resume : helper.loadDynamicObjectArray(ids.toArray())) {
            // History is written before any field changes, so it holds the prior content.
            ResumeService.saveHistoryVersion(resume, duplicates);
            // predatastatus is taken before effectFields are applied, so it holds the status from
            // before the change; recovery clears it to null.
            resume.set("predatastatus", keepPreStatus ? resume.getString("datastatus") : null);
            effectFields.forEach(resume::set);
            helper.updateOne(resume);
        }
    }
}
