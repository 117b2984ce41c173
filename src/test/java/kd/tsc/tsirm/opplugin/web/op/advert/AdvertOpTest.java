package kd.tsc.tsirm.opplugin.web.op.advert;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static kd.tsc.tsirm.opplugin.web.Runs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class AdvertOpTest {

    /**
     * Channel 1 is enabled without audit, channel 2 is enabled with isaudit, channel 4 is
     * disabled; position 11 has status A and position 12 status D; one enabled workflow definition
     * covers submit of tsirm_advertbilltpl.
     */
    private static final String CHANNELS = "'tsrbd_channel': [{'id': 1, 'name': 'web', 'enable': true}, {'id': 2, 'name': 'agency', 'enable': true, 'isaudit': true},"
            + "{'id': 4, 'name': 'off', 'enable': false}],"
            + "'tsirm_positiontpl': [{'id': 11, 'positionstatus': 'A'}, {'id': 12, 'positionstatus': 'D'}],"
            + "'wf_processdef': [{'id': 1, 'entitynumber': 'tsirm_advertbilltpl', 'operation': 'submit', 'enable': true}]";

    /**
     * Adverts on position 11: 101 and 102 have status S, with 102 topped by user 1001 and urgent;
     * 103 on the audited channel has status D with approvestatus C; 104's channel has
     * advertisement D; 105 has status D and a future start date; 106 sits on the disabled channel.
     */
    private static final String ADVERTS = "'tsirm_advertdetailex': ["
            + "{'id': 101, 'position': {'id': 11}, 'channel': {'id': 1}, 'advertstatus': 'S'},"
            + "{'id': 102, 'position': {'id': 11}, 'channel': {'id': 1}, 'advertstatus': 'S', 'istop': true, 'topuser': 1001, 'isurgent': true},"
            + "{'id': 103, 'position': {'id': 11}, 'channel': {'id': 2}, 'advertstatus': 'D', 'approvestatus': 'C'},"
            + "{'id': 104, 'position': {'id': 11}, 'channel': {'id': 1, 'advertisement': 'D'}, 'advertstatus': 'S'},"
            + "{'id': 105, 'position': {'id': 11}, 'channel': {'id': 1}, 'advertstatus': 'D', 'startdate': '2099-01-01'},"
            + "{'id': 106, 'position': {'id': 11}, 'channel': {'id': 4}, 'advertstatus': 'S'}]";

    /**
     * Bill 201 is a draft with status A for position 11; entry 301 edits advert 101 on the free
     * channel and entry 302 edits advert 103 on the audited channel.
     */
    private static final String BILL = "'tsirm_advertbilltpl': [{'id': 201, 'billno': 'ADV201', 'billstatus': 'A', 'position': {'id': 11}, 'entryentity': ["
            + "{'id': 301, 'advertid': 101, 'channel': {'id': 1, 'name': 'web'}, 'title': 'new web'},"
            + "{'id': 302, 'advertid': 103, 'channel': {'id': 2, 'name': 'agency'}, 'isaudit': true, 'title': 'new agency'}]}]";

    /**
     * Runs AdvertListOp with AdvertOpValidator as user 1001 on the given ids; conf goes straight
     * after ADVERTS, so it must be empty or begin with a comma.
     */
    private static JSONObject list(String key, String selected, String conf) {
        return run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert.AdvertListOp', 'entity': 'tsirm_advertdetailex', 'operation': '" + key
                + "', 'type': 'donothing', 'user': 1001, 'validators': ['kd.tsc.tsirm.opplugin.web.validator.advert.AdvertOpValidator'],"
                + "'selected': [" + selected + "], 'store': {" + CHANNELS + "," + ADVERTS + conf + "}}");
    }

    /**
     * Runs any advert operation plugin; input is placed after the default keys, so its entity or
     * type key replaces the earlier one once the JSON is parsed into a map, and store, like conf,
     * must be empty or start with a comma.
     */
    private static JSONObject op(String plugin, String key, String input, String store) {
        return run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert." + plugin + "', 'entity': 'tsirm_advertdetailex', 'operation': '" + key
                + "', 'type': 'donothing', 'user': 1001, " + input + ", 'store': {" + CHANNELS + "," + ADVERTS + store + "}}");
    }

    /**
     * The result message of some operations is Base64 of UTF-8 JSON text, decoded here for exact
     * comparison.
     */
    private static String decoded(JSONObject result) {
        return new String(Base64.getDecoder().decode(result.getString("message")), StandardCharsets.UTF_8);
    }

    /**
     * Each list key changes only the selected rows, checked one key per run.
     */
    @Test
    public void listKeysChangeTheSelectedAdverts() {
        // The key is spelled refreashadvert, as the plugin is called.
        JSONObject refreshed = list("refreashadvert", "101", "");
        assertTrue(row(refreshed, "tsirm_advertdetailex", 101).containsKey("refreshtime"));

        JSONObject topped = list("top", "101", "");
        assertEquals(1001L, row(topped, "tsirm_advertdetailex", 101).getLongValue("topuser"));
        JSONObject untopped = list("untop", "102", "");
        assertFalse(row(untopped, "tsirm_advertdetailex", 102).getBooleanValue("istop"));
        assertTrue(row(list("urgent", "101", ""), "tsirm_advertdetailex", 101).getBooleanValue("isurgent"));
        assertFalse(row(list("unurgent", "102", ""), "tsirm_advertdetailex", 102).getBooleanValue("isurgent"));

        // Stopping 101 and 102 sets them to D and clears istop on 102.
        JSONObject stopped = list("stopadvert", "101,102", "");
        assertEquals("D", row(stopped, "tsirm_advertdetailex", 102).getString("advertstatus"));
        assertFalse(row(stopped, "tsirm_advertdetailex", 102).getBooleanValue("istop"));
        // Before the stop, adverts 101, 102, 104 and 106 on position 11 have status S, which makes
        // 4; stopping two leaves a pubcount of 2.
        assertEquals(2, row(stopped, "tsirm_positiontpl", 11).getIntValue("pubcount"));
        assertEquals("D", row(list("stopadvertall", "101", ""), "tsirm_advertdetailex", 101).getString("advertstatus"));
    }

    /**
     * Advert 105 starts in future, so it becomes W, and 103 on the audited channel is sent to
     * approval.
     */
    @Test
    public void startPublishesWaitsOrSubmitsByChannelAndStartDate() {
        JSONObject started = list("startadvert", "103,105", "");
        assertEquals("W", row(started, "tsirm_advertdetailex", 105).getString("advertstatus"));
        JSONObject advert = row(started, "tsirm_advertdetailex", 103);
        assertEquals("B", advert.getString("approvestatus"));
        // approvalid on the advert points to the new bill, which must be in status B as well.
        assertEquals("B", row(started, "tsirm_advertbilltpl", advert.getLongValue("approvalid")).getString("billstatus"));
        // The summary counts 0 published, 1 waiting for 105, 1 submitted for 103 and 0 failed.
        assertEquals("{\"启用广告：0条已发布，1条待发布，1条提交审批，0条失败。\":[]}", decoded(started));

        // This input has no validators or user, so the plugin itself must report the missing
        // workflow.
        String start = "{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert.AdvertListOp', 'entity': 'tsirm_advertdetailex', 'operation': 'startadvert',"
                + "'type': 'donothing', 'selected': [103], 'store': ";
        // The replacement only matches the end of the wf_processdef list, so just the workflow
        // becomes disabled while every channel stays as it was.
        JSONObject failed = run(start + "{" + CHANNELS.replace("'enable': true}]", "'enable': false}]") + "," + ADVERTS + "}}");
        assertEquals("{\"启用广告：0条已发布，0条待发布，0条提交审批，1条失败。\":[\"未匹配到工作流，请联系管理员配置。\"]}", decoded(failed));
        // A failed submit must create no bill and leave 103 at approvestatus C.
        assertTrue(rows(failed, "tsirm_advertbilltpl").isEmpty());
        assertEquals("C", row(failed, "tsirm_advertdetailex", 103).getString("approvestatus"));
        // The store returned by the failed run is reused with its workflow enabled again, showing
        // the failure left no half-made state that blocks a retry.
        JSONObject store = failed.getJSONObject("store");
        store.getJSONArray("wf_processdef").getJSONObject(0).put("enable", true);
        JSONObject retried = run(start + store.toJSONString() + "}");
        assertEquals("B", row(retried, "tsirm_advertdetailex", 103).getString("approvestatus"));
    }

    /**
     * The validator reports one message per refused row in selection order, and only valid rows
     * reach successPkIds.
     */
    @Test
    public void listValidatorChecksStatusChannelPublishTypeAndQuota() {
        // Advert 103 is refused for its status, 104 for its publish type, 105 for its status and
        // 106 for its disabled channel, so only 101 passes.
        JSONObject result = list("top", "101,103,104,105,106", ",'tsirm_advertconf': [{'id': 1, 'topnum': 2}]");
        assertEquals("请选择状态为“已发布”的广告进行置顶。\n请选择“发布方式”为“线上发布”的广告进行置顶操作。\n"
                + "请选择状态为“已发布”的广告进行置顶。\n渠道被禁用，不允许操作。\n", messages(result));
        assertEquals("[101]", result.getJSONArray("successPkIds").toJSONString());
        // Advert 102 is already topped, so with topnum 1 the quota is full and 101 is refused;
        // with topnum 2 above, 102 plus 101 made exactly 2 and passed.
        JSONObject full = list("top", "101", ",'tsirm_advertconf': [{'id': 1, 'topnum': 1}]");
        assertEquals("置顶数量限制1个。\n", messages(full));
        // Advert 101 is neither topped nor urgent, so untop and unurgent each give one message,
        // joined here.
        assertEquals("广告未置顶。\n广告未急招。\n", messages(list("untop", "101", "")) + messages(list("unurgent", "101", "")));
        assertEquals("请选择状态为“已停用/发布失败”的广告进行启用。\n", messages(list("startadvert", "101", "")));
        // The store has no wf_processdef table at all, and the validator must still report the
        // missing workflow for the audited channel.
        JSONObject noFlow = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert.AdvertListOp', 'entity': 'tsirm_advertdetailex',"
                + "'operation': 'startadvert', 'type': 'donothing', 'validators': ['kd.tsc.tsirm.opplugin.web.validator.advert.AdvertOpValidator'],"
                + "'selected': [103], 'store': {'tsrbd_channel': [{'id': 2, 'enable': true, 'isaudit': true}], " + ADVERTS + "}}");
        assertEquals("未匹配到工作流，请联系管理员配置。\n", messages(noFlow));
    }

    /**
     * Submitting bill 201 writes the free channel entry straight to advert 101 and sends the
     * audited one to approval.
     */
    @Test
    public void submitPublishesFreeChannelsAndSendsTheOthersToApproval() {
        JSONObject result = op("AdvertTplExOp", "submit", "'selected': [201], 'entity': 'tsirm_advertbilltpl'", "," + BILL);
        assertEquals("new web", row(result, "tsirm_advertdetailex", 101).getString("title"));
        assertEquals("B", row(result, "tsirm_advertdetailex", 103).getString("approvestatus"));
        assertEquals("B", row(result, "tsirm_advertbilltpl", 201).getString("billstatus"));
        // After submit the bill keeps one entry.
        assertEquals(1, rows(result, "tsirm_advertbilltpl").getJSONObject(0).getJSONArray("entryentity").size());

        // With billstatus already B, unsubmit runs as type save and must return the bill to draft
        // status A.
        JSONObject unsubmitted = op("AdvertTplExOp", "unsubmit", "'selected': [201], 'entity': 'tsirm_advertbilltpl', 'type': 'save'",
                "," + BILL.replace("'A'", "'B'"));
        assertEquals("A", row(unsubmitted, "tsirm_advertbilltpl", 201).getString("billstatus"));
    }

    /**
     * Entry 302 says isaudit false while channel 2 still requires audit, and the operation must
     * ask before it goes on.
     */
    @Test
    public void submitAsksToConfirmAChangedApprovalConfigurationAndGoesOnWhenConfirmed() {
        String store = "," + BILL;
        String changed = "'selected': [201], 'entity': 'tsirm_advertbilltpl'";
        JSONObject asked = op("AdvertTplExOp", "submit", changed, store.replace("'isaudit': true, 'title'", "'isaudit': false, 'title'"));
        // The first run stops with success false and puts an advbill_confirm question into
        // interactionconfirm.
        assertFalse(asked.getBooleanValue("success"));
        assertTrue(asked.getJSONObject("variables").getString("interactionconfirm").contains("advbill_confirm"));
        // Answering No ends with success true and only a cancel message.
        JSONObject cancelled = op("AdvertTplExOp", "submit", changed + ", 'variables': {'interactionconfirmresult': '{\"advbill_confirm\": \"No\"}'}",
                store.replace("'isaudit': true, 'title'", "'isaudit': false, 'title'"));
        assertEquals("已取消修改广告。", cancelled.getString("message"));
        assertTrue(cancelled.getBooleanValue("success"));

        // This later tsrbd_channel key replaces the one in CHANNELS, so neither channel needs
        // audit when the Yes answer is given.
        String free = ", 'tsrbd_channel': [{'id': 1, 'enable': true}, {'id': 2, 'enable': true}]";
        JSONObject confirmed = op("AdvertTplExOp", "submit", changed + ", 'variables': {'interactionconfirmresult': '{\"advbill_confirm\": \"Yes\"}'}",
                store.replace("'isaudit': true, 'title'", "'isaudit': false, 'title'") + free);
        assertEquals("广告发布成功。", confirmed.getString("message"));
        // With no audit needed, 103 is published straight away and its status becomes S.
        assertEquals("S", row(confirmed, "tsirm_advertdetailex", 103).getString("advertstatus"));
    }

    /**
     * Submit is refused for a bill on a closed position and for an audited entry with no workflow,
     * while a bill of free entries needs no workflow.
     */
    @Test
    public void submitValidatorRefusesClosedPositionsAndMissingWorkflow() {
        String bill = "," + BILL.replace("'position': {'id': 11}", "'position': {'id': 12}");
        assertEquals("招聘职位已关闭或已完成，不能操作广告。\n",
                messages(op("AdvertTplExOp", "submit", "'selected': [201], 'entity': 'tsirm_advertbilltpl'", bill)));
        // The empty wf_processdef placed after CHANNELS replaces the enabled definition.
        JSONObject noFlow = op("AdvertTplExOp", "submit", "'selected': [201], 'entity': 'tsirm_advertbilltpl'",
                "," + BILL + ", 'wf_processdef': []");
        assertEquals("未匹配到工作流，请联系管理员配置。\n", messages(noFlow));

        // Bill 201 fails for the missing workflow, and bills 202 and 203, both on closed position
        // 12, fail for the position even when 203 has no entries; messages follow the selection
        // order.
        JSONObject second = op("AdvertTplExOp", "submit", "'selected': [201, 202, 203], 'entity': 'tsirm_advertbilltpl'", "," + BILL.replace("}]}]",
                "}]}, {'id': 202, 'billno': 'ADV202', 'billstatus': 'A', 'position': {'id': 12}, 'entryentity': [{'id': 303, 'advertid': 103, 'channel': {'id': 2}}]},"
                + "{'id': 203, 'billno': 'ADV203', 'billstatus': 'A', 'position': {'id': 12}, 'entryentity': []}]") + ", 'wf_processdef': []");
        assertEquals("未匹配到工作流，请联系管理员配置。\n招聘职位已关闭或已完成，不能操作广告。\n招聘职位已关闭或已完成，不能操作广告。\n", messages(second));
        // A refused bill must keep its draft status A.
        assertEquals("A", row(second, "tsirm_advertbilltpl", 202).getString("billstatus"));
        // Removing entry 302 leaves only the free channel entry, which publishes even with no
        // workflow defined.
        JSONObject free = op("AdvertTplExOp", "submit", "'selected': [201], 'entity': 'tsirm_advertbilltpl'",
                "," + BILL.replace(",{'id': 302, 'advertid': 103, 'channel': {'id': 2, 'name': 'agency'}, 'isaudit': true, 'title': 'new agency'}", "")
                        + ", 'wf_processdef': []");
        assertEquals("广告发布成功。", free.getString("message"));
        assertEquals("new web", row(free, "tsirm_advertdetailex", 101).getString("title"));
    }

    /**
     * Top and urgent flags are not saved into the approval bill, so changes made to them while the
     * bill is pending survive approval.
     */
    @Test
    public void listStateStaysOutOfTheApprovalSnapshot() {
        JSONObject opened = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert.ApplicationModifyOp', 'entity': 'tsirm_advertdetailex', 'operation': 'appmodify',"
                + "'type': 'donothing', 'selected': [103], 'store': {" + CHANNELS + "," + ADVERTS.replace("{'id': 103,", "{'id': 103, 'istop': true, 'topuser': 1001,") + "}}");
        JSONObject store = opened.getJSONObject("store");
        // row returns the object held inside store, so setting istop here changes the store passed
        // on to the approval run.
        row(opened, "tsirm_advertdetailex", 103).put("istop", false);
        JSONObject approved = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert.AdvertApproveStatusOp', 'entity': 'tsirm_advertbilltpl',"
                + "'operation': 'approvaled', 'type': 'donothing', 'selected': [" + opened.getString("message") + "], 'store': " + store.toJSONString() + "}");
        assertFalse(row(approved, "tsirm_advertdetailex", 103).getBooleanValue("istop"));
        assertEquals("C", row(approved, "tsirm_advertdetailex", 103).getString("approvestatus"));
    }

    /**
     * Each approval key must give advert 103 the expected approvestatus and advertstatus, while
     * free advert 101 stays published.
     */
    @Test
    public void eachApprovalKeyMovesTheAdvertsOfTheBill() {
        // Each triple is the operation key, then the approvestatus and the advertstatus expected
        // for 103; for example unapproval gives E and K.
        String[][] keys = {{"approvaled", "C", "S"}, {"unapproval", "E", "K"}, {"approvaling", "D", "A"}, {"wait", "G", "A"},
                {"rollbacksubmit", "B", "A"}};
        for (String[] key : keys) {
            // Entry 301 is pointed at advert 0 so only entry 302 refers to a real advert; the
            // ADVERTS appended later replaces the copy in the default store and links 101 and 103
            // to bill 201.
            JSONObject result = op("AdvertApproveStatusOp", key[0], "'selected': [201], 'entity': 'tsirm_advertbilltpl'",
                    "," + BILL.replace("'advertid': 101", "'advertid': 0") + ","
                            + ADVERTS.replace("{'id': 103,", "{'id': 103, 'approvalid': 201,").replace("{'id': 101,", "{'id': 101, 'approvalid': 201,"));
            // The key is the assertion message, so a failure names the operation that broke.
            assertEquals(key[0], key[1], row(result, "tsirm_advertdetailex", 103).getString("approvestatus"));
            assertEquals(key[0], key[2], row(result, "tsirm_advertdetailex", 103).getString("advertstatus"));
            // Both branches of the condition expect S, so 101 is expected to stay S under every
            // key.
            assertEquals(key[0], key[0].equals("approvaled") ? "S" : "S", row(result, "tsirm_advertdetailex", 101).getString("advertstatus"));
        }
        JSONObject approved = op("AdvertApproveStatusOp", "approvaled", "'selected': [201], 'entity': 'tsirm_advertbilltpl'",
                "," + BILL + "," + ADVERTS.replace("{'id': 103,", "{'id': 103, 'approvalid': 201,"));
        // On approval, 103 takes the title from entry 302 of the bill.
        assertEquals("new agency", row(approved, "tsirm_advertdetailex", 103).getString("title"));
        // Advert 103 turns S next to 101, 102, 104 and 106, so position 11 counts 5 published
        // adverts.
        assertEquals(5, row(approved, "tsirm_positiontpl", 11).getIntValue("pubcount"));
    }

    /**
     * Approval bills can be deleted only in draft, and deleting from the list also resets the
     * adverts that pointed at the bill.
     */
    @Test
    public void approvalBillsAreDeletedOnlyInDraft() {
        String store = "," + BILL.replace("}]}]", "}]}, {'id': 202, 'billno': 'ADV202', 'billstatus': 'B'}]") + ","
                + ADVERTS.replace("{'id': 103,", "{'id': 103, 'approvalid': 201,");
        // Bill 202 in status B is refused and bill 201 in status A is deleted.
        JSONObject listed = op("AdvertApprovalListOp", "advertlistdelete", "'selected': [201, 202], 'entity': 'tsirm_advertbilltpl'", store);
        assertEquals("请选择状态为“暂存”的广告申请单进行删除。\n", messages(listed));
        assertNull(row(listed, "tsirm_advertbilltpl", 201));
        // Advert 103 referred to the deleted bill 201 and is expected to end with approvestatus Z.
        assertEquals("Z", row(listed, "tsirm_advertdetailex", 103).getString("approvestatus"));
        JSONObject detail = op("AdvertApprovalDetailOp", "advertdelete", "'selected': [201], 'entity': 'tsirm_advertbilltpl'", store);
        assertNull(row(detail, "tsirm_advertbilltpl", 201));
    }

    /**
     * Abandon sets bill 201 to F and moves its advert 103 to status K and approvestatus F.
     */
    @Test
    public void abandonDiscardsTheBillAndItsAdverts() {
        // This tsirm_advertdetailex list replaces ADVERTS, leaving only advert 103 linked to bill
        // 201.
        JSONObject result = op("AdvertAbandonOp", "abandon", "'selected': [201], 'entity': 'tsirm_advertbilltpl'",
                "," + BILL + ", 'tsirm_advertdetailex': [{'id': 103, 'approvalid': 201, 'advertstatus': 'A'}]");
        assertEquals("F", row(result, "tsirm_advertbilltpl", 201).getString("billstatus"));
        assertEquals("K", row(result, "tsirm_advertdetailex", 103).getString("advertstatus"));
        assertEquals("F", row(result, "tsirm_advertdetailex", 103).getString("approvestatus"));
    }

    /**
     * Fast publish works on new rows: a free channel publishes at once, an audited one goes to
     * approval, and a closed position or a missing workflow is refused.
     */
    @Test
    public void fastPublishPublishesOrSubmitsByChannel() {
        JSONObject published = op("AdvertFastPublishOp", "fastpub", "'rows': [{'id': 107, 'position': {'id': 11}, 'channel': {'id': 1}}]", "");
        assertEquals("{\"success\":[\"广告发布成功。\"]}", decoded(published));
        assertEquals("S", row(published, "tsirm_advertdetailex", 107).getString("advertstatus"));
        JSONObject submitted = op("AdvertFastPublishOp", "fastpub", "'rows': [{'id': 107, 'position': {'id': 11}, 'channel': {'id': 2}}]", "");
        assertEquals("B", row(submitted, "tsirm_advertdetailex", 107).getString("approvestatus"));
        JSONObject closed = op("AdvertFastPublishOp", "fastpub", "'rows': [{'id': 107, 'position': {'id': 12}, 'channel': {'id': 2}}]", "");
        assertEquals("招聘职位已关闭或已完成，不能操作广告。\n", messages(closed));
        // A channel list holding only channel 2 and an empty workflow list replace the defaults,
        // so the audited row has no workflow.
        JSONObject noFlow = op("AdvertFastPublishOp", "fastpub", "'rows': [{'id': 107, 'position': {'id': 11}, 'channel': {'id': 2}}]",
                ", 'wf_processdef': [], 'tsrbd_channel': [{'id': 2, 'enable': true, 'isaudit': true}]");
        assertEquals("未匹配到工作流，请联系管理员配置。\n", messages(noFlow));
    }

    /**
     * Modifying an advert returns a bill id as message, or "0" when the advert's channel is free
     * and no bill is needed.
     */
    @Test
    public void modifyingAnAdvertOpensAnApprovalBillOnlyWhenItsChannelNeedsOne() {
        JSONObject opened = op("ApplicationModifyOp", "appmodify", "'selected': [103]", "");
        // The opened bill's first entry must refer back to advert 103.
        assertEquals(103L, row(opened, "tsirm_advertbilltpl", opened.getLongValue("message"))
                .getJSONArray("entryentity").getJSONObject(0).getLongValue("advertid"));
        assertEquals("0", op("ApplicationModifyOp", "appmodify", "'selected': [101]", "").getString("message"));
        assertEquals("0", op("DoModifyAdvOp", "domodify", "'selected': [101]", "").getString("message"));
        // Only 103 has approvestatus C, so only it becomes G with a draft bill 201.
        String draft = ADVERTS.replace("'approvestatus': 'C'", "'approvestatus': 'G', 'approvalid': 201");
        JSONObject reused = run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.advert.DoModifyAdvOp', 'entity': 'tsirm_advertdetailex',"
                + "'operation': 'domodify', 'type': 'donothing', 'selected': [103], 'store': {" + CHANNELS + "," + draft + "}}");
        // A pending draft bill is reused, so its id 201 comes back rather than a new one.
        assertEquals("201", reused.getString("message"));
        // Without the draft link, a new bill is created whose id is greater than 201.
        assertTrue(op("DoModifyAdvOp", "domodify", "'selected': [103]", "").getLongValue("message") > 201L);
    }

    /**
     * Editing a published advert saves free channel changes directly, and for an audited channel
     * asks first and then puts the change only on a new approval bill.
     */
    @Test
    public void editPublishSavesFreeAdvertsAndSendsOthersToApprovalAfterConfirm() {
        JSONObject saved = op("EditPublishAdvOp", "editpub", "'rows': [{'id': 101, 'position': {'id': 11}, 'channel': {'id': 1}, 'title': 'edit'}]", "");
        assertEquals("广告发布成功。", saved.getString("message"));
        assertEquals("edit", row(saved, "tsirm_advertdetailex", 101).getString("title"));
        String audited = "'rows': [{'id': 103, 'position': {'id': 11}, 'channel': {'id': 2}, 'title': 'edit'}]";
        JSONObject asked = op("EditPublishAdvOp", "editpub", audited, "");
        assertEquals("您所修改的内容，需提交审批。确认提交审批，请点击“发起审批”。", asked.getString("message"));
        JSONObject confirmed = op("EditPublishAdvOp", "editpub", audited
                + ", 'variables': {'interactionconfirmresult': '{\"advert_confirm_audit\": \"Yes\"}'}", "");
        JSONObject advert = row(confirmed, "tsirm_advertdetailex", 103);
        // After Yes the advert's own title stays unset; the edited title lives on the bill entry
        // that approvalid points to.
        assertNull(advert.getString("title"));
        assertEquals("edit", row(confirmed, "tsirm_advertbilltpl", advert.getLongValue("approvalid"))
                .getJSONArray("entryentity").getJSONObject(0).getString("title"));
        JSONObject declined = op("EditPublishAdvOp", "editpub", audited
                + ", 'variables': {'interactionconfirmresult': '{\"advert_confirm_audit\": \"No\"}'}", "");
        // Answering No gives a cancel message saying the changes are not saved.
        assertEquals("已取消修改广告，修改的内容不会保存。", declined.getString("message"));
    }

    /**
     * The edit and modify validators are run by PositionModifyOp on the same four rows, and each
     * must give its own ordered list of messages.
     */
    @Test
    public void editAndModifyValidatorsCheckPositionApprovalAndStatus() {
        // Advert 103 is put in approval under bill ADV9 and 101 is moved to closed position 12.
        String store = ADVERTS.replace("'approvestatus': 'C'", "'approvestatus': 'B', 'advbillno': 'ADV9'")
                .replace("{'id': 101, 'position': {'id': 11}", "{'id': 101, 'position': {'id': 12}");
        // The input stays open at the validators list so each call below appends one validator
        // class name.
        String input = "{'plugin': 'kd.tsc.tsirm.opplugin.web.op.position.PositionModifyOp', 'entity': 'tsirm_advertdetailex', 'operation': 'edit',"
                + "'type': 'donothing', 'selected': [101, 102, 103, 105], 'store': {" + CHANNELS + "," + store + "},"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.advert.";
        assertEquals("招聘职位已关闭或已完成，不能操作广告。\n广告的申请单ADV9正在审批中，请审批完成后再操作。\n数据已发生变化，请刷新后重试。\n",
                messages(run(input + "AdvertEditValidator']}")));
        assertEquals("招聘职位已关闭或已完成，不能操作广告。\n数据已发生变化，请刷新后重试。\n请选择状态为“暂存”、“待重新提交”的单据进行修改。\n"
                + "数据已发生变化，请刷新后重试。\n", messages(run(input + "AdvModifyValidator']}")));
    }
}
