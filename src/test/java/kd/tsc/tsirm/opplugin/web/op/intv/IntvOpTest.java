/*
 * Checks the interview plugins. ArgIntvOp saves arrangements, validates their people, times,
 * places and notices, creates tasks and evaluations, and queues notices. The evaluation plugins
 * save or submit evaluations and roll each status up to the task and the arrangement. Arrangement
 * JSON is assembled from group, person and arrangement and then closed by the caller, so a missing
 * closing brace breaks the whole run string.
 */
package kd.tsc.tsirm.opplugin.web.op.intv;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class IntvOpTest {

    /**
     * Builds one interview group with the given interviewers and candidates, a fixed date of
     * 2099-05-01, and start and end values of 540 and 600. more must start with a comma and is
     * placed after these defaults.
     */
    private static String group(long id, String intvers, String candidates, String more) {
        return "{'id': " + id + ", 'intver': [" + intvers + "], 'groupcandate': [" + candidates + "], 'intvdate': '2099-05-01',"
                + "'intvstarttime': 540, 'intvendtime': 600" + more + "}";
    }

    /**
     * Builds a candidate named C plus the id, with phone and email filled in.
     */
    private static String person(long id) {
        return "{'fbasedataid': {'id': " + id + ", 'name': 'C" + id + "', 'phone': '1', 'email': 'c@x'}}";
    }

    /**
     * Runs ArgIntvOp's save as user 1001 on one arrangement. User 1001 has a name, email and
     * phone, while 1002 has only a name, which the missing-phone warning relies on. store is
     * appended after bos_user, so it must be empty or start with a comma.
     */
    private static JSONObject arrange(String arrangement, String store) {
        return kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.intv.ArgIntvOp', 'entity': 'tsirm_argintv',"
                + "'operation': 'save', 'type': 'save', 'user': 1001, 'rows': [" + arrangement + "],"
                + "'store': {'bos_user': [{'id': 1001, 'name': 'A', 'email': 'a@x', 'phone': '1'}, {'id': 1002, 'name': 'B'}]" + store + "}}");
    }

    /**
     * Leaves the arrangement object open, so the caller appends top-level fields and the closing
     * brace. more goes inside round 5000, ahead of its groups.
     */
    private static String arrangement(String mode, String groups, String more) {
        return "{'id': 500, 'intvorgfrm': '" + mode + "', 'tsirm_intvroundentry': [{'id': 5000" + more + ", 'tsirm_intvgroupentry': [" + groups + "]}]";
    }

    @Test
    public void newArrangementSavesTemplatesReceiversAndTasksAfterTheTransaction() {
        // Removing the id makes the arrangement new, and the run is expected to give it id 100001.
        JSONObject result = arrange(arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}", person(1) + "," + person(2), ""), "")
                .replace("'id': 500, ", "") + ", 'noticeinterviewer': true, 'intvchkmailsend': true, 'txtmailinterviewer_tag': '<p>hi</p>', 'intetheme': 'T'}", "");
        assertEquals("A", row(result, "tsirm_argintv", 100001).getString("interviewstatus"));
        assertEquals("2", rows(result, "tsirm_argintvmtpl").getJSONObject(0).getString("receiverType"));
        assertEquals(100001L, rows(result, "tsirm_argintvmtpl").getJSONObject(0).getLongValue("argintv"));
        // Under 1010 there is one entry per candidate file, under 1020 one for interviewer 1001,
        // and 1030 stays empty.
        assertEquals("{\"1010\":[{\"argintv\":\"100001\",\"appfile\":\"1\"},{\"argintv\":\"100001\",\"appfile\":\"2\"}],"
                + "\"1020\":[{\"argintv\":\"100001\",\"user\":\"1001\"}],\"1030\":[]}", result.getJSONObject("variables").getString("cfgMsgVariableValue"));
        // There is one task per candidate, and the evaluations start at 'A'.
        assertEquals(2, rows(result, "tsirm_intvtask").size());
        assertEquals("A", rows(result, "tsirm_intvevl").getJSONObject(1).getString("evlstatus"));
        assertTrue(result.getJSONArray("outbox").toJSONString().contains("面试安排通知"));

        // Arrangement 500 already exists in the store, so saving it again writes no mail
        // templates.
        JSONObject edited = arrange(arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}", person(1), ""), "") + "}",
                ", 'tsirm_argintv': [{'id': 500, 'interviewstatus': 'A'}]");
        assertTrue(rows(edited, "tsirm_argintvmtpl").isEmpty());
    }

    @Test
    public void noticesCarryTheTextOfTheirChannelAndReachTheReceptionist() {
        // The SMS notice carries the SMS text, while the receptionist mail carries its subject.
        // The mail is addressed to the receptionist's address rather than to a user id.
        JSONObject result = arrange(arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}", person(1), ""), "")
                + ", 'noticeinterviewer': true, 'intvchksmssend': true, 'sms_intv_richtext': 'sms', 'intetheme': 'subject',"
                + "'noticereceptionist': true, 'recechkmailsend': true, 'receptionist': 'desk@x', 'txtmailunawares_tag': '<p>hi</p>', 'recptheme': 'visit'}", "");
        String outbox = result.getJSONArray("outbox").toJSONString();
        assertTrue(outbox.contains("[\"面试安排通知\",\"sms\",[1001]]"));
        assertTrue(outbox.contains("[\"面试安排通知\",\"visit\",[\"desk@x\"]]"));
    }

    @Test
    public void savingAgainRemovesTheWorkOfPeopleNoLongerOnTheArrangement() {
        // The first save has interviewers 1001 and 1002 and candidates 1 and 2. The second save
        // reuses the returned store but keeps only 1001 and candidate 1.
        JSONObject first = arrange(arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}, {'fbasedataid': {'id': 1002}}",
                person(1) + "," + person(2), ""), "") + "}", "");
        JSONObject edited = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.intv.ArgIntvOp', 'entity': 'tsirm_argintv',"
                + "'operation': 'save', 'type': 'save', 'rows': [" + arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}", person(1), ""), "")
                + "}], 'store': " + first.getJSONObject("store").toJSONString() + "}");
        // Work for the dropped people is removed, leaving one row of each kind, and their to-do is
        // deleted through the outbox.
        assertEquals(1, rows(edited, "tsirm_intvtask").size());
        assertEquals(1, rows(edited, "tsirm_appfiletask").size());
        assertEquals(1, rows(edited, "tsirm_intvevl").size());
        assertTrue(edited.getJSONArray("outbox").toJSONString().contains("todo.delete"));
        // Submitting the one remaining evaluation as user 1001 completes arrangement 500 with
        // status 'C'.
        JSONObject evaluated = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.intv.IntvEvlBillOp', 'entity': 'tsirm_intvevl',"
                + "'operation': 'x', 'type': 'save', 'user': 1001, 'selected': [" + rows(edited, "tsirm_intvevl").getJSONObject(0).getString("id")
                + "], 'store': " + edited.getJSONObject("store").toJSONString() + "}");
        assertEquals("C", row(evaluated, "tsirm_argintv", 500).getString("interviewstatus"));
    }

    @Test
    public void modeCSplitsOneArrangementPerCandidateAndModeDKeepsOnlyTheMethodsPlaces() {
        // Mode C splits the three candidates of the two groups into three arrangements, each with
        // its own task and notice.
        JSONObject batch = arrange(arrangement("C", group(501, "{'fbasedataid': {'id': 1001}}", person(1) + "," + person(2), "") + ","
                + group(502, "{'fbasedataid': {'id': 1002}}", person(3), ""), "") + ", 'noticeinterviewer': true, 'intvchkmailsend': true,"
                + "'txtmailinterviewer_tag': '<p>hi</p>', 'intetheme': 'T'}", "");
        assertEquals(3, batch.getJSONArray("successPkIds").size());
        assertEquals(3, rows(batch, "tsirm_argintv").size());
        assertEquals(3, rows(batch, "tsirm_intvtask").size());
        // split leaves one more piece than there are matches, hence the minus 1.
        assertEquals(3, batch.getJSONArray("outbox").toJSONString().split("面试安排通知").length - 1);

        // Mode D with method 1040 is saved with intvorgfrm 'C'. The group keeps its video address
        // but loses the on-site location.
        JSONObject group = arrange(arrangement("D", group(501, "{'fbasedataid': {'id': 1001}}", person(1),
                ", 'addressdetail': {'id': 7}, 'interviewlocation': 'L', 'intvervedioaddress': 'v', 'candatevedioaddress': 'c'"),
                ", 'interviewmethod': {'id': 1040}") + "}", "");
        JSONObject saved = row(group, "tsirm_argintv", 500);
        assertEquals("C", saved.getString("intvorgfrm"));
        JSONObject savedGroup = saved.getJSONArray("tsirm_intvroundentry").getJSONObject(0).getJSONArray("tsirm_intvgroupentry").getJSONObject(0);
        assertEquals(null, savedGroup.getString("interviewlocation"));
        assertEquals("v", savedGroup.getString("intvervedioaddress"));
    }

    @Test
    public void validatorChecksPeopleTimesPlacesAndNotices() {
        // Interviewers 2000 to 2010 make eleven, one over the limit of ten given in the message.
        StringBuilder eleven = new StringBuilder("{'fbasedataid': {'id': 2000}}");
        for (int i = 1; i <= 10; i++) {
            eleven.append(", {'fbasedataid': {'id': ").append(2000 + i).append("}}");
        }
        // Group 501 has no interviewer, 502 has too many, 503 has no date, and 504 has a past date
        // with an end equal to its start. The receptionist and candidate notices have no channel,
        // and the interviewer mail has an empty body and no subject.
        JSONObject result = arrange(arrangement("A", group(501, "", person(1), "") + "," + group(502, eleven.toString(), person(2), "") + ","
                + group(503, "{'fbasedataid': {'id': 1001}}", person(3), ", 'intvdate': null") + ","
                + group(504, "{'fbasedataid': {'id': 1001}}", person(4), ", 'intvdate': '2020-01-01', 'intvendtime': 540"),
                ", 'interviewmethod': {'id': 1010}") + ", 'noticereceptionist': true, 'noticeinterviewer': true, 'intvchkmailsend': true,"
                + "'txtmailinterviewer_tag': '<p></p>', 'noticecopiedperson': true}", "");
        // Messages follow the group order and then the notice checks: receptionist, then
        // candidate, then the interviewer body before its subject.
        assertEquals("请填写第一组面试官\n第二组最多可选择10个面试官。\n请填写“面试地址”。\n请填写“面试时间”。\n请填写“面试时长”。\n"
                + "日期不在有效范围内\n已打开“接待人通知”，请选择至少一个“通知方式”。\n已打开“候选人通知”，请选择至少一个“通知方式”。\n"
                + "请填写面试官邮件内容。\n请填写面试官邮件主题。\n", messages(result));
        // A body holding only an empty paragraph with a line break counts as empty for all three
        // mails.
        JSONObject emptyMails = arrange(arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}", person(1), ""), "")
                + ", 'noticeinterviewer': true, 'intvchkmailsend': true, 'txtmailinterviewer_tag': '<p><br></p>', 'intetheme': 'T',"
                + "'noticecopiedperson': true, 'candchkmailsend': true, 'txtmailcandidate_tag': '<p><br></p>', 'copitheme': 'T',"
                + "'noticereceptionist': true, 'recechkmailsend': true, 'receptionist': 'desk@x', 'txtmailunawares_tag': '<p><br></p>', 'recptheme': 'T'}", "");
        assertEquals("请填写接待人邮件内容。\n请填写候选人邮件内容。\n请填写面试官邮件内容。\n", messages(emptyMails));
    }

    @Test
    public void validatorRefusesChangesAfterTheInterviewMovedOnAndWarnsOfMissingContacts() {
        String arrangement = arrangement("A", group(501, "{'fbasedataid': {'id': 1001}}, {'fbasedataid': {'id': 1002}}", person(1), ""), "")
                + ", 'noticeinterviewer': true, 'intvchksmssend': true, 'sms_intv_richtext': 'x'}";
        // The stored arrangement is at 'C', candidate C1's task is at 'B' and an evaluation is at
        // 'B', and each of these adds its own refusal.
        JSONObject moved = arrange(arrangement, ", 'tsirm_argintv': [{'id': 500, 'interviewstatus': 'C'}],"
                + "'tsirm_intvtask': [{'id': 9, 'argintv': 500, 'appfile': {'id': 1, 'name': 'C1'}, 'intvstatus': 'B'}],"
                + "'tsirm_intvevl': [{'id': 8, 'argintv': 500, 'evlstatus': 'B'}]");
        assertEquals("当前面试不可修改，请刷新页面\n当前面试已完成或已取消，不可修改。\n候选人“C1”已开始面试，不可修改面试。\n"
                + "面试已存在评价不可修改。\n", messages(moved));
        // Without that state, only interviewer 1002, who has no phone, draws a warning, and the
        // save still succeeds.
        JSONObject warned = arrange(arrangement, "");
        assertEquals("请填写面试官“B”的手机号码\n", messages(warned));
        assertTrue(warned.getBooleanValue("success"));
    }

    /**
     * Arrangement 500, created by user 1009, has task 9 and file task 7, with evaluation 81 by
     * user 1001 and evaluation 82 by user 1002. The string stops inside 82's evlstatus so that
     * evaluate can supply it.
     */
    private static final String EVALUATIONS = "'tsirm_argintv': [{'id': 500, 'interviewstatus': 'A', 'creator': {'id': 1009}}],"
            + "'tsirm_intvtask': [{'id': 9, 'argintv': 500}], 'tsirm_appfiletask': [{'id': 7, 'argintv': 500}],"
            + "'tsirm_intvevl': [{'id': 81, 'argintv': {'id': 500}, 'intvtask': {'id': 9}, 'appfiletask': {'id': 7}, 'interviewer': {'id': 1001}, 'evlstatus': 'A'},"
            + "{'id': 82, 'argintv': {'id': 500}, 'intvtask': {'id': 9}, 'appfiletask': {'id': 7}, 'interviewer': {'id': 1002}, 'evlstatus': '";

    /**
     * Acts as user 1001 on evaluation 81 with one custom label. otherStatus becomes evaluation
     * 82's status, and the closing quote and brackets are added here.
     */
    private static JSONObject evaluate(String op, String otherStatus) {
        return kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.intv." + op + "', 'entity': 'tsirm_intvevl',"
                + "'operation': 'x', 'type': 'save', 'user': 1001, 'variables': {'customlabeldata': '[\"good\"]'}, 'selected': [81],"
                + "'store': {" + EVALUATIONS + otherStatus + "'}]}}");
    }

    @Test
    public void savingAnEvaluationKeepsItPendingWithItsAnswers() {
        // Saving keeps 81 pending, stores the label as its answer and leaves the arrangement at
        // 'A'.
        JSONObject result = evaluate("IntvEvlSaveBillOp", "A");
        assertEquals("A", row(result, "tsirm_intvevl", 81).getString("evlstatus"));
        assertEquals("[\"good\"]", rows(result, "tsirm_intvevlans").getJSONObject(0).getString("customlabel"));
        assertEquals("A", row(result, "tsirm_argintv", 500).getString("interviewstatus"));
    }

    @Test
    public void submittingTheLastEvaluationCompletesTheTasksAndTheArrangement() {
        // With evaluation 82 still at 'A', submitting 81 only moves the task and the arrangement
        // to 'B'.
        JSONObject first = evaluate("IntvEvlBillOp", "A");
        assertEquals("B", row(first, "tsirm_intvtask", 9).getString("evlstatus"));
        assertEquals("B", row(first, "tsirm_argintv", 500).getString("interviewstatus"));
        // With 82 already at 'B', submitting 81 completes task 9, file task 7 and the arrangement.
        // It also deals task 9's to-do for user 1001 and notifies creator 1009.
        JSONObject last = evaluate("IntvEvlBillOp", "B");
        assertEquals("C", row(last, "tsirm_intvtask", 9).getString("evlstatus"));
        assertEquals("C", row(last, "tsirm_appfiletask", 7).getString("taskstatus"));
        assertEquals("C", row(last, "tsirm_argintv", 500).getString("interviewstatus"));
        assertEquals("[{\"service\":\"todo.deal\",\"args\":[\"9\",1001]},{\"service\":\"message.send\",\"args\":[\"面试评价\",\"面试官已提交面试评价。\",[1009]]}]",
                last.getJSONArray("outbox").toJSONString());
    }
}
