/*
 * Checks the hire-approval bill plugins against STORE, every run acting as user 1001 on
 * tsirm_hireapprovalsg. Save, modify, submit and effect refuse candidates who are blacklisted, out
 * of process or failing the licence check. The workflow, cancel, discard, delete and change keys
 * update the bill, the candidate's application file, the flow lock and the operation records. Bill
 * 21 on file 4 is the bill most tests act on.
 */
package kd.tsc.tsirm.opplugin.web.op.hire;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class HireApprovalOpTest {

    /**
     * Resume 52 carries datastatus '3', and file 2 (Li) on it is reported as blacklisted. File 3
     * is already 'E', which the tests see as out of process. Bill 21 links file 4 to employee 802,
     * whose person has no personindexid. Bill 24 links file 1 to employee 801, whose person has
     * one. Bill 25 has no file.
     */
    private static final String STORE = "'tsirm_stdrsm': [{'id': 51}, {'id': 52, 'datastatus': '3'}, {'id': 53}, {'id': 54}],"
            + "'tsirm_appfilemdl': [{'id': 1, 'name': 'Zhang', 'stdrsm': {'id': 51}, 'filestatus': 'A'},"
            + "{'id': 2, 'name': 'Li', 'stdrsm': {'id': 52}, 'filestatus': 'A'}, {'id': 3, 'name': 'Wang', 'stdrsm': {'id': 53}, 'filestatus': 'E'},"
            + "{'id': 4, 'name': 'Zhao', 'stdrsm': {'id': 54}, 'filestatus': 'A'}],"
            + "'hrpi_employee': [{'id': 801, 'person': {'id': 901}}, {'id': 802, 'person': {'id': 902}}],"
            + "'hrpi_person': [{'id': 901, 'name': 'Zhang', 'personindexid': 9901}, {'id': 902, 'name': 'Zhao'}],"
            + "'tsirm_hireapprovalsg': [{'id': 21, 'billno': 'H21', 'billstatus': 'B', 'appfile': {'id': 4, 'name': 'Zhao', 'filestatus': 'A'},"
            + "'employee': {'id': 802}},"
            + "{'id': 22, 'billno': 'H22', 'billstatus': 'A', 'appfile': {'id': 2, 'name': 'Li'}, 'employee': {'id': 802}},"
            + "{'id': 23, 'billno': 'H23', 'billstatus': 'A', 'appfile': {'id': 3, 'name': 'Wang'}, 'employee': {'id': 802}},"
            + "{'id': 24, 'billno': 'H24', 'billstatus': 'A', 'appfile': {'id': 1, 'name': 'Zhang'}, 'employee': {'id': 801}},"
            + "{'id': 25, 'billno': 'H25', 'billstatus': 'A'}]";

    /**
     * input is spliced raw into the top-level object, so it must be a member list such as a rows
     * or selected entry, optionally followed by validators.
     */
    private static JSONObject run(String op, String key, String type, String input) {
        return kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.hire.approval." + op + "', 'entity': 'tsirm_hireapprovalsg',"
                + "'operation': '" + key + "', 'type': '" + type + "', 'user': 1001, " + input + ", 'store': {" + STORE + "}}");
    }

    /**
     * Returns null both when no lock row exists and when the first row lacks a lockstatus. Only
     * the first lock row is ever read.
     */
    private static String lockStatus(JSONObject result) {
        return rows(result, "tsirm_flowlock").isEmpty() ? null : rows(result, "tsirm_flowlock").getJSONObject(0).getString("lockstatus");
    }

    @Test
    public void saveRefusesDuplicateBillsAndLocksTheCandidate() {
        // A new bill for file 4 clashes with bill H21, which already exists for the same
        // candidate.
        JSONObject duplicate = run("HireApprovalSaveOp", "save", "save", "'rows': [{'billno': 'H30', 'billstatus': 'A', 'appfile': {'id': 4}}]");
        assertEquals("候选人已有入职申请单H21，不能重复申请。\n", messages(duplicate));
        // Saving bill 21 itself is not a duplicate. It gives file 4 hire status 'A', links the
        // bill to the file and locks the candidate.
        JSONObject saved = run("HireApprovalSaveOp", "save", "save", "'rows': [{'id': 21, 'billno': 'H21', 'billstatus': 'A', 'appfile': {'id': 4}}]");
        assertEquals("", messages(saved));
        assertEquals("A", row(saved, "tsirm_appfilemdl", 4).getString("hirestatus"));
        assertEquals(21L, row(saved, "tsirm_appfilemdl", 4).getLongValue("hireapproval"));
        assertEquals("1", lockStatus(saved));
    }

    @Test
    public void saveAndModifyRefuseABlacklistedOrOutOfProcessCandidate() {
        assertEquals("Li已被加入黑名单，不能保存。\n",
                messages(run("HireApprovalSaveOp", "save", "save", "'rows': [{'id': 22, 'appfile': {'id': 2, 'name': 'Li'}}]")));
        // Bill 23 points at file 3, whose status is 'E'.
        assertEquals("候选人不在招聘流程中，不能变更。\n", messages(run("HireApprovalModifyOp", "modify", "donothing", "'selected': [23]")));
        // Bill 24 passes, while bill 22 is refused because Li is blacklisted.
        assertEquals("Li已被加入黑名单，不能变更。\n", messages(run("HireApprovalModifyOp", "modify", "donothing", "'selected': [24, 22]")));
        // Bill 25 has no file, and its validation carries pk 25.
        JSONObject noFile = run("HireApprovalModifyOp", "modify", "donothing", "'selected': [24, 25]");
        assertEquals("入职申请单未关联应聘档案。\n", messages(noFile));
        assertEquals(25L, noFile.getJSONArray("validations").getJSONObject(0).getLongValue("pk"));
    }

    @Test
    public void submitIsRefusedByTheLicenceForPersonsWithAndWithoutAnIndexId() {
        // All five bills fail. The blacklist, process and missing-file messages come first, in
        // that order, followed by the licence messages for Zhang and Zhao. This shows that a
        // person with an index id and one without are both refused. Nothing succeeds, and file 4
        // gets no hire status.
        JSONObject result = run("HireApprovalSubmitOp", "submit", "donothing", "'selected': [22, 24, 23, 21, 25]");
        assertEquals("Li已被加入黑名单，不能提交。\n候选人不在招聘流程中，不能提交。\n入职申请单未关联应聘档案。\n"
                + "Zhang许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。\n"
                + "Zhao许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。\n", messages(result));
        assertEquals("[]", result.getJSONArray("successPkIds").toJSONString());
        assertNull(row(result, "tsirm_appfilemdl", 4).getString("hirestatus"));
    }

    @Test
    public void submitValidatorRefusesTwoBillsOfOneCandidate() {
        // Bills 21 and 24 are on different files, so the validator stays silent.
        JSONObject result = run("HireApprovalModifyOp", "submit", "donothing", "'selected': [21, 24],"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalSubmitValidator']");
        assertEquals("", messages(result));
        // Both rows name file 4, so each gets the same message.
        JSONObject twice = run("HireApprovalModifyOp", "submit", "donothing", "'rows': [{'id': 21, 'appfile': {'id': 4}}, {'id': 25, 'appfile': {'id': 4}}],"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalSubmitValidator']");
        assertEquals("同一候选人不能同时提交多张入职申请单。\n同一候选人不能同时提交多张入职申请单。\n", messages(twice));
    }

    @Test
    public void effectIsRefusedByTheLicence() {
        // The licence refusal for Zhao leaves bill 21 at 'B' and file 4 at 'A'.
        JSONObject result = run("HireApprovalEffectOp", "effect", "donothing", "'selected': [21]");
        assertEquals("Zhao许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。\n", messages(result));
        assertEquals("B", row(result, "tsirm_hireapprovalsg", 21).getString("billstatus"));
        assertEquals("A", row(result, "tsirm_appfilemdl", 4).getString("filestatus"));
    }

    @Test
    public void eachWorkflowKeyWritesItsStatusRecordsAndLocksOrUnlocks() {
        // Each row holds the key, the expected bill and hire status, the expected operation record
        // and the expected lock status, with null meaning none is written. For example, failaudit
        // sets 'E', records tsirm_disagree_emp_examine and writes no lock.
        String[][] keys = {{"audit", "C", "tsirm_agree_emp_examine", "1"}, {"inaudit", "D", null, "1"},
                {"failaudit", "E", "tsirm_disagree_emp_examine", null}, {"unsubmit", "A", "tsirm_revoke_employ_appform", "1"},
                {"resubmit", "G", null, "1"}};
        for (String[] key : keys) {
            JSONObject result = run("HireApprovalWorkFlowOp", key[0], "donothing", "'selected': [21]");
            JSONObject bill = row(result, "tsirm_hireapprovalsg", 21);
            assertEquals(key[0], key[1], bill.getString("billstatus"));
            // An auditor is written only for the statuses 'C' and 'E', that is, for audit and
            // failaudit.
            assertEquals(key[0], "CE".contains(key[1]), bill.containsKey("auditor"));
            JSONObject record = rows(result, "tsirm_appfileoprecord").isEmpty() ? null : rows(result, "tsirm_appfileoprecord").getJSONObject(0);
            assertEquals(key[0], key[2], record == null ? null : record.getString("opdef"));
            assertEquals(key[0], key[3], lockStatus(result));
            assertEquals(key[0], key[1], row(result, "tsirm_appfilemdl", 4).getString("hirestatus"));
        }
    }

    @Test
    public void cancelDiscardAndDeleteReleaseTheCandidate() {
        // Cancelling bill 21 at 'B' brings it back to 'A' and sets file 4's hire status to 'A' as
        // well.
        JSONObject cancelled = run("HireApprovalCancelOp", "cancel", "donothing", "'selected': [21]");
        assertEquals("A", row(cancelled, "tsirm_hireapprovalsg", 21).getString("billstatus"));
        assertEquals("A", row(cancelled, "tsirm_appfilemdl", 4).getString("hirestatus"));

        // A billstatus of 'F' is outside the statuses that discard allows.
        JSONObject discarded = run("HireApprovalDiscardOp", "discard", "save", "'rows': [{'id': 21, 'billstatus': 'F', 'appfile': {'id': 4}}]");
        assertEquals("只能废弃已生效、审批不通过或待重新提交的入职申请单。\n", messages(discarded));
        // Bill 22 is refused because of the state of its candidate's file.
        JSONObject wrongFile = run("HireApprovalDiscardOp", "discard", "donothing", "'selected': [22]");
        assertEquals("只能废弃候选人在招或待入职的入职申请单。\n", messages(wrongFile));

        // Bill 21 is the current hire approval of file 4, so deleting it clears that link to 0 and
        // releases lock 700. Bill 25 belongs to file 1, but file 1 now points at bill 26, so both
        // that link and lock 701 stay.
        JSONObject deleted = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.hire.approval.HireApprovalDeleteOp',"
                + "'entity': 'tsirm_hireapprovalsg', 'operation': 'delete', 'type': 'delete', 'selected': [21, 25], 'store': {'tsirm_appfilemdl': ["
                + "{'id': 4, 'stdrsm': {'id': 54}, 'hireapproval': 21, 'hirestatus': 'B'}, {'id': 1, 'stdrsm': {'id': 51}, 'hireapproval': 26, 'hirestatus': 'A'}],"
                + "'tsirm_hireapprovalsg': [{'id': 21, 'billstatus': 'B', 'appfile': {'id': 4}}, {'id': 25, 'billstatus': 'E', 'appfile': {'id': 1}},"
                + "{'id': 26, 'billstatus': 'A', 'appfile': {'id': 1}}], 'tsirm_flowlock': [{'id': 700, 'stdrsm': {'id': 54}, 'lockstatus': '1'},"
                + "{'id': 701, 'stdrsm': {'id': 51}, 'lockstatus': '1'}]}}");
        assertNull(row(deleted, "tsirm_hireapprovalsg", 21));
        assertEquals(0L, row(deleted, "tsirm_appfilemdl", 4).getLongValue("hireapproval"));
        assertEquals("0", row(deleted, "tsirm_flowlock", 700).getString("lockstatus"));
        assertEquals(26L, row(deleted, "tsirm_appfilemdl", 1).getLongValue("hireapproval"));
        assertEquals("1", row(deleted, "tsirm_flowlock", 701).getString("lockstatus"));
        assertEquals("tsirm_delete_emp_appform", rows(deleted, "tsirm_appfileoprecord").getJSONObject(0).getString("opdef"));
    }

    @Test
    public void changeSyncsTheTransferStatusAndSaveAndSubmitMarksTheBillSubmitted() {
        // Changing bill 21 sets file 4's transfer status to 'B'.
        JSONObject changed = run("HireApprovalChangeOp", "change", "donothing", "'selected': [21]");
        assertEquals("B", row(changed, "tsirm_appfilemdl", 4).getString("transferstatus"));
        // The new bill H40 is appended after the five seeded bills, hence index 5, and is stored
        // as submitted with status 'B'.
        JSONObject submitted = run("HireApprovalSaveAndSubmitOp", "saveandsubmit", "save", "'rows': [{'billno': 'H40', 'appfile': {'id': 3}}]");
        assertEquals("B", rows(submitted, "tsirm_hireapprovalsg").getJSONObject(5).getString("billstatus"));
    }
}
