/*
 * Runs each position validator through Runs.run with a JSON job: the operation plugin, entity,
 * operation, acting user, validator classes, the input rows or selected keys, and a store of
 * existing rows keyed by entity number. Tests read the result's validations and successPkIds
 * arrays, or the messages that Runs.messages joins one per line; comparing whole texts also fixes
 * the order in which lines are raised.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class PositionValidatorTest {

    /**
     * Builds the usual job: PositionModifyOp on tsirm_positiontpl as user 1001, with one validator
     * from the position package. The rest text is spliced in raw, so it must be comma-separated
     * JSON members with no trailing comma.
     */
    private static JSONObject runWith(String validator, String operation, String rest) {
        return run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.position.PositionModifyOp', 'entity': 'tsirm_positiontpl',"
                + "'operation': '" + operation + "', 'type': 'donothing', 'user': 1001,"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.position." + validator + "'], " + rest + "}");
    }

    @Test
    public void positionValidatorNeedsBothRangeEndsAndEachUnlimitedItem() {
        JSONObject result = runWith("PositionValidator", "save", "'rows': ["
                + "{'id': 11, 'sex': '1', 'education': {'id': 5}, 'agedown': 18, 'workexpup': 3},"
                + "{'id': 12, 'lowjoblevel': {'id': 3}, 'issexlimit': true, 'isedulimit': true, 'isagelimit': true}]");
        // Only the job level range line and the work years line come back; row 11's lone agedown
        // and row 12's limit flags raise nothing.
        assertEquals("请按要求填写“职级范围”。\n请填写工作年限要求。\n", messages(result));
    }

    @Test
    public void modifyValidatorTakesRecruitingOrPausedPositionsWithNoBillInProcess() {
        JSONObject result = runWith("PositionModifyValidator", "modify", "'selected': [11, 12, 13], 'store': {"
                + "'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'B'}, {'id': 12, 'positionstatus': 'A'}, {'id': 13, 'positionstatus': 'C'}],"
                + "'tsirm_positionbill': [{'id': 41, 'billno': 'B-1', 'position': 12, 'datastatus': '2'}, {'id': 42, 'position': 13, 'datastatus': '1'}]}");
        // Two of the three keys fail, and the second is 12, whose bill 41 has datastatus '2'; 13
        // is the first passing key despite bill 42, so a bill in datastatus '1' does not block it.
        assertEquals(2, result.getJSONArray("validations").size());
        assertEquals(12L, result.getJSONArray("validations").getJSONObject(1).getLongValue("pk"));
        assertEquals(13L, result.getJSONArray("successPkIds").getLongValue(0));
    }

    @Test
    public void commitValidatorChecksStatusRangesAndHeadCount() {
        JSONObject result = runWith("PositionCommitValidator", "commit", "'variables': {'operationValue': 'true'}, 'rows': ["
                + "{'id': 11, 'positionstatus': 'B', 'recruitnum': 10000, 'agedown': 30, 'ageup': 0, 'workexpdown': 9, 'workexpup': 3, 'isworkexplimit': true},"
                + "{'id': 12, 'positionstatus': 'A', 'recruitnum': 10001, 'agedown': 30, 'ageup': 20},"
                + "{'id': 13, 'positionstatus': 'B', 'isrecnumlimit': true}]");
        // All three lines fall to row 12, since 11 and 13 pass: recruitnum 10000 is accepted but
        // 10001 is not, ageup 0 is not held against agedown 30, and row 11's reversed work range
        // passes while isworkexplimit is on.
        assertEquals("仅必填字段录入完善，且有新增或者修改字段未提交的，\"草稿\"、\"招聘中\"、\"已暂停\"职位，可以提交并生效\n"
                + "请按要求填写“年龄区间”。\n请按要求填写“招聘人数”。\n", messages(result));
        assertEquals("[11,13]", result.getJSONArray("successPkIds").toJSONString());
    }

    @Test
    public void billCommitValidatorNeedsAnEnabledSubmitWorkflow() {
        JSONObject result = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.position.bill.PositionBillSubmitedOp', 'entity': 'tsirm_positionbill',"
                + "'operation': 'submit', 'type': 'donothing', 'validators': ['kd.tsc.tsirm.opplugin.web.validator.position.PositionBillCommitValidator'],"
                + "'selected': [41], 'store': {'tsirm_positionbill': [{'id': 41}],"
                + "'wf_processdef': [{'id': 1, 'entitynumber': 'tsirm_positionbill', 'operation': 'submit', 'enable': false}]}}");
        // A process definition with enable false counts as no workflow.
        assertEquals("未匹配到工作流，请联系管理员配置。\n", messages(result));
    }

    @Test
    public void statusChangeValidatorChecksTheStoredStatusPerKey() {
        // Key 14 has no stored row, and the input rows hold only ids, so each status check reads
        // the stored positionstatus and status.
        String store = "'rows': [{'id': 11}, {'id': 12}, {'id': 13}, {'id': 14}], 'store': {'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'A', 'status': 'C'},"
                + "{'id': 12, 'positionstatus': 'C', 'status': 'B'}, {'id': 13, 'positionstatus': 'D'}]}";
        assertEquals("[11]", runWith("PositionStatusChangeValidator", "stop_donothing", store).getJSONArray("successPkIds").toJSONString());
        assertEquals("[12]", runWith("PositionStatusChangeValidator", "posstart_donothing", store).getJSONArray("successPkIds").toJSONString());
        JSONObject close = runWith("PositionStatusChangeValidator", "posclose_donothing", store);
        assertEquals("[11]", close.getJSONArray("successPkIds").toJSONString());
        // Closing passes 11; the three failing keys give one line each, for a bill in process, a
        // status other than recruiting or paused, and a missing position, which fits only 14.
        assertEquals("当前存在流程中的申请单，请处理完成后再进行操作。\n请选择状态为“招聘中/已暂停”的招聘职位进行操作。\n"
                + "招聘职位不存在，请刷新数据。\n", messages(close));
    }

    @Test
    public void statusChangeValidatorLetsOnlyPrincipalsActOnTheDeliveryPage() {
        JSONObject result = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.position.PositionModifyOp', 'entity': 'tsirm_position_delivery',"
                + "'operation': 'stop_donothing', 'type': 'donothing', 'user': 1001,"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.position.PositionStatusChangeValidator'],"
                + "'rows': [{'id': 11}, {'id': 12}], 'store': {'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'A'}, {'id': 12, 'positionstatus': 'A'}],"
                + "'tsirm_positionmanage': [{'id': 51, 'position': 11, 'posprin': [{'fbasedataid': {'id': 1001}}]},"
                + "{'id': 52, 'position': 12, 'posprin': [{'fbasedataid': {'id': 1002}}]}]}}");
        // User 1001 is principal of 11 and 1002 of 12, so with equal statuses the permission line
        // is for 12 and only 11 passes.
        assertEquals("你没有“招聘职位”的数据权限，请联系管理员。\n", messages(result));
        assertEquals("[11]", result.getJSONArray("successPkIds").toJSONString());
    }

    @Test
    public void importValidatorChecksOrganisationsCategoriesScenesAndProcess() {
        JSONObject result = runWith("PositionImportValidator", "importdata", "'variables': {'operationValue': 'true'}, 'rows': ["
                + "{'id': 11, 'createorg': {'id': 100}, 'adminorg': {'id': 200}, 'reccategory': {'id': 1030, 'number': '1030_S'},"
                + "'recruscene': {'id': 9, 'recruitmentcategory': [{'fbasedataid': {'id': 1, 'number': '1030_S'}}]}},"
                + "{'id': 12, 'createorg': {'id': 101}, 'adminorg': {'id': 201}, 'reccategory': {'id': 1020, 'number': '1020_S'},"
                + "'recruscene': {'id': 8, 'recruitmentcategory': []}}],"
                + "'store': {'perm_userorg': [{'id': 1, 'user': 1001, 'orgview': '01', 'org': 100}, {'id': 2, 'user': 1001, 'orgview': '15', 'org': 200}],"
                + "'tsirm_positionmanage': [{'id': 51, 'position': 11, 'recruproc': {'id': 72}}],"
                + "'tsrbd_rqmtproc': [{'id': 71, 'enable': '1', 'group': 1030, 'createorg': 100}, {'id': 72, 'enable': '1', 'group': 1030, 'createorg': 101}]}");
        // Five lines come back, one per field in this order: recruitment process, create org,
        // admin org, category and scene; row 12's orgs 101 and 201 have no permission rows.
        assertEquals("你没有“招聘流程”权限，或数据不可用，请重新选择。\n你没有“创建组织”权限，或数据不可用，请重新选择。\n"
                + "你没有“行政组织”权限，或数据不可用，请重新选择。\n你没有“招聘类型”权限，或数据不可用，请重新选择。\n"
                + "你没有“招聘场景”权限，或数据不可用，请重新选择。\n", messages(result));
        // A super user in bos_user passes orgs 101 and 201 with no permission rows.
        JSONObject superUser = runWith("PositionImportValidator", "importdata", "'rows': [{'id': 12, 'createorg': {'id': 101}, 'adminorg': {'id': 201}}],"
                + "'store': {'bos_user': [{'id': 1001, 'issuperuser': true}]}");
        assertEquals("", messages(superUser));
        // An allorg permission row, with bos_org listing 101, lets create org 101 pass without a
        // row naming it.
        JSONObject allOrgs = runWith("PositionImportValidator", "importdata", "'rows': [{'id': 12, 'createorg': {'id': 101}}],"
                + "'store': {'perm_userorg': [{'id': 1, 'user': 1001, 'orgview': '01', 'allorg': true}], 'bos_org': [{'id': 100}, {'id': 101}]}");
        assertEquals("", messages(allOrgs));
    }
}
