/*
 * Provides the localized not-found message for exam operations from the business resource bundle.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考试多语言提示
 */
public class ExamKDStringService {

    public static String getDataNotFoundMsg() {
        return ResManager.loadKDString("数据不存在，可能已被删除。", "ExamKDStringService_0", "tsc-tsirm-business");
    }
}
