/*
 * Works on written-exam records. It can mark loaded records as deleted in memory for the caller to
 * save, and it can report the stored delete flag for each id.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 笔试操作服务
 */
public class ExamWrittenOpService {

    private static final HRBaseServiceHelper EXAM_WRITTEN_HELPER = new HRBaseServiceHelper("tsirm_examwritten");

    /**
     * 查询笔试记录，标记为已删除（不保存）
     */
    public static DynamicObject[] changeToDelete(List<Long> pkIds) {
        DynamicObject[] exams = EXAM_WRITTEN_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", pkIds)});
        for (DynamicObject exam : exams) {
            exam.set("isdelete", Boolean.TRUE);
        }
        // Returned unsaved; the flag reaches storage only if the caller saves these objects.
        return exams;
    }

    /**
     * 笔试记录是否已删除，未找到的记录不在结果中
     */
    public static Map<Long, Boolean> verifyIsDeleteData(List<Long> pkIds) {
        // Reads only id and isdelete. Ids with no record get no entry in the map, so a caller must
        // treat a missing key differently from false.
        DynamicObject[] exams = EXAM_WRITTEN_HELPER.query("id,isdelete", new QFilter[]{new QFilter("id", "in", pkIds)});
        Map<Long, Boolean> pkIdsAndIsDelete = Maps.newHashMapWithExpectedSize(exams.length);
        for (DynamicObject exam : exams) {
            pkIdsAndIsDelete.put(exam.getLong("id"), exam.getBoolean("isdelete"));
        }
        return pkIdsAndIsDelete;
    }
}
