/*
 * Checks a batch of application files for a move to another position and, within the same validate
 * call, carries out the move. Files in employee status, or whose stdrsm.mid already has a file at
 * the target position taken from the "position" option, are dropped from transferDataEntitySet.
 * The files left are then checked against the licence service, and a FORBIDDEN result stops the
 * run. Each remaining file's resume is copied and saved under the constructor's position,
 * successes go into tpSuccessEntitySet and one operation record, and with "istpeliminate" set,
 * successful files whose status is invalid get a fatal error. The set fields are rebuilt on each
 * validate call in this order.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;

/**
 * @Description 转下一岗位校验器
 **/
public class TransferPositionValidator extends HRDataBaseValidator {
    /**
     * 转岗位申请方式id
     */
    private final static Long APP_METHOD_TRANSFER_POS_ID = 1080L;
    /**
     * The target position record. It is passed to the save service for every copied resume, and
     * its name goes into the operation record.
     */
    private final DynamicObject position;
    /**
     * The set returned by the lookup for the target position. Each entity's stdrsm.mid is tested
     * against it.
     */
    private Set<Long> existStdRsmMids = null;
    /**
     * The working set of entities still eligible for transfer. Each check removes the entities it
     * rejects, so transferPosition only sees files that passed every check.
     */
    private Set<ExtendedDataEntity> transferDataEntitySet = null;
    /**
     * 创建/接收申请成功有效的dataEntity集合
     */
    private Set<ExtendedDataEntity> tpSuccessEntitySet = null;

    public TransferPositionValidator(DynamicObject position) {
        this.position = position;
    }

    /**
     * 待操作的数据倒序处理
     */
    @Override
    public void validate() {
        // Writing the reversed array back with setDataEntities means every later getDataEntities
        // call, and each loop over that array, sees the batch last-first. Loops over the HashSet
        // fields do not keep this order.
        ArrayList<ExtendedDataEntity> extendedDataEntities = Lists.newArrayList(getDataEntities());
        Collections.reverse(extendedDataEntities);
        setDataEntities(extendedDataEntities.toArray(new ExtendedDataEntity[0]));
        // Must run first, because it creates transferDataEntitySet, which validateLicense and
        // transferPosition read.
        validateTransferPosRequest();
        //校验许可
        if (! validateLicense()) {
            // A FORBIDDEN licence result has already marked every remaining entity fatal, so no
            // resume is copied and no elimination check runs.
            return;
        }
        //执行转岗位
        transferPosition();
        //校验转岗位后的淘汰
        validateEliminate();
    }

