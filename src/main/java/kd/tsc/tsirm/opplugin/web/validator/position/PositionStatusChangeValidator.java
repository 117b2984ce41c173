/*
 * Validates position status changes by operation key. Each record's position is reloaded by id, so
 * the checks use the stored status rather than the values on the form, and a missing position is a
 * fatal error. On the two delivery pages, the current user must also be one of the position's
 * responsible people. Records that pass go to the stop, start or close check chosen by
 * getOperateKey(), and any other key passes with no further check.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PositionStatusChangeValidator extends HRDataBaseValidator {

    /**
     * Values of the stored status field that block closing. When a recruiting or paused position
     * has one of these, the close check reports an application still in process.
     */
    private static final String[] billStatus = {"A","B","D","G"};

    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject positionDyn = PositionDataHelper.getPositionObjByPositionId(dataEntity.getDataEntity().getLong("id"));
            if (positionDyn == null){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("招聘职位不存在，请刷新数据。",
                        "PositionStatusChangeValidator_7", "tsc-tsirm-opplugin", new Object[0]));
                // The continue keeps later steps from reading the missing position and limits that
                // record to this one error.
                continue;
            }
            String pageName = dataEntity.getDataEntity().getDynamicObjectType().getName();
            if(HRStringUtils.equals("tsirm_position_delivery",pageName) || HRStringUtils.equals("tsirm_positiondel_view",pageName)){
                DynamicObject manageDyn = PositionManageServiceHelper.getManageInfoByPositionBo(dataEntity.getDataEntity().getLong("id"));
                // Reads the position's management record without a null check on these pages. The
                // responsible-person collection is searched for an entry whose fbasedataid.id
                // equals the current user id. If none is found, the record gets a fatal error and
                // skips the status check.
                DynamicObjectCollection posprins = manageDyn.getDynamicObjectCollection("posprin");
                Optional<DynamicObject> posprin = posprins.stream()
                        .filter(pos -> pos.get("fbasedataid.id").equals(TSCRequestContext.getUserId())).findFirst();
                if(!posprin.isPresent()){
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有“招聘职位”的数据权限，请联系管理员。",
                            "PositionStatusChangeValidator_8", "tsc-tsirm-opplugin", new Object[0]));
                    continue;
                }
            }
            String positionStatus = positionDyn.getString("positionstatus");
            String status = positionDyn.getString("status");
            switch (operateKey){
                case "stop_donothing":
                    this.showStopMessage(dataEntity, positionStatus);
                    break;
                case "posstart_donothing":
                    this.showStartMessage(dataEntity, status, positionStatus);
                    break;
                case "posclose_donothing":
                // Three keys share the close rule, so closing and finishing require the same
                // statuses.
                case "finish_donothing":
                case "posclose_notips":
                    this.showCloseMessage(dataEntity, status, positionStatus);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Stop requires positionstatus A, which the message names recruiting.
     */
    private void showStopMessage(ExtendedDataEntity dataEntity, String positionStatus) {
        if(!"A".equals(positionStatus)){
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“招聘中”的招聘职位进行操作。",
                    "PositionStatusChangeValidator_1","tsc-tsirm-opplugin", new Object[0]));
        }
    }

    /**
     * Start requires positionstatus C, which the message names paused.
     */
    private void showStartMessage(ExtendedDataEntity dataEntity, String status, String positionStatus) {
        if(!"C".equals(positionStatus)){
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“已暂停”的招聘职位进行操作。",
                    "PositionStatusChangeValidator_2", "tsc-tsirm-opplugin", new Object[0]));
        }
    }

    /**
     * Close passes only when positionstatus is A or C and status is not in billStatus. For
     * example, A with status B fails with the in-process message, while positionstatus E fails
     * with the status message whatever its status.
     */
    private void showCloseMessage(ExtendedDataEntity dataEntity, String status, String positionStatus) {
        if("A".equals(positionStatus) || "C".equals(positionStatus)){
            if(Arrays.asList(billStatus).contains(status)){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前存在流程中的申请单，请处理完成后再进行操作。",
                        "PositionStatusChangeValidator_5","tsc-tsirm-opplugin", new Object[0]));
            }else{
                return;
            }
        }else{
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“招聘中/已暂停”的招聘职位进行操作。",
                    "PositionStatusChangeValidator_3","tsc-tsirm-opplugin", new Object[0]));
        }
    }
}
