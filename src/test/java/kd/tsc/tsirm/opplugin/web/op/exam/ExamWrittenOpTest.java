/*
 * Checks the written-exam plugins against STORE. Delete flags rows as deleted, and save refuses
 * rows whose stored copy is already flagged. The sync plugin mirrors each saved exam into
 * tsirm_appfileexam and drops the mirror under either delete key.
 */
package kd.tsc.tsirm.opplugin.web.op.exam;

import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static kd.tsc.tsirm.opplugin.web.Runs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class ExamWrittenOpTest {

    /**
     * Exam 11 is live and mirrored by appfileexam row 90, while exam 12 is already flagged
     * deleted. The string carries its own 'store' key, so it is appended as a whole member.
     */
    private static final String STORE = "'store': {'tsirm_examwritten': ["
            + "{'id': 11, 'appfile': {'id': 501}, 'isdelete': false},"
            + "{'id': 12, 'appfile': {'id': 502}, 'isdelete': true}],"
            + "'tsirm_appfileexam': [{'id': 90, 'examid': 11, 'examtype': '1', 'appfile': {'id': 501}}]}";

    @Test
    public void deleteMarksTheSelectedExamsDeleted() {
        // Deleting exam 11 sets isdelete on the existing row instead of removing it.
        JSONObject result = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.exam.ExamWrittenDeleteOp',"
                + "'entity': 'tsirm_examwritten', 'operation': 'delete', 'type': 'donothing', 'selected': [11], " + STORE + "}");
        assertTrue(result.getBooleanValue("success"));
        assertTrue(row(result, "tsirm_examwritten", 11).getBooleanValue("isdelete"));
    }

    @Test
    public void saveRefusesAnExamDeletedInTheStoreAndSavesTheOthers() {
        // Exam 12 is flagged deleted in the store, so it gets a validation keyed by pk 12 and
        // keeps no name. Exam 11 takes the new name.
        JSONObject result = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.exam.ExamWrittenSaveOp',"
                + "'entity': 'tsirm_examwritten', 'operation': 'save', 'type': 'save',"
                + "'rows': [{'id': 11, 'name': 'new'}, {'id': 12, 'name': 'new'}], " + STORE + "}");
        assertEquals("数据不存在，可能已被删除。", result.getJSONArray("validations").getJSONObject(0).getString("message"));
        assertEquals(12L, result.getJSONArray("validations").getJSONObject(0).getLongValue("pk"));
        assertEquals("new", row(result, "tsirm_examwritten", 11).getString("name"));
        assertNull(row(result, "tsirm_examwritten", 12).getString("name"));
    }

    @Test
    public void saveSyncsTheExamToItsAppFileAndBothDeleteKeysRemoveIt() {
        // The new exam 13 for appfile 503 adds a second mirror row beside row 90.
        JSONObject saved = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.exam.ExamWrittenAppFileSyncOp',"
                + "'entity': 'tsirm_examwritten', 'operation': 'save', 'type': 'save',"
                + "'rows': [{'id': 13, 'appfile': {'id': 503}}], " + STORE + "}");
        assertEquals(2, rows(saved, "tsirm_appfileexam").size());
        assertEquals(503L, rows(saved, "tsirm_appfileexam").getJSONObject(1).getJSONObject("appfile").getLongValue("id"));
        for (String key : new String[]{"delete", "logicdelexam"}) {
            // Row 90 is the only mirror of exam 11, so it disappears under both keys while the
            // exam rows stay in the store.
            JSONObject deleted = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.exam.ExamWrittenAppFileSyncOp',"
                    + "'entity': 'tsirm_examwritten', 'operation': '" + key + "', 'type': 'delete', 'selected': [11], " + STORE + "}");
            assertTrue(rows(deleted, "tsirm_appfileexam").isEmpty());
            assertFalse(rows(deleted, "tsirm_examwritten").isEmpty());
        }
    }
}
