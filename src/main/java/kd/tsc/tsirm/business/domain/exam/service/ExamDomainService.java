/*
 * Mirrors exams into application-file exam records, keyed by exam id together with exam type.
 * saveSync inserts or updates one record per exam and points it at the exam's current appfile.
 * deleteSync removes the records of the given exams for that type.
 */
package kd.tsc.tsirm.business.domain.exam.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;

/**
 * 考试领域服务：把考试同步为应聘档案的考试记录
 */
public class ExamDomainService {

    private static final HRBaseServiceHelper APP_FILE_EXAM_HELPER = new HRBaseServiceHelper("tsirm_appfileexam");

    /**
     * 保存后同步：每场考试在其应聘档案下有一条考试记录
     */
    public static void saveSync(DynamicObject[] exams, ExamTypeEnum examType) {
        for (DynamicObject exam : exams) {
            // The lookup uses both exam id and type, because the same id under another type is a
            // separate record.
            DynamicObject record = APP_FILE_EXAM_HELPER.queryOne("id", new QFilter[]{
                    new QFilter("examid", "=", exam.getPkValue()), new QFilter("examtype", "=", examType.getCode())});
            // With no existing record, a new one gets the key fields once; an existing record
            // keeps its keys.
            if (record == null) {
                record = APP_FILE_EXAM_HELPER.generateEmptyDynamicObject();
                record.set("examid", exam.getPkValue());
                record.set("examtype", examType.getCode());
            }
            // Set on both paths, so an exam whose appfile changed moves its record to the new
            // file.
            record.set("appfile", exam.get("appfile"));
            APP_FILE_EXAM_HELPER.saveOne(record);
        }
    }

    /**
     * 删除后同步：删除考试在应聘档案下的考试记录
     */
    public static void deleteSync(DynamicObject[] exams, ExamTypeEnum examType) {
        // All records of the batch are removed in one delete; the type filter keeps records of
        // other exam types that have the same ids.
        List<Object> examIds = Arrays.stream(exams).map(DynamicObject::getPkValue).collect(Collectors.toList());
        APP_FILE_EXAM_HELPER.deleteByFilter(new QFilter[]{
                new QFilter("examid", "in", examIds), new QFilter("examtype", "=", examType.getCode())});
    }
}
