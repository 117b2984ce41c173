/*
 * Handles the interview-arrangement lifecycle. It splits a multi-candidate arrangement into one
 * arrangement per candidate, collects notification receivers, and reconciles the tasks,
 * evaluations and to-dos attached to an arrangement. A distributed cache entry keyed by
 * arrangement id carries the is-new flag from the split to the task step, which uses it to choose
 * between the arrangement title and the change title. arrangeInterviewExecuteTasks creates any
 * missing task and evaluation rows, then removeLeft deletes those no longer on the arrangement,
 * and finally notices go out on the enabled channels.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * 面试安排：批量安排拆分、通知接收人、安排后的面试任务、评价和待办
 */
public class ArgIntvHelper {

    /**
     * Fixed pool of two threads named tsirm-argintv, exposed as a public constant.
     */
    public static final ThreadPool INTV_THREAD_POOL = ThreadPools.newFixedThreadPool("tsirm-argintv", 2);

    private static final ArgIntvHelper INSTANCE = new ArgIntvHelper();

    /**
     * Prefix of the cache key; the arrangement id is appended, so id 100 gives
     * tsirm_isAddNew_Intv100.
     */
    private static final String IS_ADD_NEW_KEY = "tsirm_isAddNew_Intv";

    /**
     * Entity helpers for arrangements, interview tasks, file tasks and evaluations, shared by all
     * calls.
     */
    private static final HRBaseServiceHelper ARG_INTV_HELPER = new HRBaseServiceHelper("tsirm_argintv");

    private static final HRBaseServiceHelper INTV_TASK_HELPER = new HRBaseServiceHelper("tsirm_intvtask");

    private static final HRBaseServiceHelper APP_FILE_TASK_HELPER = new HRBaseServiceHelper("tsirm_appfiletask");

    private static final HRBaseServiceHelper INTV_EVL_HELPER = new HRBaseServiceHelper("tsirm_intvevl");

    public static ArgIntvHelper getInstance() {
        return INSTANCE;
    }

    public boolean isExists(long argIntvId) {
        return ARG_INTV_HELPER.isExists(argIntvId);
    }

    public DynamicObject selectIntvStatusById(long argIntvId) {
        return ARG_INTV_HELPER.queryOne("id,interviewstatus", argIntvId);
    }

