/*
 * Loads the standard resumes by id, sets every given field on each one, and writes them all back
 * in one batch update.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 标准简历字段更新
 */
public class IResumeService {

    /**
     * 直接更新标准简历的字段，不生成历史版本
     */
    public void updateStdRsmWithNoHistory(List<Long> stdRsmIds, Map<String, Object> fields) {
        DynamicObject[] stdRsms = StdRsmServiceHelper.STD_RSM_HELPER.loadDynamicObjectArray(stdRsmIds.toArray());
        for (DynamicObject stdRsm : stdRsms) {
            // Map keys are field names, and each value is set as given.
            fields.forEach(stdRsm::set);
        }
        StdRsmServiceHelper.STD_RSM_HELPER.update(stdRsms);
    }
}
