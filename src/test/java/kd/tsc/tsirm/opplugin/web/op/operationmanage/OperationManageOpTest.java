/*
 * Runs the operation-manage plugins through Runs.run and checks the returned rows, messages and
 * outbox entries. Each run names a plugin, an entity, an operation and a JSON store. One shared
 * store has two activation-status slots that each test fills, so the same four employees, 801 to
 * 804, cover opening, cancelling and refusal. Employees 801 and 802 have users 1001 and 1002,
 * while 803 and 804 have none. Only 803 is in labor-relation status 32, whose period differs from
 * the others; OperateEmployeeOp gets its own small store.
 */
package kd.tsc.tsirm.opplugin.web.op.operationmanage;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class OperationManageOpTest {

    /**
     * Builds the nested employee reference of an operation-manage row. The empnumber is "E" plus
     * the id, so id 801 gives E801, which the messages print after the person name. Labor-relation
     * type 5 matches the single bizpermconf row, so the type check passes unless a test removes
     * that row.
     */
    private static String employee(long id, long person, String name) {
        return "{'id': " + id + ", 'empnumber': 'E" + id + "', 'person': {'id': " + person + ", 'name': '" + name + "'}, 'laborreltype': {'id': 5}}";
    }

    /**
     * The two %s slots take the activation statuses of rows 61 and 62, in that order, while rows
     * 63 and 64 stay fixed at A and D. User 1002 already has an empcvaccount row, so a new binding
     * lands at index 1. Resume 51 belongs to employee 801 and resume 52 to 802; application file 2
     * of resume 51 is at A and file 1 of resume 52 is at B.
     */
    private static final String STORE = "'hrpi_employee': [{'id': 801, 'user': {'id': 1001}, 'laborrelstatus': {'id': 31}},"
            + "{'id': 802, 'user': {'id': 1002}, 'laborrelstatus': {'id': 31}}, {'id': 803, 'laborrelstatus': {'id': 32}},"
            + "{'id': 804, 'laborrelstatus': {'id': 31}}],"
            + "'hrpi_person': [{'id': 901, 'personindexid': 9901}, {'id': 902, 'personindexid': 9902}, {'id': 904, 'personindexid': 9904}],"
            + "'hbss_laborrelstatus': [{'id': 31, 'name': 'on', 'labrelstatusprd': {'id': 1010}}, {'id': 32, 'name': 'left', 'labrelstatusprd': {'id': 1020}}],"
            + "'tsrbs_bizpermconf': [{'id': 1, 'laborreltype': {'id': 5}}], 'bos_user': [{'id': 1001}, {'id': 1002}],"
            + "'tsirm_empcvaccount': [{'id': 1, 'user': 1002}],"
            + "'tsirm_stdrsm': [{'id': 51, 'empid': 801, 'status': 'B'}, {'id': 52, 'empid': 802, 'status': 'B'}],"
            + "'tsirm_appfilemdl': [{'id': 1, 'stdrsm': {'id': 52}, 'filestatus': 'B'}, {'id': 2, 'stdrsm': {'id': 51}, 'filestatus': 'A'}],"
            + "'tsirm_operationmanage': [{'id': 61, 'employee': " + employee(801, 901, "Jia") + ", 'activationstatus': '%s'},"
            + "{'id': 62, 'employee': " + employee(802, 902, "Yi") + ", 'activationstatus': '%s'},"
            + "{'id': 63, 'employee': " + employee(803, 903, "Bing") + ", 'activationstatus': 'A'},"
            + "{'id': 64, 'employee': " + employee(804, 904, "Ding") + ", 'activationstatus': 'D'}]";

    /**
     * statuses needs two comma-separated values, since status[1] would be out of range with one;
     * for example "A,C" puts A on row 61 and C on row 62. The selected ids go into the JSON array
     * as they are.
     */
    private static JSONObject run(String op, String statuses, String selected) {
        String[] status = statuses.split(",");
        return kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.operationmanage." + op + "',"
                + "'entity': 'tsirm_operationmanage', 'operation': 'x', 'operationName': 'open', 'type': 'donothing', 'user': 1001,"
                + "'selected': [" + selected + "], 'store': {" + String.format(STORE, status[0], status[1]) + "}}");
    }

    @Test
    public void openingBindsFirstOrAsksTheLicenceWhichRefusesAndSavesFailuresWithStatusC() {
        // Rows start at A (61), C (62), A (63) and D (64).
        JSONObject result = run("OpeningLicenseOp", "A,C", "61, 62, 63, 64");
        assertEquals("B", row(result, "tsirm_operationmanage", 61).getString("activationstatus"));
        // The new account is at index 1 because index 0 is the preset row of user 1002.
        assertEquals(1001L, rows(result, "tsirm_empcvaccount").getJSONObject(1).getLongValue("user"));
        for (long refused : new long[]{62, 64}) {
            JSONObject row = row(result, "tsirm_operationmanage", refused);
            assertEquals("C", row.getString("activationstatus"));
            assertEquals("许可服务拒绝分配许可，请联系系统管理员。", row.getString("failreason"));
        }
        // Outbox entry 1 carries, as its third argument, the person index ids of persons 902 and
        // 904, who belong to the refused rows 62 and 64.
        assertEquals("[9902,9904]", result.getJSONArray("outbox").getJSONObject(1).getJSONArray("args").getJSONArray(2).toJSONString());
        assertEquals("C", row(result, "tsirm_operationmanage", 63).getString("activationstatus"));
        // Employee 803's status 32 is named 'left', which the message quotes; only this employee
        // fails that check, so messages holds one line.
        assertEquals("Bing E803: 该员工用工关系类型为“left”，不能开通。\n", messages(result));
        assertEquals(3, rows(result, "tsirm_operationmanagerd").size());
        assertEquals("B", row(result, "tsirm_stdrsm", 51).getString("status"));
    }

    @Test
    public void openingRefusesAnEmployeeAlreadyOpenAndBindingFailsWithoutAUser() {
        // Row 61 now starts at B and is refused as already open; rows 62 (A) and 64 (D) add no
        // message.
        JSONObject result = run("OpeningLicenseOp", "B,A", "61, 62, 64");
        assertEquals("Jia E801: 该员工已经是开通成功状态，不能重复开通。\n", messages(result));
        // A second run, with no user or operation name and row 64 switched from D to A through
        // replace, isolates employee 804, who has no user.
        JSONObject noUser = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.operationmanage.OpeningLicenseOp',"
                + "'entity': 'tsirm_operationmanage', 'operation': 'x', 'type': 'donothing', 'selected': [64],"
                + "'store': {" + String.format(STORE, "A", "A").replace("'activationstatus': 'D'", "'activationstatus': 'A'") + "}}");
        assertEquals("C", row(noUser, "tsirm_operationmanage", 64).getString("activationstatus"));
        assertEquals("not bos user info", row(noUser, "tsirm_operationmanage", 64).getString("failreason"));
        // Emptying the bizpermconf list leaves type 5 unpermitted; its name is then read from the
        // added hbss_laborreltype row, and the fail reason carries no name prefix.
        JSONObject wrongType = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.operationmanage.OpeningLicenseOp',"
                + "'entity': 'tsirm_operationmanage', 'operation': 'x', 'type': 'donothing', 'selected': [64],"
                + "'store': {" + String.format(STORE, "A", "A").replace("'tsrbs_bizpermconf': [{'id': 1, 'laborreltype': {'id': 5}}]",
                "'tsrbs_bizpermconf': [], 'hbss_laborreltype': [{'id': 5, 'name': 'intern'}]") + "}}");
        assertEquals("该员工用工关系类型为“intern”，不能开通。", row(wrongType, "tsirm_operationmanage", 64).getString("failreason"));
    }

    @Test
    public void cancellingReleasesNothingButMarksTheResumeAndExpiresOpenApplications() {
        JSONObject result = run("CancelLicenseOp", "B,B", "61, 62, 63");
        // Resume 52 of employee 802 has an application file at B, and that employee is expected to
        // be refused as still in recruitment; row 63 is refused because its status A is not
        // open-success.
        assertEquals("Yi E802: 该员工应聘流程还未结束，不能取消开通\nBing E803: 只能对开通状态为“开通成功”的员工进行取消开通。\n", messages(result));
        // Only row 61 passes: it ends at D, its resume 51 at C and its A-status application file 2
        // at G.
        assertEquals("D", row(result, "tsirm_operationmanage", 61).getString("activationstatus"));
        assertEquals("C", row(result, "tsirm_stdrsm", 51).getString("status"));
        assertEquals("G", row(result, "tsirm_appfilemdl", 2).getString("filestatus"));
        assertEquals("C", rows(result, "tsirm_operationmanagerd").getJSONObject(0).getString("operateval"));
        assertEquals("license.release", result.getJSONArray("outbox").getJSONObject(0).getString("service"));
    }

    @Test
    public void operateEmployeeReplacesTheTeamWithOneRowPerEmployeeOfAtMostTen() {
        // Employee 801's labor-relation type class is 1010 and 803's is 1020; the stored member
        // for employee 700 shows that a save replaces the team rather than appending to it.
        String store = "'hrpi_employee': [{'id': 801, 'person': {'name': 'Jia'}, 'laborreltype': {'laborreltypecls': {'id': 1010}}},"
                + "{'id': 803, 'person': {'name': 'Bing'}, 'laborreltype': {'laborreltypecls': {'id': 1020}}}],"
                + "'tsirm_operateemployee': [{'id': 1, 'employee': 700}]";
        String input = "{'plugin': 'kd.tsc.tsirm.opplugin.web.op.operationmanage.OperateEmployeeOp', 'entity': 'tsirm_operateteam',"
                + "'operation': 'save', 'type': 'donothing', 'rows': [{'team': 'T', 'employees': '%s'}], 'store': {" + store + "}}";
        JSONObject saved = kd.tsc.tsirm.opplugin.web.Runs.run(String.format(input, "[801]"));
        assertEquals(1, rows(saved, "tsirm_operateemployee").size());
        assertEquals("T", rows(saved, "tsirm_operateemployee").getJSONObject(0).getString("team"));
        // The format argument closes the first row's string and opens a second row, so the input
        // holds [801] and [801, 803]. Only 803 is reported, because class 1020 is not an
        // in-progress stage.
        assertEquals("Bing的用工关系阶段为非用工进行中。\n", messages(kd.tsc.tsirm.opplugin.web.Runs.run(String.format(input, "[801]'}, {'employees': '[801, 803]"))));
        // Eleven ids exceed the limit of ten, and that message is expected first whatever follows.
        assertTrue(messages(kd.tsc.tsirm.opplugin.web.Runs.run(String.format(input, "[1,2,3,4,5,6,7,8,9,10,11]")))
                .startsWith("最多只能配置10个运营团队成员。\n"));
    }
}