    /**
     * 校验初聘许可
     */
    private boolean validateLicense() {
        // Only entities that survived the status and duplicate checks are verified. With none
        // left, true is returned and the transfer step runs over an empty set.
        List<Long> appFileIds = transferDataEntitySet.stream().map(ExtendedDataEntity::getDataEntity).map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
        if (appFileIds.size() == 0){
            return true;
        }
        List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);
        //初聘许可
        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_appfile_view", pids);
        if ("FAIL".equals(resultMap.get("STATE").toString())) {
            Map<String,String> data = (Map) resultMap.get("DATA");
            String message = data.get("infoType");
            // FORBIDDEN rejects the whole remaining batch and returns false. Any other failure
            // kind only rejects the files listed below.
            if("FORBIDDEN".equals(message)){
                for (ExtendedDataEntity dataEntity : transferDataEntitySet) {
                    String tip = ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。","TransferPositionValidator_10","tsc-tsirm-opplugin");
                    addFatalErrorMessage(dataEntity, tip);

                }
                return false;
            }else {
                // The loop runs over a copy because matching entities are removed from
                // transferDataEntitySet inside it. Removing from the HashSet being iterated would
                // throw ConcurrentModificationException.
                Set<ExtendedDataEntity> extendedDataEntities = Sets.newHashSet(transferDataEntitySet);
                for (ExtendedDataEntity dataEntity : extendedDataEntities) {
                    Set<Long> appids = new HashSet<>(extendedDataEntities.size());
                    // NEXISTID and EXCEPTID hold pids, which are mapped back to app file ids so
                    // they can be compared with each entity's id. For example, if EXCEPTID is [p1]
                    // and p1 maps to file 5, the entity with id 5 gets a fatal error and is
                    // dropped, and the others stay.
                    List<Long> nexistids = (List<Long>) resultMap.get("NEXISTID");
                    List<Long> exceptids = (List<Long>) resultMap.get("EXCEPTID");
                    if (nexistids != null && nexistids.size() > 0) {
                        List<Long> appFileIdByPid = AppFileHelper.getAppFileIdByPid(nexistids);
                        appids.addAll(appFileIdByPid);

                    }
                    if (exceptids != null && exceptids.size() > 0) {
                        List<Long> appFileIdByPid = AppFileHelper.getAppFileIdByPid(exceptids);
                        appids.addAll(appFileIdByPid);
                    }
                    DynamicObject appfile = dataEntity.getDataEntity();
                    Long appid = appfile.getLong("id");
                    if (appids.contains(appid)) {
                        String name = appfile.getString("name");
                        String tip = ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。","TransferPositionValidator_11","tsc-tsirm-opplugin",name);
                        addFatalErrorMessage(dataEntity, tip);
                        transferDataEntitySet.remove(dataEntity);
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * 转岗位 为候选人在目标职位下生成新的应聘信息并记录操作
     */
    private void transferPosition() {

        //成功的entity集合
        tpSuccessEntitySet = Sets.newHashSetWithExpectedSize(transferDataEntitySet.size());
        //成功的MID，防止同时两个进度相同的相同MID的档案转岗操作
        HashSet<Long> tpSuccessMidSet = Sets.newHashSetWithExpectedSize(transferDataEntitySet.size());
        for (ExtendedDataEntity dataEntity : transferDataEntitySet) {
            DynamicObject appFile = dataEntity.getDataEntity();
            Long rsmId = appFile.getLong("appres.id");
            Long mid = dataEntity.getDataEntity().getLong("stdrsm.mid");
            //本次操作中该MID尚未转岗位成功时，执行转岗位接收操作
            if (! tpSuccessMidSet.contains(mid)) {
                AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
                // A null resume is skipped: the entity gets no message and is not counted as a
                // success.
                if (appResumeBo != null) {
                    ResumeBoHelper.loadAllListData(appResumeBo);
                    // The copy is changed, not the loaded resume. It gets the transfer application
                    // method and source TP, is linked to the same standard resume mid, and is then
                    // saved under the target position.
                    AppResumeBo copyRsm = ResumeBoHelper.copy(appResumeBo);
                    copyRsm.getDelivery().set("appmthd", APP_METHOD_TRANSFER_POS_ID);
                    copyRsm.getRsm().set("rsmsource", RsmSourceEnum.TP.getCode());
                    copyRsm.getRsm().set("stdrsm", mid);
                    SaveCandidateResult handle = AddResumeHandleService.getInstance().handle(copyRsm, position, true);
                    if (handle.isSuccess()) {
                        tpSuccessEntitySet.add(dataEntity);
                        tpSuccessMidSet.add(mid);
                    }else{
                        // A failed save is reported with the same already-at-this-position message
                        // as a duplicate mid.
                        this.showRepeatAppMsg(dataEntity);
                    }
                }
            } else {
                showRepeatAppMsg(dataEntity);
            }
        }
        //操作记录
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(1);
        // One record is sent for the whole batch, listing only the successful file ids together
        // with the target position's name.
        params.put(OpDefEnum.TSIRM_SWITCH_POSITION.getCode(), position.getString("name"));
        List<Long> appFileIdList = tpSuccessEntitySet.stream().map(dyo -> dyo.getDataEntity().getLong("id")).collect(Collectors.toList());
        AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.TSIRM_SWITCH_POSITION,
                appFileIdList, params);
    }

    /**
     * 重复转岗位检测
     */
    private void showRepeatAppMsg(ExtendedDataEntity dataEntity) {
        // Entities already in getFalseDataEntities get no further message.
        if (getFalseDataEntities().contains(dataEntity)) {
            return;
        }
        // When the istpeliminate option is true, the message also says that elimination failed.
        boolean isEliminated = Boolean.parseBoolean(getOption().getVariableValue("istpeliminate"));
        String tip;
        if (isEliminated) {
            // If the batch holds a single entity, the text names no one; otherwise the file's name
            // fills %s.
            tip = getDataEntities().length == 1 ? ResManager.loadKDString("候选人已在此职位下，不能进行转移且淘汰失败。", "TransferPositionValidator_0","tsc-tsrbs-opplugin") : String.format(Locale.ROOT,
                    ResManager.loadKDString("%s已在此职位下，不能进行转移且淘汰失败。", "TransferPositionValidator_1","tsc-tsrbs-opplugin"), dataEntity.getDataEntity().getString("name"));
        } else {
            tip = getDataEntities().length == 1 ? ResManager.loadKDString("候选人已在此职位下，不能进行转移。", "TransferPositionValidator_7","tsc-tsrbs-opplugin")
                    : String.format(Locale.ROOT, ResManager.loadKDString("%s已在此职位下，不能进行转移。", "TransferPositionValidator_8","tsc-tsrbs-opplugin"),
                    dataEntity.getDataEntity().getString("name"));
        }
        this.addErrorMessage(dataEntity, tip);
    }

    /**
     * 淘汰失败时对失效档案给出提示
     * 转岗位校验是否已淘汰的候选人
     */
    private void validateEliminate() {
        boolean isEliminated = Boolean.parseBoolean(getOption().getVariableValue("istpeliminate"));
        if (isEliminated) {
            for (ExtendedDataEntity dataEntity : tpSuccessEntitySet) {
                DynamicObject appFile = dataEntity.getDataEntity();
                // A file that is already invalid cannot be eliminated, so the transfer stands but
                // a fatal error reports the failed elimination.
                if (AppFileConstants.APP_FILE_STATUS_INVALID.equals(appFile.getString("filestatus"))) {
                    String tip = getDataEntities().length == 1 ? ResManager.loadKDString("候选人转职位成功，但当前职位应聘信息已失效，淘汰失败。","TransferPositionValidator_5","tsc-tsrbs-opplugin") :
                            String.format(Locale.ROOT, ResManager.loadKDString("%s转职位成功，但当前职位应聘信息已失效，淘汰失败。","TransferPositionValidator_6","tsc-tsrbs-opplugin"), dataEntity.getDataEntity().getString("name"));
                    addFatalErrorMessage(dataEntity, tip);
                }
            }
        }
    }

    /**
     * 转岗位请求校验
     */
    private void validateTransferPosRequest() {
        // The position id is read from the "position" option string and parsed with Long.valueOf.
        Long positionId = Long.valueOf(getOption().getVariableValue("position"));
        ExtendedDataEntity[] dataEntities = getDataEntities();
        transferDataEntitySet = Sets.newHashSet(dataEntities);
        validateFileStatus(dataEntities);
        validateRepeatFile(positionId, dataEntities);
    }

    /**
     * 校验已入职或不在档案库中，将不能操作
     */
    private void validateFileStatus(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile;
            // For a single-file batch, status and name are queried again by primary key. Larger
            // batches use the loaded data entity.
            if (dataEntities.length == 1) {
                appFile = AppFileHelper.queryOne((Long) dataEntities[0].getBillPkId(), "filestatus,name");
            } else {
                appFile = dataEntity.getDataEntity();
            }
            boolean isEmp = AppFileHelper.isInEmpStatus(appFile);
            // A file in employee status gets a fatal error built from the shared tip format with
            // its name, status description and operation name, and it leaves the working set.
            if (isEmp) {
                String tipFmt = AppFileResManagerHelper.getFileStatusErrorTip();
                String tip = String.format(tipFmt,
                        appFile.getString("name"),
                        AppFileHelper.getFileStatusDesc(appFile),
                        getOperationName());
                addFatalErrorMessage(dataEntity, tip);
                transferDataEntitySet.remove(dataEntity);
            }
        }
    }


    /**
     * 校验重复档案
     */
    private void validateRepeatFile(Long positionId, ExtendedDataEntity[] dataEntities) {
        // Mids of 0 are filtered out before the lookup, so files without a standard resume mid are
        // not queried.
        existStdRsmMids = AppFileDataHelper.getAppFileIdsByStdRsmMidsAndPositionId(
                Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("stdrsm.mid")).filter(l -> 0 != l).collect(Collectors.toSet()),
                positionId);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDataEntity();
            if (existStdRsmMids.contains(appFile.getLong("stdrsm.mid"))) {
                // Going through showRepeatAppMsg means an entity already failed by
                // validateFileStatus gets no second message, yet it is removed either way.
                showRepeatAppMsg(dataEntity);
                transferDataEntitySet.remove(dataEntity);
            }
        }
    }


}
