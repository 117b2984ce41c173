/*
 * Runs the application-file operation plugins end to end through Runs.run and checks what comes
 * back: store rows, messages, outbox entries and success ids. Each run is described as one JSON
 * string naming the plugin, entity, operation key, selected ids and a seeded store. Most tests
 * start from the shared STORE and add rows by appending a fragment, so a change to STORE shifts
 * the expectations of nearly every test. In that seed, files 1 and 4 share resume 51, whose pid
 * 9001 matches the personindexid of hrpi_person row 801.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import static kd.tsc.tsirm.opplugin.web.Runs.messages;
import static kd.tsc.tsirm.opplugin.web.Runs.row;
import static kd.tsc.tsirm.opplugin.web.Runs.rows;
import static kd.tsc.tsirm.opplugin.web.Runs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class AppFileOpTest {

    /**
     * There are five application files. Files 1 and 4 are both Zhang on resume 51, under positions
     * 11 and 12. File 2 is Li on resume 52, whose datastatus '3' the assertions see reported as a
     * blacklist. Files 3 and 5 are already 'E'. Only file 5 has an appres row, and it leads to
     * delivery 95, which is why stage changes and transfers touch that delivery.
     */
    private static final String STORE = "'tsirm_stdrsm': [{'id': 51, 'mid': 5001, 'pid': 9001}, {'id': 52, 'mid': 5002, 'datastatus': '3'},"
            + "{'id': 53, 'mid': 5003}, {'id': 54, 'mid': 5004}],"
            + "'hrpi_person': [{'id': 801, 'personindexid': 9001, 'name': 'Zhang'}],"
            + "'tsirm_positiontpl': [{'id': 11, 'name': 'Java', 'positionstatus': 'A'}, {'id': 12, 'name': 'Go', 'positionstatus': 'C'},"
            + "{'id': 13, 'positionstatus': 'D'}, {'id': 14, 'positionstatus': 'A'}],"
            + "'tsrbd_recrustg': [{'id': 71, 'name': 'interview'}, {'id': 72, 'name': 'offer', 'isoffer': true}],"
            + "'tsrbd_recrustat': [{'id': 81, 'name': 'to arrange'}],"
            + "'tsirm_appfilemdl': ["
            + "{'id': 1, 'name': 'Zhang', 'stdrsm': {'id': 51, 'mid': 5001, 'pid': 9001, 'status': 'A'}, 'position': {'id': 11}, 'filestatus': 'A', 'recruproc': {'id': 61}},"
            + "{'id': 2, 'name': 'Li', 'stdrsm': {'id': 52, 'mid': 5002, 'status': 'A'}, 'position': {'id': 11}, 'filestatus': 'A', 'recruproc': {'id': 61}},"
            + "{'id': 3, 'name': 'Wang', 'stdrsm': {'id': 53, 'mid': 5003, 'status': 'C'}, 'position': {'id': 11}, 'filestatus': 'E'},"
            + "{'id': 4, 'name': 'Zhang', 'stdrsm': {'id': 51, 'mid': 5001, 'pid': 9001}, 'position': {'id': 12}, 'filestatus': 'B'},"
            + "{'id': 5, 'name': 'Zhao', 'stdrsm': {'id': 54, 'mid': 5004, 'status': 'A'}, 'position': {'id': 12}, 'filestatus': 'E',"
            + "'appres': {'id': 91}, 'phone': '1', 'email': 'z@x', 'recruproc': {'id': 61}, 'isbinddelyrec': true}],"
            + "'tsirm_appres': [{'id': 91, 'name': 'Zhao', 'stdrsm': 5004, 'delivery': {'id': 95}}],"
            + "'tsirm_srrdelivery': [{'id': 95, 'assignstatus': '0', 'appfile': 5}]";

    /**
     * Shorthand for runs that pass no operation variables.
     */
    private static JSONObject run(String op, String key, String selected, String more) {
        return run(op, key, selected, more, "");
    }

    /**
     * op is a path under kd.tsc.tsirm.opplugin.web.op, and every run acts as user 1001 on
     * tsirm_appfilemdl. more is spliced straight after STORE inside the store object, so it must
     * be empty or start with a comma. variables is spliced raw into the variables object in the
     * same way.
     */
    private static JSONObject run(String op, String key, String selected, String more, String variables) {
        return kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op." + op + "', 'entity': 'tsirm_appfilemdl',"
                + "'operation': '" + key + "', 'operationName': '" + key + "', 'type': 'donothing', 'user': 1001,"
                + "'variables': {" + variables + "}, 'selected': [" + selected + "], 'store': {" + STORE + more + "}}");
    }

    /**
     * Builds a store fragment, with its own leading comma, that holds flow lock 700 on resume 51
     * for the given file, locker and status; the tests pass "1" for a held lock.
     */
    private static String lock(long appFile, long locker, String status) {
        return ",'tsirm_flowlock': [{'id': 700, 'stdrsm': {'id': 51}, 'appfile': {'id': " + appFile + "}, 'locker': {'id': " + locker
                + "}, 'lockstatus': '" + status + "'}]";
    }

    @Test
    public void lockLocksTheResumeOnceAndRecordsIt() {
        // Files 1 and 2 are on different resumes, so each gets its own lock row, and the first is
        // locked by the running user.
        JSONObject locked = run("appfile.AppFileFlowLockOp", "lock", "1, 2", "");
        assertEquals(2, rows(locked, "tsirm_flowlock").size());
        assertEquals(1001L, rows(locked, "tsirm_flowlock").getJSONObject(0).getLongValue("locker"));
        assertEquals("tsirm_lock", rows(locked, "tsirm_appfileoprecord").getJSONObject(1).getString("opdef"));
        // A held lock on file 4 covers resume 51, so selecting file 1 now draws the already-locked
        // message for Zhang.
        assertEquals("候选人Zhang已锁定，无需重复锁定。\n", messages(run("appfile.AppFileFlowLockOp", "lock", "1, 2", lock(4, 1001, "1"))));
        // Files 1 and 4 share resume 51: one locks it and the other is refused, which leaves a
        // single lock row.
        JSONObject oneCandidate = run("appfile.AppFileFlowLockOp", "lock", "1, 4", "");
        assertEquals("候选人Zhang已锁定，无需重复锁定。\n", messages(oneCandidate));
        assertEquals(1, rows(oneCandidate, "tsirm_flowlock").size());
        // The validator reports the clash once per selected file, which is why the same message
        // appears twice.
        JSONObject mutex = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.appfile.AppFileOperateOp',"
                + "'entity': 'tsirm_appfilemdl', 'operation': 'changestagestatus', 'type': 'donothing', 'selected': [1, 4],"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.appfile.AppFileLockValidator'], 'store': {" + STORE + "}}");
        assertEquals("Zhang、Zhang为同一候选人，不能同时操作。\nZhang、Zhang为同一候选人，不能同时操作。\n", messages(mutex));
    }

    @Test
    public void onlyTheLockerUnlocks() {
        // The lock on file 4 belongs to user 1002, not to the running user 1001, and Li holds no
        // lock at all. Li's message comes first even though file 4 was selected first.
        JSONObject refused = run("appfile.AppFileUnFlowLockOp", "unlock", "4, 2", lock(4, 1002, "1"));
        assertEquals("候选人“Li”未锁定，无需解锁。\n你不是候选人“Zhang”的锁定人，无法进行解锁。\n", messages(refused));
        // Unlocking by the locker sets lockstatus to "0" on the existing row rather than removing
        // the row.
        JSONObject unlocked = run("appfile.AppFileUnFlowLockOp", "unlock", "4", lock(4, 1001, "1"));
        assertEquals("0", row(unlocked, "tsirm_flowlock", 700).getString("lockstatus"));
        assertEquals("tsirm_unlock", rows(unlocked, "tsirm_appfileoprecord").getJSONObject(0).getString("opdef"));
    }

    @Test
    public void archiveTakesOnlyFilesWaitingForEntryAndTheLicenceRefusalIsOnlyLogged() {
        // File 1 is still 'A' and is refused, while file 4 at 'B' moves to 'C'. The licence check
        // is queued in the outbox as license.verify instead of stopping the archive.
        JSONObject result = run("appfile.AppFileArchiveOp", "archive", "1, 4", "");
        assertEquals("Zhang当前状态为“在招”，只能归档待入职的候选人。\n", messages(result));
        assertEquals("C", row(result, "tsirm_appfilemdl", 4).getString("filestatus"));
        assertEquals("license.verify", result.getJSONArray("outbox").getJSONObject(0).getString("service"));
        // File 6 has no person link and runs against a store that holds only its own row.
        JSONObject noPerson = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.appfile.AppFileArchiveOp',"
                + "'entity': 'tsirm_appfilemdl', 'operation': 'archive', 'type': 'donothing', 'selected': [6],"
                + "'store': {'tsirm_appfilemdl': [{'id': 6, 'name': 'Qian', 'stdrsm': {'id': 55}, 'filestatus': 'B'}]}}");
        assertEquals("C", row(noPerson, "tsirm_appfilemdl", 6).getString("filestatus"));
    }

    @Test
    public void fileStatusAndBlacklistDecideWhichOperationsPass() {
        // File 4 is refused for its 'B' status and file 2 for the blacklist, leaving file 3 as the
        // only success. The messages follow that order, not the selection order.
        JSONObject transfer = run("appfile.AppFileOperateOp", "transferpos", "2, 3, 4", "");
        assertEquals("Zhang当前状态为“待入职”，不能转职位。\nLi已在黑名单中，不能转职位。\n", messages(transfer));
        assertEquals("[3]", transfer.getJSONArray("successPkIds").toJSONString());
        // The same status rule holds under the archive key: file 1 at 'A' fails and file 4 passes.
        assertEquals("[4]", run("appfile.AppFileOperateOp", "archive", "1, 4", "").getJSONArray("successPkIds").toJSONString());
        // The blacklist message embeds the operation key. Under the key lock, the same file 2
        // passes without any message.
        JSONObject verified = run("appfile.BlacklistVerifyOp", "blacklistverify", "1, 2", "");
        assertEquals("Li已在黑名单中，不能blacklistverify。\n", messages(verified));
        assertEquals("", messages(run("appfile.BlacklistVerifyOp", "lock", "2", "")));
    }

    @Test
    public void changeStageMovesFilesOfOneProcessAndTheLicenceRefusesKnownPersons() {
        // Stage 71 and status 81 match the seeded tsrbd rows, and reason 3 is copied into the
        // stage trace.
        String stage = "'recruitmentstage': '71', 'recruitmentstatus': '81', 'reason': '3'";
        // File 5 reaches delivery 95 through appres 91. The new status therefore lands on the
        // delivery, the stage on the file, and the last stage on resume 54.
        JSONObject moved = run("appfile.ChangeStageStatusOp", "changestagestatus", "5", "", stage);
        assertEquals("Zhao成功转移到“interview”环节-“to arrange”状态。", moved.getString("message"));
        assertEquals(71L, row(moved, "tsirm_appfilemdl", 5).getLongValue("recrustg"));
        assertEquals(81L, row(moved, "tsirm_srrdelivery", 95).getLongValue("recrustat"));
        assertEquals(71L, row(moved, "tsirm_stdrsm", 54).getLongValue("laststage"));
        assertEquals(3L, rows(moved, "tsirm_stagetrace").getJSONObject(0).getLongValue("reason"));
        assertEquals("tsirm_chang_link_status", rows(moved, "tsirm_appfileoprecord").getJSONObject(0).getString("opdef"));

        // Stage 72 is the offer stage, which needs phone and email, and files 1 and 2 have
        // neither. File 1, whose resume pid 9001 matches seeded person 801, also gets the licence
        // message, while Li does not.
        JSONObject refused = run("appfile.ChangeStageStatusOp", "changestagestatus", "1, 2", "", stage.replace("71", "72"));
        assertEquals("Zhang的手机或邮箱为空，不能进入发放offer环节。\nLi的手机或邮箱为空，不能进入发放offer环节。\nZhang许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。\n",
                messages(refused));
        // File 2 is in process 61 while file 4 has none, so the process mismatch is reported
        // before anything else.
        assertTrue(messages(run("appfile.ChangeStageStatusOp", "changestagestatus", "2, 4", "", stage))
                .startsWith("只能对相同流程下的候选人进行转移环节状态。\n"));
    }

    @Test
    public void eliminateReleasesTheLockAndRecoverTakesItBack() {
        // Eliminating file 1 as its locker sets the file to 'E' and stores reason 33. It also
        // moves lock 700 to status "2" rather than deleting it.
        JSONObject out = run("appfile.OutCandidateOp", "eliminate", "1", lock(1, 1001, "1"),
                "'eliminationreason': '33', 'description': '{\"note\": \"n\"}'");
        JSONObject file = row(out, "tsirm_appfilemdl", 1);
        assertEquals("E", file.getString("filestatus"));
        assertEquals(33L, file.getLongValue("eliminatereason"));
        assertEquals("2", row(out, "tsirm_flowlock", 700).getString("lockstatus"));
        assertEquals("Zhang淘汰成功。", out.getString("message"));
        // A reason of 0 makes the run report the elimination failure through its single message
        // field.
        assertEquals("淘汰失败", run("appfile.OutCandidateOp", "eliminate", "2", "", "'eliminationreason': '0'")
                .getString("message"));

        // File 5 is eliminated and holds a lock in status "2". File 3 is eliminated too but is
        // reported as no longer valid. File 2 at 'A' is refused because it was never eliminated.
        JSONObject recovered = run("appfile.RecoverAppFileOp", "recover", "5, 3, 2", ",'tsirm_flowlock': [{'id': 700, 'stdrsm': {'id': 54},"
                + "'appfile': {'id': 5}, 'lockstatus': '2'}]");
        assertEquals("只能对已淘汰的候选人进行恢复。\n候选人已失效，无法再推进招聘流程。\n", messages(recovered));
        // Recovery returns file 5 to 'A', takes its lock back to "1" and writes a status record.
        assertEquals("A", row(recovered, "tsirm_appfilemdl", 5).getString("filestatus"));
        assertEquals("1", row(recovered, "tsirm_flowlock", 700).getString("lockstatus"));
        assertEquals("A", rows(recovered, "tsirm_appfilestatusrec").getJSONObject(0).getString("filestatus"));
    }

    @Test
    public void outCandidateValidatorRefusesFilesLockedByAnotherPosition() {
        // PositionModifyOp only carries the validator here. File 1 is on resume 51, which the lock
        // fragment holds for file 4 under position 12, so file 1 is refused and file 2 passes.
        JSONObject result = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.position.PositionModifyOp',"
                + "'entity': 'tsirm_appfilemdl', 'operation': 'eliminate', 'type': 'donothing', 'selected': [1, 2],"
                + "'validators': ['kd.tsc.tsirm.opplugin.web.validator.appfile.OutCandidateValidator'], 'store': {" + STORE + lock(4, 1001, "1") + "}}");
        assertEquals("候选人“Zhang”已被其他职位锁定，不能操作。\n", messages(result));
    }

    @Test
    public void recoverRefusesACandidateAlreadyInProcessForThePosition() {
        // The fragment adds a second tsirm_appfilemdl list. The test expects the list holding file
        // 6, already 'A' for resume 54 at position 12, to make the recovery of file 5 fail.
        JSONObject result = run("appfile.RecoverAppFileOp", "recover", "5", (",'tsirm_appfilemdl': [{'id': 5, 'stdrsm': {'id': 54, 'mid': 5004, 'status': 'A'}, 'position': {'id': 12}, 'filestatus': 'E'},"
                        + "{'id': 6, 'stdrsm': {'id': 54, 'mid': 5004}, 'position': {'id': 12}, 'filestatus': 'A'}]"));
        assertEquals("候选人已存在于该职位中，恢复失败。\n", messages(result));
    }

    @Test
    public void transferCreatesTheApplicationUnderTheTargetPositionAndEliminatesTheOld() {
        // File 5 moves to position 11 and is eliminated. File 4 fails on its status, and file 1
        // fails because it is already at position 11. The extra education row belongs to appres
        // 91, the application behind file 5.
        JSONObject result = run("appfile.TransferPositionOp", "transferpos", "5, 4, 1", ",'tsirm_rsmeduexp': [{'id': 401, 'rsm': 91}]",
                "'position': '11', 'istpeliminate': 'true'");
        assertEquals("Zhao转职位成功且淘汰成功。", result.getString("message"));
        assertEquals("Zhang当前状态为“待入职”，不能transferpos。\nZhang已在此职位下，不能进行转移且淘汰失败。\n", messages(result));
        assertEquals("E", row(result, "tsirm_appfilemdl", 5).getString("filestatus"));
        // Index 5 is the first row after the five seeded files, which is the new file. Likewise,
        // index 1 of tsirm_srrdelivery is the delivery created after delivery 95.
        JSONObject created = rows(result, "tsirm_appfilemdl").getJSONObject(5);
        assertEquals(11L, created.getLongValue("position"));
        assertEquals("A", created.getString("filestatus"));
        assertEquals(1080L, rows(result, "tsirm_srrdelivery").getJSONObject(1).getLongValue("appmthd"));
        assertEquals(created.getLongValue("id"), rows(result, "tsirm_srrdelivery").getJSONObject(1).getLongValue("appfile"));
        // The old delivery still points at file 5, and the education row is copied, so two now
        // exist.
        assertEquals(5L, row(result, "tsirm_srrdelivery", 95).getLongValue("appfile"));
        assertEquals(2, rows(result, "tsirm_rsmeduexp").size());

        // Position 14 is open, so file 1 gets as far as the licence check and fails there.
        JSONObject licensed = run("appfile.TransferPositionOp", "transferpos", "1", "", "'position': '14'");
        assertEquals("Zhang许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。\n", messages(licensed));
        // Position 13 has positionstatus 'D', and the run reports it as closed through the single
        // message field.
        assertEquals("该职位已关闭，请重新选择职位进行转入。",
                run("appfile.TransferPositionOp", "transferpos", "5", "", "'position': '13'").getString("message"));
    }

    @Test
    public void discardGivesUpUnassignedDeliveriesAndAllocationPublishesTheRule() {
        // Resume 31's nested delivery 95 is unassigned ('0'), while resume 32's delivery 96 is
        // already '1'. The store's own row for delivery 95 has no assignstatus.
        String resumes = "'tsirm_srrrsm': [{'id': 31, 'fullname': 'A', 'delivery': {'id': 95, 'assignstatus': '0'}},"
                + "{'id': 32, 'fullname': 'B', 'delivery': {'id': 96, 'assignstatus': '1'}}], 'tsirm_srrdelivery': [{'id': 95}, {'id': 96, 'assignstatus': '1'}]";
        // Discarding refuses the already-assigned resume B and sets delivery 95 to "2".
        JSONObject discarded = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.rsm.DiscardPositionOp',"
                + "'entity': 'tsirm_srrrsm', 'operation': 'discard', 'type': 'donothing', 'selected': [31, 32], 'store': {" + resumes + "}}");
        assertEquals("B已被其他用户分配\n", messages(discarded));
        assertEquals("2", row(discarded, "tsirm_srrdelivery", 95).getString("assignstatus"));
        // Running the allocation rule queues msg.positionRule and leaves delivery 95's
        // assignstatus unset.
        JSONObject allocated = kd.tsc.tsirm.opplugin.web.Runs.run("{'plugin': 'kd.tsc.tsirm.opplugin.web.op.rsm.UnAllocateRsmListOp',"
                + "'entity': 'tsirm_srrrsm', 'operation': 'execallocrule', 'type': 'donothing', 'selected': [31, 32], 'store': {" + resumes + "}}");
        assertEquals("msg.positionRule", allocated.getJSONArray("outbox").getJSONObject(0).getString("service"));
        assertNull(row(allocated, "tsirm_srrdelivery", 95).getString("assignstatus"));
        assertTrue(allocated.getBooleanValue("success"));
    }
}