    /**
     * 批量安排：首轮每组的每个候选人各生成一个面试安排，第一个沿用原安排的id，其余新建
     */
    public List<DynamicObject> getDynamicObjects(DynamicObject argIntv, ArgIntvHelper argIntvHelper) {
        // Only the first round is split; the other rounds are dropped from every copy.
        List<DynamicObject> argIntvs = new ArrayList<>();
        DynamicObject round = argIntv.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
            for (DynamicObject candidate : group.getDynamicObjectCollection("groupcandate")) {
                // argIntvs.isEmpty() is true only for the first candidate overall. With groups [a,
                // b] and [c], candidate a keeps the original id, while b and c become new
                // arrangements.
                argIntvs.add(argIntvHelper.copyForCandidate(argIntv, group, candidate, argIntvs.isEmpty()));
            }
        }
        return argIntvs;
    }

    private DynamicObject copyForCandidate(DynamicObject argIntv, DynamicObject group, DynamicObject candidate, boolean keepId) {
        // Copies the whole arrangement, then trims the copy to its first round and a single group
        // holding only this candidate.
        DynamicObject copy = argIntv.copy();
        DynamicObjectCollection rounds = copy.getDynamicObjectCollection("tsirm_intvroundentry");
        DynamicObject round = rounds.get(0);
        // The first round is re-added after clearing, so the copy keeps exactly one round.
        rounds.clear();
        rounds.add(round);
        DynamicObjectCollection groups = round.getDynamicObjectCollection("tsirm_intvgroupentry");
        DynamicObject groupCopy = group.copy();
        // The candidate list is cleared on the group copy, not on group, whose candidates the
        // caller is still iterating.
        groupCopy.getDynamicObjectCollection("groupcandate").clear();
        groupCopy.getDynamicObjectCollection("groupcandate").add(candidate.copy());
        groups.clear();
        groups.add(groupCopy);
        if (!keepId) {
            // Keys are cleared on the arrangement, round and group before the save, so the split
            // copy does not reuse the original's ids; the first candidate's copy is not saved
            // here.
            copy.setPkValue(null);
            round.setPkValue(null);
            groupCopy.setPkValue(null);
            // Saved at once so that it has an id for the cache key below.
            ARG_INTV_HELPER.saveOne(copy);
            // 拆出的安排沿用原安排的新增标识
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            // arrangeInterviewExecuteTasks reads the flag under the new id; without this entry the
            // split copies would parse as false and get the change title.
            cache.put(IS_ADD_NEW_KEY + copy.getLong("id"), cache.get(IS_ADD_NEW_KEY + argIntv.getLong("id")));
        }
        return copy;
    }

    /**
     * 面试流程：新安排为未面试，并按接收人类型登记通知的接收人
     */
    public void generateFlowOfIntv(DynamicObject argIntv, boolean isAddNew, Map<String, List<Map<String, String>>> result) {
        // Only a new arrangement has interviewstatus set to A; an edited one keeps its status.
        if (isAddNew) {
            argIntv.set("interviewstatus", "A");
        }
        // The id goes into every receiver map as a string.
        String argIntvId = String.valueOf(argIntv.getLong("id"));
        for (DynamicObject group : groups(argIntv)) {
            for (DynamicObject intver : group.getDynamicObjectCollection("intver")) {
                // result must already hold a list for each receiver type key used here, or get
                // returns null and the add fails. Interviewers are listed by user id, once for
                // each group they sit in.
                result.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId()).add(receiver(argIntvId, "user", intver.getLong("fbasedataid.id")));
            }
            for (DynamicObject candidate : group.getDynamicObjectCollection("groupcandate")) {
                // Candidates are listed by application file id under the appfile key.
                result.get(CfgMsgRecvType.CANDIDATE.getBaseDataId()).add(receiver(argIntvId, "appfile", candidate.getLong("fbasedataid.id")));
            }
        }
        // The receptionist entry carries the stored receptionist text under the email key rather
        // than an id.
        if (argIntv.getBoolean("noticereceptionist")) {
            Map<String, String> receiver = new HashMap<>(2);
            receiver.put("argintv", argIntvId);
            receiver.put("email", argIntv.getString("receptionist"));
            result.get(CfgMsgRecvType.RECEIVER.getBaseDataId()).add(receiver);
        }
    }

    /**
     * 安排后的任务：每个候选人一条面试任务和应聘档案任务，每个面试官一条待评价的评价并生成待办，按通知设置发送消息；
     * 已不在安排上的候选人、面试官的任务、待评价的评价和待办删除
     */
    public void arrangeInterviewExecuteTasks(DynamicObject argIntv) {
        long argIntvId = argIntv.getLong("id");
        // Reads the flag cached for this id; a missing entry parses to false, so the change title
        // is used.
        boolean isAddNew = Boolean.parseBoolean(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .get(IS_ADD_NEW_KEY + argIntvId));
        List<Long> interviewerIds = new ArrayList<>();
        List<Long> appFileIds = new ArrayList<>();
        // Keys of the form taskId_userId for every evaluation that should remain; removeLeft
        // deletes status-A evaluations that are not in this set.
        Set<String> evlKeys = new HashSet<>();
        for (DynamicObject group : groups(argIntv)) {
            for (DynamicObject candidate : group.getDynamicObjectCollection("groupcandate")) {
                long appFileId = candidate.getLong("fbasedataid.id");
                appFileIds.add(appFileId);
                // Finds or creates the interview task and the file task for this arrangement and
                // file, so a rerun reuses existing rows.
                DynamicObject intvTask = task(INTV_TASK_HELPER, argIntvId, appFileId, "intvstatus");
                DynamicObject appFileTask = task(APP_FILE_TASK_HELPER, argIntvId, appFileId, "taskstatus");
                for (DynamicObject intver : group.getDynamicObjectCollection("intver")) {
                    long userId = intver.getLong("fbasedataid.id");
                    interviewerIds.add(userId);
                    // For example, task 300 with interviewer 8 gives 300_8, the same form
                    // removeLeft builds from stored rows.
                    evlKeys.add(intvTask.getLong("id") + "_" + userId);
                    QFilter[] evlFilter = {new QFilter("intvtask", "=", intvTask.getLong("id")), new QFilter("interviewer", "=", userId)};
                    // An evaluation that already exists, in any status, is left alone and gets no
                    // second to-do.
                    if (!INTV_EVL_HELPER.isExists(evlFilter)) {
                        DynamicObject evl = INTV_EVL_HELPER.generateEmptyDynamicObject();
                        evl.set("argintv", argIntvId);
                        evl.set("intvtask", intvTask.getLong("id"));
                        evl.set("appfiletask", appFileTask.getLong("id"));
                        evl.set("interviewer", userId);
                        evl.set("evlstatus", "A");
                        INTV_EVL_HELPER.saveOne(evl);
                        // The to-do is keyed by the interview task id, and removeLeft deletes it
                        // with the same key and user.
                        MessageCenterServiceHelper.createToDo(String.valueOf(intvTask.getLong("id")),
                                ResManager.loadKDString("面试评价", "ArgIntvHelper_0", "tsc-tsirm-business"), Collections.singletonList(userId));
                    }
                }
            }
        }
        // Runs after all creation, so only evaluations and tasks that this pass did not touch are
        // removed.
        removeLeft(argIntvId, appFileIds, evlKeys);
        String title = isAddNew ? ResManager.loadKDString("面试安排通知", "ArgIntvHelper_1", "tsc-tsirm-business")
                : ResManager.loadKDString("面试变更通知", "ArgIntvHelper_2", "tsc-tsirm-business");
        // An interviewer who sits in several groups is notified once, after distinct.
        if (argIntv.getBoolean("noticeinterviewer")) {
            notice(argIntv, title, "intvchkmailsend", "intetheme", "intvchksmssend", "sms_intv_richtext",
                    interviewerIds.stream().distinct().collect(Collectors.toList()));
        }
        if (argIntv.getBoolean("noticecopiedperson")) {
            // Candidates are passed as application file ids without removing duplicates.
            notice(argIntv, title, "candchkmailsend", "copitheme", "candchksmssend", "sms_cand_richtext", appFileIds);
        }
        if (argIntv.getBoolean("noticereceptionist")) {
            // The receptionist is passed as the stored string.
            notice(argIntv, title, "recechkmailsend", "recptheme", "recechksmssend", "sms_rece_richtext",
                    Collections.singletonList(argIntv.getString("receptionist")));
        }
    }

    /**
     * 按开启的渠道发送通知，正文与通知模板一致：邮件为邮件主题，短信为短信内容
     */
    private static void notice(DynamicObject argIntv, String title, String mail, String mailTheme, String sms, String smsText, List<?> receivers) {
        // Mail and SMS are checked separately; with both flags on, the same title is sent twice
        // with different bodies.
        if (argIntv.getBoolean(mail)) {
            MessageCenterServiceHelper.sendMessage(title, argIntv.getString(mailTheme), receivers);
        }
        if (argIntv.getBoolean(sms)) {
            MessageCenterServiceHelper.sendMessage(title, argIntv.getString(smsText), receivers);
        }
    }

    private static void removeLeft(long argIntvId, List<Long> appFileIds, Set<String> evlKeys) {
        // Only evaluations of this arrangement with evlstatus A are considered; evaluations in
        // other statuses are kept even if their interviewer has left.
        for (DynamicObject evl : INTV_EVL_HELPER.query("id,intvtask,interviewer", new QFilter[]{
                new QFilter("argintv", "=", argIntvId), new QFilter("evlstatus", "=", "A")})) {
            if (!evlKeys.contains(evl.getLong("intvtask") + "_" + evl.getLong("interviewer"))) {
                INTV_EVL_HELPER.deleteOne(evl.getLong("id"));
                // The to-do for that task and interviewer is removed along with the evaluation.
                MessageCenterServiceHelper.deleteToDo(String.valueOf(evl.getLong("intvtask")), evl.getLong("interviewer"));
            }
        }
        // The same filter is applied to both task entities, which both carry argintv and appfile
        // fields.
        QFilter[] left = {new QFilter("argintv", "=", argIntvId), new QFilter("appfile", "not in", appFileIds)};
        INTV_TASK_HELPER.deleteByFilter(left);
        APP_FILE_TASK_HELPER.deleteByFilter(left);
    }

    private static DynamicObject task(HRBaseServiceHelper helper, long argIntvId, long appFileId, String statusField) {
        // Looks up by arrangement and file; a new row starts with the given status field set to A
        // and is saved at once so that it has an id.
        DynamicObject task = helper.queryOne("id", new QFilter[]{new QFilter("argintv", "=", argIntvId), new QFilter("appfile", "=", appFileId)});
        if (task == null) {
            task = helper.generateEmptyDynamicObject();
            task.set("argintv", argIntvId);
            task.set("appfile", appFileId);
            task.set(statusField, "A");
            helper.saveOne(task);
        }
        return task;
    }

    /**
     * One receiver entry: the arrangement id plus one keyed id, both as strings.
     */
    private static Map<String, String> receiver(String argIntvId, String key, long id) {
        Map<String, String> receiver = new HashMap<>(2);
        receiver.put("argintv", argIntvId);
        receiver.put(key, String.valueOf(id));
        return receiver;
    }

    private static List<DynamicObject> groups(DynamicObject argIntv) {
        List<DynamicObject> groups = new ArrayList<>();
        // Flattens the groups of all rounds, unlike the split, which uses only the first round.
        argIntv.getDynamicObjectCollection("tsirm_intvroundentry")
                .forEach(round -> groups.addAll(round.getDynamicObjectCollection("tsirm_intvgroupentry")));
        return groups;
    }
}
