/*
 * Checks the position and position-bill plugins by running each through Runs.run with a small JSON
 * store. It then reads back positions, their snapshots, bills, manage records and attachments. A
 * position's vid points at its snapshot with datastatus "1"; "0" marks a pending draft and "-1" a
 * superseded or dropped one. Most tests check how one operation moves these together. Loops over
 * operation keys or bill plugins pass the case as the assertion message, so a failure names the
 * case that broke.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static kd.tsc.tsirm.opplugin.web.Runs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class PositionOpTest {

    /**
     * Opens the JSON input with the plugin key and package prefix; each test appends the class
     * name and the closing quote.
     */
    private static final String OP = "'plugin': 'kd.tsc.tsirm.opplugin.web.op.position.";

    /**
     * One enabled workflow for submitting position bills; the submit test appends it, omits it, or
     * sets enable to false by replacing "true".
     */
    private static final String WORKFLOW = "'wf_processdef': [{'id': 1, 'entitynumber': 'tsirm_positionbill', 'operation': 'submit', 'enable': true}]";

    @Test
    public void saveOrdersTheLevelRangeAndCopiesAttachmentsLessTheDeletedOnes() {
        // copyid 9 names the position whose attachments are copied, and attachmentpanelapDELETE
        // lists uids removed on the form, so only u1 of u1 and u2 is copied.
        JSONObject result = run("{" + OP + "PositionSaveOp', 'entity': 'tsirm_positiontpl', 'operation': 'save', 'type': 'save',"
                + "'variables': {'copyid': '9', 'attachmentpanelapDELETE': '[\"u2\"]'},"
                + "'rows': [{'id': 11, 'lowjoblevel': {'id': 302, 'sequence': 5}, 'highjoblevel': {'id': 301, 'sequence': 1}}],"
                + "'store': {'bos_attachment': [{'id': 1, 'entitynum': 'tsirm_positiontpl', 'interid': 9, 'uid': 'u1'},"
                + "{'id': 2, 'entitynum': 'tsirm_positiontpl', 'interid': 9, 'uid': 'u2'}]}}");
        // The low level has sequence 5 and the high level sequence 1, so the save swaps them and
        // lowjoblevel ends at 301.
        assertEquals(301L, row(result, "tsirm_positiontpl", 11).getJSONObject("lowjoblevel").getLongValue("id"));
        // Two source attachments plus one copy make three rows, and the copy of u1 is re-pointed
        // at position 11.
        assertEquals(3, rows(result, "bos_attachment").size());
        assertEquals("u1", rows(result, "bos_attachment").getJSONObject(2).getString("uid"));
        assertEquals(11L, rows(result, "bos_attachment").getJSONObject(2).getLongValue("interid"));
    }

    @Test
    public void manageSaveWritesOneManageRecordPerPosition() {
        JSONObject result = run("{" + OP + "PositionManageSaveOp', 'entity': 'tsirm_positiontpl', 'operation': 'save', 'type': 'save',"
                + "'rows': [{'id': 11, 'recruproc': {'id': 71}}, {'recruproc': {'id': 72}}, {'recruproc': {'id': 73}}],"
                + "'store': {'tsirm_positionmanage': [{'id': 51, 'position': 11, 'recruproc': {'id': 70}}]}}");
        // One manage record per position: 51 moves from process 70 to 71, and two records are
        // created for the new rows.
        assertEquals(3, rows(result, "tsirm_positionmanage").size());
        assertEquals(71L, row(result, "tsirm_positionmanage", 51).getJSONObject("recruproc").getLongValue("id"));
        // The second new position is expected at id 100002, and the third manage record points at
        // it, so records follow row order.
        assertEquals(row(result, "tsirm_positiontpl", 100002).getLongValue("id"), rows(result, "tsirm_positionmanage").getJSONObject(2).getLongValue("position"));
    }

    @Test
    public void commitMakesTheDraftEffectiveWithACurrentSnapshotCarryingTheAttachments() {
        JSONObject result = run("{" + OP + "PositionCommitOp', 'entity': 'tsirm_positiontpl', 'operation': 'commit', 'type': 'save',"
                + "'rows': [{'id': 11, 'positionstatus': 'B'}],"
                + "'store': {'tsirm_positionsnaptpl': [{'id': 30, 'position': 11, 'datastatus': '1'}],"
                + "'bos_attachment': [{'id': 1, 'entitynum': 'tsirm_positiontpl', 'interid': 11, 'uid': 'u1'}]}}");
        JSONObject position = row(result, "tsirm_positiontpl", 11);
        // Commit makes the draft effective (A) and sets status C.
        assertEquals("A", position.getString("positionstatus"));
        assertEquals("C", position.getString("status"));
        // vid points at a new current snapshot, former snapshot 30 is retired to -1, and the
        // attachment is copied onto the new snapshot at index 1.
        JSONObject snap = row(result, "tsirm_positionsnaptpl", position.getLongValue("vid"));
        assertEquals("1", snap.getString("datastatus"));
        assertEquals("-1", row(result, "tsirm_positionsnaptpl", 30).getString("datastatus"));
        assertEquals(snap.getLongValue("id"), rows(result, "bos_attachment").getJSONObject(1).getLongValue("interid"));
    }

    @Test
    public void submitOpensABillWithAWorkflowAndFailsWithoutOne() {
        // input leaves the store open so each case can append WORKFLOW or nothing before closing
        // it; row 11 edits the name from old to new.
        String input = "{" + OP + "PositionSubmitOp', 'entity': 'tsirm_positiontpl', 'operation': 'submit', 'type': 'save',"
                + "'rows': [{'id': 11, 'name': 'new', 'status': 'C'}], 'store': {'tsirm_positiontpl': [{'id': 11, 'name': 'old', 'status': 'C'}]";
        // With an enabled workflow the submit creates a bill at B, moves the position status to B
        // and queues workflow.start.
        JSONObject submitted = run(input + "," + WORKFLOW + "}}");
        assertEquals("B", rows(submitted, "tsirm_positionbill").getJSONObject(0).getString("billstatus"));
        assertEquals("B", row(submitted, "tsirm_positiontpl", 11).getString("status"));
        assertEquals("workflow.start", submitted.getJSONArray("outbox").getJSONObject(0).getString("service"));

        // With no definition the run fails with the no-workflow message and the stored name stays
        // old, so nothing of the row is saved.
        JSONObject refused = run(input + "}}");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("未匹配到工作流，请联系管理员配置。", refused.getString("message"));
        assertEquals("old", row(refused, "tsirm_positiontpl", 11).getString("name"));
        // A disabled definition counts as missing: the same message appears, no bill is created
        // and the outbox stays empty.
        JSONObject disabled = run(input + "," + WORKFLOW.replace("true", "false") + "}}");
        assertEquals("未匹配到工作流，请联系管理员配置。", disabled.getString("message"));
        assertTrue(rows(disabled, "tsirm_positionbill").isEmpty());
        assertTrue(disabled.getJSONArray("outbox").isEmpty());
    }

    @Test
    public void deleteDropsTheMetadataReferenceCheckAndDeletesManagesAndBills() {
        // The base-data delete validator is listed, yet success is expected, so that validator
        // does not block the delete.
        JSONObject result = run("{" + OP + "PositionDeleteOp', 'entity': 'tsirm_positiontpl', 'operation': 'delete', 'type': 'delete',"
                + "'validators': ['kd.bos.service.operation.validate.BaseDataDeleteValidator'], 'selected': [11],"
                + "'store': {'tsirm_positiontpl': [{'id': 11}], 'tsirm_positionmanage': [{'id': 51, 'position': {'id': 11}}],"
                + "'tsirm_positionbill': [{'id': 41, 'position': {'id': 11}}, {'id': 42, 'position': {'id': 12}}]}}");
        assertTrue(result.getBooleanValue("success"));
        // Position 11, manage record 51 and bill 41 go; bill 42 of position 12 remains.
        assertTrue(rows(result, "tsirm_positiontpl").isEmpty());
        assertTrue(rows(result, "tsirm_positionmanage").isEmpty());
        assertEquals(42L, rows(result, "tsirm_positionbill").getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void eachStatusKeyWritesItsStatusToThePositionAndItsSnapshot() {
        // Each pair is an operation key and the positionstatus it should write; both posclose
        // variants expect D.
        String[][] keys = {{"stop_donothing", "C"}, {"posclose_donothing", "D"}, {"posclose_notips", "D"},
                {"posstart_donothing", "A"}, {"finish_donothing", "G"}};
        for (String[] key : keys) {
            JSONObject result = run("{" + OP + "PositionStatusChangeOp', 'entity': 'tsirm_positiontpl', 'operation': '" + key[0]
                    + "', 'type': 'donothing', 'selected': [11], 'store': {'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'B'}],"
                    + "'tsirm_positionsnaptpl': [{'id': 31, 'position': 11, 'datastatus': '1'}]}}");
            // Snapshot 31 of position 11 must get the same status as the position.
            assertEquals(key[0], key[1], row(result, "tsirm_positiontpl", 11).getString("positionstatus"));
            assertEquals(key[0], key[1], row(result, "tsirm_positionsnaptpl", 31).getString("positionstatus"));
        }
    }

    @Test
    public void modifyAddsNoValidatorAndWritesNothing() {
        // Success is expected while the stored name stays old.
        JSONObject result = run("{" + OP + "PositionModifyOp', 'entity': 'tsirm_positiontpl', 'operation': 'modify', 'type': 'donothing',"
                + "'rows': [{'id': 11, 'name': 'new'}], 'store': {'tsirm_positiontpl': [{'id': 11, 'name': 'old'}]}}");
        assertTrue(result.getBooleanValue("success"));
        assertEquals("old", row(result, "tsirm_positiontpl", 11).getString("name"));
    }

    @Test
    public void eachBillOperationMovesTheBillAndItsPosition() {
        // Each triple holds a bill plugin, the bill status it sets (also written to the position's
        // status) and the bill's datastatus: 2 for submit, unsubmit and reject, and 1 for audit,
        // audit-not-pass and discard.
        String[][] ops = {{"PositionBillSubmitedOp", "B", "2"}, {"PositionBillUnSubmitOp", "A", "2"}, {"PositionRejectOp", "D", "2"},
                {"PositionBillAuditOp", "C", "1"}, {"PositionBillAuditNotPassOp", "E", "1"}, {"PositionBillDiscarOp", "F", "1"}};
        for (String[] op : ops) {
            // Position 11 has current snapshot 31, and bill 41 holds draft snapshot 32 at
            // billstatus B.
            JSONObject result = run("{" + OP + "bill." + op[0] + "', 'entity': 'tsirm_positionbill', 'operation': 'x', 'type': 'donothing',"
                    + "'selected': [41], 'store': {'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'B', 'vid': 31}],"
                    + "'tsirm_positionsnaptpl': [{'id': 31, 'position': 11, 'datastatus': '1'}, {'id': 32, 'position': 11, 'datastatus': '0'}],"
                    + "'tsirm_positionbill': [{'id': 41, 'position': 11, 'positionsnap': 32, 'billstatus': 'B'}]}}");
            JSONObject bill = row(result, "tsirm_positionbill", 41);
            assertEquals(op[0], op[1], bill.getString("billstatus"));
            assertEquals(op[0], op[2], bill.getString("datastatus"));
            assertEquals(op[0], op[1], row(result, "tsirm_positiontpl", 11).getString("status"));
            // Only audit makes draft 32 current and moves vid from 31 to 32. Not-pass (E) and
            // discard (F) retire the draft to -1, and the other three leave it at 0. For example,
            // PositionBillDiscarOp expects F, datastatus 1, vid 31 and snapshot 32 at -1.
            boolean audited = "C".equals(op[1]);
            assertEquals(op[0], audited ? 32L : 31L, row(result, "tsirm_positiontpl", 11).getLongValue("vid"));
            assertEquals(op[0], audited ? "1" : "EF".contains(op[1]) ? "-1" : "0", row(result, "tsirm_positionsnaptpl", 32).getString("datastatus"));
        }
    }

    @Test
    public void deletingABillDeletesANeverEffectiveDraftAndRestoresAnEffectivePosition() {
        // Both positions are drafts (positionstatus B), so each is deleted together with its bill
        // and manage record.
        JSONObject result = run("{" + OP + "bill.PositionBillDeleteOp', 'entity': 'tsirm_positionbill', 'operation': 'delete', 'type': 'delete',"
                + "'selected': [41, 42], 'store': {'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'B', 'status': 'B'}, {'id': 12, 'positionstatus': 'B'}],"
                + "'tsirm_positionmanage': [{'id': 51, 'position': 11}, {'id': 52, 'position': 12}],"
                + "'tsirm_positionbill': [{'id': 41, 'position': 11}, {'id': 42, 'position': 12}]}}");
        assertTrue(rows(result, "tsirm_positiontpl").isEmpty());
        assertTrue(rows(result, "tsirm_positionbill").isEmpty());
        assertTrue(rows(result, "tsirm_positionmanage").isEmpty());

        // Position 11 is effective (A) with edited values new and 5, while its current snapshot 31
        // holds old and 3.
        JSONObject effective = run("{" + OP + "bill.PositionBillDeleteOp', 'entity': 'tsirm_positionbill', 'operation': 'delete', 'type': 'delete',"
                + "'selected': [41], 'store': {'tsirm_positiontpl': [{'id': 11, 'name': 'new', 'headcount': 5, 'positionstatus': 'A', 'status': 'B', 'vid': 31}],"
                + "'tsirm_positionsnaptpl': [{'id': 31, 'position': 11, 'datastatus': '1', 'name': 'old', 'headcount': 3, 'vid': 30},"
                + "{'id': 32, 'position': 11, 'datastatus': '0', 'name': 'new', 'headcount': 5}],"
                + "'tsirm_positionbill': [{'id': 41, 'position': 11, 'positionsnap': 32}]}}");
        JSONObject position = row(effective, "tsirm_positiontpl", 11);
        // Deleting bill 41 restores the position from snapshot 31 with status C. vid stays 31
        // rather than taking the snapshot's own vid of 30, and draft 32 is retired.
        assertEquals("C", position.getString("status"));
        assertEquals("old", position.getString("name"));
        assertEquals(3, position.getIntValue("headcount"));
        assertEquals(31L, position.getLongValue("vid"));
        assertEquals("-1", row(effective, "tsirm_positionsnaptpl", 32).getString("datastatus"));
    }
}
