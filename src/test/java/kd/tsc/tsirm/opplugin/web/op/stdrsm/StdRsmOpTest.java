/*
 * Exercises the resume, blacklist, trace, reservation and talent-pool plugins through Runs.run
 * against one shared store. It reads back resumes, their entries, pools and sharers. Resume 51 has
 * history version 60 under the same boid, plus education and work entries. Resume 52 is already
 * blacklisted at datastatus 3, and its employee 802 is in a status of period 1020 rather than
 * 1010. Pools 91, 92 and 93 form one chain by parent and longnumber; pool 94 stands alone with one
 * sharer.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class StdRsmOpTest {

    /**
     * Resume 60 is not current and shares boid 51, so it serves as 51's history, and education 72
     * belongs to it. Work entries 81 and 82 span two years and one year.
     */
    private static final String STORE = "'tsirm_stdrsm': [{'id': 51, 'boid': 51, 'fullname': 'Zhang', 'number': 'R51', 'datastatus': '1', 'empid': 801},"
            + "{'id': 52, 'boid': 52, 'fullname': 'Li', 'number': 'R52', 'datastatus': '3', 'empid': 802},"
            + "{'id': 60, 'boid': 51, 'fullname': 'Zhang old', 'iscurrentversion': false}],"
            + "'tsirm_stdeduexp': [{'id': 71, 'stdrsm': 51, 'school': 'PKU', 'endingdate': '2014-07-01', 'education': {'id': 3}},"
            + "{'id': 72, 'stdrsm': 60, 'school': 'Old', 'endingdate': '2012-07-01', 'education': {'id': 2}}],"
            + "'tsirm_stdworkexp': [{'id': 81, 'stdrsm': 51, 'startdate': '2015-01-01', 'endingdate': '2017-01-01'},"
            + "{'id': 82, 'stdrsm': 51, 'startdate': '2017-01-01', 'endingdate': '2018-01-01'}],"
            + "'hrpi_employee': [{'id': 801, 'laborrelstatus': {'id': 31}}, {'id': 802, 'laborrelstatus': {'id': 32}}],"
            + "'hbss_laborrelstatus': [{'id': 31, 'labrelstatusprd': {'id': 1010}}, {'id': 32, 'labrelstatusprd': {'id': 1020}}],"
            + "'tsirm_talentpoolmgt': [{'id': 91, 'number': '01', 'name': 'root', 'longnumber': '01', 'level': 1},"
            + "{'id': 92, 'number': '02', 'name': 'child', 'longnumber': '01.02', 'level': 2, 'parent': {'id': 91}},"
            + "{'id': 93, 'number': '03', 'name': 'leaf', 'longnumber': '01.02.03', 'level': 3, 'parent': {'id': 92}},"
            + "{'id': 94, 'number': '04', 'name': 'empty', 'longnumber': '04', 'level': 1}],"
            + "'tsirm_sharer': [{'id': 5, 'talentpool': 94, 'user': 1009}]";

    /**
     * input is spliced between the user and the store, so it must be JSON members without a
     * trailing comma; every run uses user 1001 and operation key x.
     */
    private static JSONObject run(String op, String entity, String type, String input) {
        return kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op." + op + "', 'entity': '" + entity + "',"
                + "'operation': 'x', 'type': '" + type + "', 'user': 1001, " + input + ", 'store': {" + STORE + "}}");
    }

    @Test
    public void savingAResumeKeepsThePreviousContentAsAHistoryVersionAndRollbackRestoresIt() {
        JSONObject saved = run("stdrsm.StdRsmSaveOp", "tsirm_stdrsm", "save", "'rows': [{'id': 51, 'fullname': 'Zhang new', 'datastatus': '1'}]");
        assertEquals("Zhang new", row(saved, "tsirm_stdrsm", 51).getString("fullname"));
        // Index 3 is the first row after 51, 52 and 60; it keeps the prior full name under boid
        // 51, and its education copy at index 2, after 71 and 72, points to it.
        JSONObject version = rows(saved, "tsirm_stdrsm").getJSONObject(3);
        assertEquals("Zhang", version.getString("fullname"));
        assertEquals(51L, version.getLongValue("boid"));
        assertEquals(version.getLongValue("id"), rows(saved, "tsirm_stdeduexp").getJSONObject(2).getLongValue("stdrsm"));

        // vid 60 selects the history version to restore onto resume 51.
        JSONObject rolledBack = run("stdrsm.StdRsmHisEditOp", "tsirm_stdrsm", "donothing",
                "'rows': [{'id': 51}], 'variables': {'vid': '60', 'stdrsm': '51'}");
        // The rollback copies version 60's name and replaces 51's education: entry 72 is copied as
        // a new row and entry 71 is removed.
        assertEquals("Zhang old", row(rolledBack, "tsirm_stdrsm", 51).getString("fullname"));
        assertEquals("Old", rows(rolledBack, "tsirm_stdeduexp").getJSONObject(2).getString("school"));
        assertNull(row(rolledBack, "tsirm_stdeduexp", 71));
    }

    @Test
    public void entrySaveAndDeleteRecalculateEducationAndWorkYears() {
        JSONObject saved = run("stdrsm.StdRsmEntrySaveOp", "tsirm_stdeduexp", "save",
                "'rows': [{'stdrsm': 60, 'school': 'THU', 'endingdate': '2013-07-01', 'education': {'id': 4}}]");
        // The entry written against history resume 60 lands on current resume 51. The highest
        // education stays 3, from entry 71, whose ending date is later than the new one's, and 51
        // gets a modify time.
        assertEquals(3L, row(saved, "tsirm_stdrsm", 51).getJSONObject("higheducation").getLongValue("id"));
        assertEquals(51L, rows(saved, "tsirm_stdeduexp").getJSONObject(2).getLongValue("stdrsm"));
        assertTrue(row(saved, "tsirm_stdrsm", 51).containsKey("modifytime"));

        // Removing entry 82 leaves entry 81, so workyears becomes 2.0 from its two-year span.
        JSONObject deleted = run("stdrsm.StdRsmEntryDeleteOp", "tsirm_stdworkexp", "delete", "'selected': [82]");
        assertEquals(2.0, row(deleted, "tsirm_stdrsm", 51).getDoubleValue("workyears"), 0.0);
        assertEquals(1, rows(deleted, "tsirm_stdworkexp").size());
    }

    @Test
    public void blacklistDeleteAndRecycleMoveTheDataStatusAndRememberTheFormerOne() {
        // Blacklisting resume 51 moves datastatus from 1 to 3, keeps 1 in predatastatus and copies
        // the reason onto the resume.
        JSONObject black = run("stdrsm.BlackListSaveOp", "tsirm_blacklist", "donothing",
                "'rows': [{'objid': 51, 'blareason': 'cheat', 'createtime': '2026-01-01', 'addsource': '1'}]");
        JSONObject resume = row(black, "tsirm_stdrsm", 51);
        assertEquals("3", resume.getString("datastatus"));
        assertEquals("1", resume.getString("predatastatus"));
        assertEquals("cheat", resume.getString("blareason"));

        // Recovering resume 52 returns it to 1 and writes a single space as the reason.
        JSONObject recovered = run("stdrsm.BlackListRecoverOp", "tsirm_blacklist", "donothing", "'rows': [{'objid': 52}]");
        assertEquals("1", row(recovered, "tsirm_stdrsm", 52).getString("datastatus"));
        assertEquals(" ", row(recovered, "tsirm_stdrsm", 52).getString("blareason"));

        // The ids come from the stdrsm variable, so both resumes go to 4, and each keeps its prior
        // status (3 for 52).
        JSONObject deleted = run("stdrsm.StdRsmDeleteOp", "tsirm_stdrsm", "donothing", "'rows': [{'id': 51}], 'variables': {'stdrsm': '51,52'}");
        assertEquals("4", row(deleted, "tsirm_stdrsm", 51).getString("datastatus"));
        assertEquals("3", row(deleted, "tsirm_stdrsm", 52).getString("predatastatus"));
    }

    @Test
    public void recycleRecoverPutsFormerBlacklistBackOnTheBlacklist() {
        JSONObject result = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.stdrsm.RecycleRecoverOp',"
                + "'entity': 'tsirm_stdrsm', 'operation': 'recover', 'type': 'save', 'selected': [51, 52], 'store': {'tsirm_stdrsm': ["
                + "{'id': 51, 'fullname': 'deleted', 'datastatus': '4', 'predatastatus': '3'}, {'id': 52, 'datastatus': '4', 'predatastatus': '1'}]}}");
        // Each resume returns to its predatastatus, and that field is cleared afterwards.
        assertEquals("3", row(result, "tsirm_stdrsm", 51).getString("datastatus"));
        assertEquals("1", row(result, "tsirm_stdrsm", 52).getString("datastatus"));
        assertNull(row(result, "tsirm_stdrsm", 51).getString("predatastatus"));
    }

    @Test
    public void traceRecordStampsTheResume() {
        // The trace record's track time and job status are copied onto resume 51.
        JSONObject result = run("stdrsm.TraceRecordOp", "tsirm_tracerecord", "save", "'rows': [{'stdrsm': {'id': 51}, 'jobstatus': {'id': 3}}]");
        assertEquals(rows(result, "tsirm_tracerecord").getJSONObject(0).getString("tracktime"), row(result, "tsirm_stdrsm", 51).getString("tracktime"));
        assertEquals(3L, row(result, "tsirm_stdrsm", 51).getJSONObject("jobstatus").getLongValue("id"));
    }

    @Test
    public void reservingAddsThePoolAndRefusesADepartedEmployeeOnTheOnJobForm() {
        String rows = "'rows': [{'stdrsm': 51, 'talentpool': {'id': 92}}, {'stdrsm': 52, 'talentpool': {'id': 92}}]";
        JSONObject onJob = run("stdrsm.ReservereSaveOp", "tsirm_reservere", "save", rows + ", 'variables': {'formId': 'tsirm_stdrsm_onjob'}");
        // On the on-job form, employee 802's period 1020 is refused, and the message names the
        // resume by full name and number. Resume 51 still gets pool 92 in its talentpool
        // multi-value field.
        assertEquals("Li（R52）：该员工已离职，操作失败。\n\n", messages(onJob));
        assertEquals(92L, row(onJob, "tsirm_stdrsm", 51).getJSONArray("talentpool").getJSONObject(0).getLongValue("fbasedataid"));
        assertEquals(1040L, rows(onJob, "tsirm_reservere").getJSONObject(0).getLongValue("talentpool"));
        // Without formId there is no employee check, and both reservations are saved.
        JSONObject otherForm = run("stdrsm.ReservereSaveOp", "tsirm_reservere", "save", rows);
        assertEquals("", messages(otherForm));
        assertEquals(2, rows(otherForm, "tsirm_reservere").size());
    }

    @Test
    public void deletingAPoolRefusesReservedTreesAndDeletesTheSubPools() {
        // A reservation sits on leaf 93 under root 91, and pools 91 and 94 are selected.
        JSONObject refused = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.talentpool.TalentPoolMgtDelOP',"
                + "'entity': 'tsirm_talentpoolmgt', 'operation': 'delete', 'type': 'delete', 'selected': [91, 94],"
                + "'store': {" + STORE + ", 'tsirm_reservere': [{'id': 1, 'stdrsm': 51, 'talentpool': {'id': 93}}]}}");
        // Root 91's tree is refused with one message, while empty pool 94 is deleted, leaving 91,
        // 92 and 93.
        assertEquals("“root”下已有候选人，不可删除。\n", messages(refused));
        assertNull(row(refused, "tsirm_talentpoolmgt", 94));
        assertEquals(3, rows(refused, "tsirm_talentpoolmgt").size());
        // The replace matches only the end of the pool list after 94, adding pool 95 with number
        // and longnumber 102.
        JSONObject deleted = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.talentpool.TalentPoolMgtDelOP',"
                + "'entity': 'tsirm_talentpoolmgt', 'operation': 'delete', 'type': 'delete', 'selected': [92],"
                + "'store': {" + STORE.replace("'level': 1}]", "'level': 1}, {'id': 95, 'number': '102', 'longnumber': '102'}]") + "}}");
        // Deleting 92 also deletes its child 93, leaving 91, 94 and 95.
        assertNull(row(deleted, "tsirm_talentpoolmgt", 93));
        assertEquals(3, rows(deleted, "tsirm_talentpoolmgt").size());
    }

    @Test
    public void savingPoolsBuildsLongNumbersAndSharers() {
        JSONObject created = run("talentpool.TalentPoolManagementOp", "tsirm_talentpoolmgt", "save",
                "'rows': [{'number': '05', 'name': 'new', 'parent': {'id': 93}}]");
        // Index 4 follows the four stored pools. The longnumber is parent 93's 01.02.03 plus
        // ".05", and the level is the parent's 3 plus one.
        JSONObject pool = rows(created, "tsirm_talentpoolmgt").getJSONObject(4);
        assertEquals("01.02.03.05", pool.getString("longnumber"));
        assertEquals(4, pool.getIntValue("level"));
        JSONObject shared = run("talentpool.TalentPoolMgtSavePriOp", "tsirm_talentpoolmgt", "save",
                "'rows': [{'id': 94, 'number': '04'}], 'variables': {'sharers': '[1001, 1002]', 'deleteSharers': '[1009]'}");
        // Sharer 1009 is removed, and the two new sharers follow in the given order with generated
        // ids 100001 and 100002.
        assertEquals("[{\"talentpool\":94,\"user\":1001,\"id\":100001},{\"talentpool\":94,\"user\":1002,\"id\":100002}]",
                rows(shared, "tsirm_sharer").toJSONString());
    }

    @Test
    public void deletingPrivateAndPublicPoolsDropsSharersOrRecordsTheDelete() {
        // Deleting private pool 94 removes its sharer row.
        JSONObject priv = run("talentpool.TalentPoolMgtDelPriOP", "tsirm_talentpoolmgt", "delete", "'selected': [94]");
        assertTrue(rows(priv, "tsirm_sharer").isEmpty());
        // The public delete keeps the sharer and writes a delete record to tsirm_tpoprecord.
        JSONObject pub = run("talentpool.TalentPoolMgtDelPubOP", "tsirm_talentpoolmgt", "delete", "'selected': [94]");
        assertFalse(rows(pub, "tsirm_sharer").isEmpty());
        assertEquals("delete", rows(pub, "tsirm_tpoprecord").getJSONObject(0).getString("optype"));
    }
}
