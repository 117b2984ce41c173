/*
 * Rolls interview evaluation statuses up to the tasks and arrangement that contain them.
 * setObjValue stamps an evaluation's status, interviewer and submit time. getAllIntvEvlStatus then
 * counts statuses across the evaluations of the same interview task, reading the in-memory status
 * that setObjValue wrote. The update methods take that count map and mark the interview task, the
 * application file task and the arrangement complete ("C") or in progress ("B"). Answers and
 * custom labels are saved separately to tsirm_intvevlans, and to-do handling and a notice to the
 * arrangement's creator go through the message center.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 面试评价：评价状态 A 暂存（待评价）、B 已提交；一个候选人的评价都提交后，其面试任务、应聘档案任务评价完成
 */
public class IntvEvlHelper {

    private static final IntvEvlHelper INSTANCE = new IntvEvlHelper();

    /**
     * Shared helper for tsirm_intvevl, used both for the per-task count and for the
     * per-arrangement pending query.
     */
    private static final HRBaseServiceHelper INTV_EVL_HELPER = new HRBaseServiceHelper("tsirm_intvevl");

    /**
     * Code for an evaluation that is saved but not submitted; its count alone decides completion.
     */
    private static final String PENDING = "A";

    public static IntvEvlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Only an unset interviewer (id 0) is replaced by the current user, so an assigned interviewer
     * is kept. Only submission ("B") stamps the evaluation time; saving as "A" leaves any earlier
     * time as it was.
     */
    public void setObjValue(DynamicObject intvEvl, String evlStatus) {
        intvEvl.set("evlstatus", evlStatus);
        if (intvEvl.getLong("interviewer.id") == 0L) {
            intvEvl.set("interviewer", TSCRequestContext.getUserId());
        }
        if ("B".equals(evlStatus)) {
            intvEvl.set("interviewevaluationtime", new Date());
        }
    }

    /**
     * 同一面试任务下各评价状态的数量（本评价按当前状态计）
     */
    public Map<Object, Integer> getAllIntvEvlStatus(DynamicObject intvEvl) {
        Map<Object, Integer> statusCount = new HashMap<>(2);
        DynamicObject[] evls = INTV_EVL_HELPER.query("id,evlstatus", new QFilter[]{new QFilter("intvtask", "=", intvEvl.getLong("intvtask.id"))});
        boolean selfCounted = false;
        for (DynamicObject evl : evls) {
            // The stored status of this evaluation may be older than its in-memory one, so the
            // in-memory status is counted in its place.
            boolean self = evl.getLong("id") == intvEvl.getLong("id");
            selfCounted = selfCounted || self;
            statusCount.merge(self ? intvEvl.getString("evlstatus") : evl.getString("evlstatus"), 1, Integer::sum);
        }
        // An evaluation not yet stored is still counted once. Example: two stored evaluations at
        // "A" plus an unsaved one set to "B" give {A=2, B=1}.
        if (!selfCounted) {
            statusCount.merge(intvEvl.getString("evlstatus"), 1, Integer::sum);
        }
        return statusCount;
    }

    /**
     * The application file task's taskstatus, and the interview task's evlstatus through the next
     * method, become "C" when the map has no pending count, otherwise "B".
     */
    public void updateAppfileTaskData(Map<Object, Integer> statusCount, DynamicObject appFileTask) {
        updateStatus("tsirm_appfiletask", appFileTask, "taskstatus", statusCount);
    }

    public void updateIntvtaskData(Map<Object, Integer> statusCount, DynamicObject intvTask) {
        updateStatus("tsirm_intvtask", intvTask, "evlstatus", statusCount);
    }

    /**
     * 面试安排：所有候选人的评价都提交后完成，否则面试中
     */
    public void updateArgIntvData(Map<Object, Integer> statusCount, DynamicObject argIntv) {
        HRBaseServiceHelper argIntvHelper = new HRBaseServiceHelper("tsirm_argintv");
        // The arrangement is reloaded and the status is written onto that stored copy; an
        // arrangement that can no longer be loaded is skipped.
        DynamicObject stored = argIntvHelper.loadSingle(argIntv.getPkValue());
        if (stored == null) {
            return;
        }
        // Pending evaluations stored anywhere under the arrangement are compared with the pending
        // count in this task's map. A larger stored count means pending evaluations exist
        // elsewhere. Example: 3 stored pending against 1 in the map gives true, so the status
        // stays "B".
        boolean othersPending = INTV_EVL_HELPER.query("id,intvtask", new QFilter[]{new QFilter("argintv", "=", argIntv.getLong("id")),
                new QFilter("evlstatus", "=", PENDING)}).length > statusCount.getOrDefault(PENDING, 0);
        stored.set("interviewstatus", isComplete(statusCount) && !othersPending ? "C" : "B");
        argIntvHelper.updateOne(stored);
    }

    /**
     * 保存评价的答案和自定义标签
     */
    public void saveIntvevlans(DynamicObject intvEvl, String evlStatus, String customLabelData) {
        HRBaseServiceHelper ansHelper = new HRBaseServiceHelper("tsirm_intvevlans");
        // Reuses the answer row found for this evaluation or creates a new one linked to it, so a
        // repeated save updates that row.
        DynamicObject answer = ansHelper.queryOne("id", new QFilter("intvevl", "=", intvEvl.getLong("id")));
        if (answer == null) {
            answer = ansHelper.generateEmptyDynamicObject();
            answer.set("intvevl", intvEvl.getLong("id"));
        }
        answer.set("evlstatus", evlStatus);
        answer.set("customlabel", customLabelData);
        answer.set("entryentity", intvEvl.copy().getDynamicObjectCollection("entryentity"));
        ansHelper.saveOne(answer);
    }

    public void updateIntvTodoTask(String intvTaskId, DynamicObject intvEvl) {
        // Passes the interview task id and this evaluation's interviewer id to the message
        // center's to-do handling.
        MessageCenterServiceHelper.dealToDo(intvTaskId, intvEvl.getLong("interviewer.id"));
    }

    /**
     * 通知面试安排人：面试官已提交评价
     */
    public void sendMessage(DynamicObject intvEvl, DynamicObject argIntv) {
        // The single recipient is the arrangement's creator, read again by its key; the title and
        // body are localized strings.
        MessageCenterServiceHelper.sendMessage(ResManager.loadKDString("面试评价", "IntvEvlHelper_0", "tsc-tsirm-business"),
                ResManager.loadKDString("面试官已提交面试评价。", "IntvEvlHelper_1", "tsc-tsirm-business"),
                Collections.singletonList(new HRBaseServiceHelper("tsirm_argintv").queryOne("id,creator", argIntv.getPkValue()).getLong("creator.id")));
    }

    /**
     * Complete means no pending count; an empty map also counts as complete.
     */
    private static boolean isComplete(Map<Object, Integer> statusCount) {
        return statusCount.getOrDefault(PENDING, 0) == 0;
    }

    private static void updateStatus(String entity, DynamicObject task, String field, Map<Object, Integer> statusCount) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // A null task, or one that can no longer be loaded, is skipped without error.
        DynamicObject stored = task == null ? null : helper.loadSingle(task.getPkValue());
        if (stored != null) {
            stored.set(field, isComplete(statusCount) ? "C" : "B");
            helper.updateOne(stored);
        }
    }
}
