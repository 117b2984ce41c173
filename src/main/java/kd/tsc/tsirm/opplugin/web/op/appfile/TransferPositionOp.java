/*
 * Transfers application files to another position. onAddValidators loads the target position from
 * tsirm_positiontpl by the "position" variable and keeps it in a field.
 * beforeExecuteOperationTransaction cancels unless that position's status is A or C. The
 * transaction then, if "istpeliminate" is true, passes the entities with code "6" to
 * AppFileStatusHelper.eliminateAppFile, and it sets a message saying whether elimination also
 * happened.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.opplugin.web.validator.appfile.TransferPositionValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 转职位，即转到另一个职位中
 */

public class TransferPositionOp extends HRDataBaseOp {

    /**
     * Set in onAddValidators and read in beforeExecuteOperationTransaction. It stays null when no
     * position row matches the id, and a null position counts as closed.
     */
    private DynamicObject position;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("stdrsm.mid");
        args.getFieldKeys().add("position.id");
        args.getFieldKeys().add("appres");
        args.getFieldKeys().add("filestatus");
        args.getFieldKeys().add("eliminatetime");
        args.getFieldKeys().add("modifytime");
        args.getFieldKeys().add("modifier");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The id is taken straight from the variable, so Long.valueOf throws NumberFormatException
        // if the value is missing or not numeric. Only number, name, createorg, adminorg, vid and
        // positionstatus are selected.
        Long positionId = Long.valueOf(this.getOption().getVariableValue("position"));
        List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter(
                "number,name,createorg,adminorg,vid,positionstatus",
                new QFilter[]{new QFilter("id", "=", positionId)}, "tsirm_positiontpl");
        // The first row is used. When the query returns nothing, no validator is added and
        // position stays null.
        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
            position = dynamicObjects.get(0);
            args.addValidator(new TransferPositionValidator(position));
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // Example: status "A" or "C" passes. "B", or a null position, gives posIsOpen false and
        // cancels with the "position closed" message before the transaction starts.
        String positionStatus = position == null ? null : position.getString("positionstatus");
        // A、C 状态的职位视为开放
        boolean posIsOpen = "A".equals(positionStatus)
                || "C".equals(positionStatus);
        if (!posIsOpen) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("该职位已关闭，请重新选择职位进行转入。", "TransferPositionOp_3", "tsc-tsrbs-opplugin"));
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Boolean.parseBoolean returns true only for "true", ignoring case. A missing variable or
        // any other text gives false, so eliminateAppFile is skipped.
        boolean isEliminated = Boolean.parseBoolean(this.getOption().getVariableValue("istpeliminate"));

        if (args.getDataEntities().length > 0) {
            if (isEliminated) {
                AppFileStatusHelper.eliminateAppFile(args.getDataEntities(),
                        "6", null, null);
            }
            this.getOperationResult().setMessage(getTpReturnMsg(args.getDataEntities(), isEliminated));
        }

    }

    /**
     * Chooses the "transferred and eliminated" or the "transferred" text by the flag and appends
     * it to the head that names the files.
     */
    private String getTpReturnMsg(DynamicObject[] appFiles, boolean isEliminate) {
        String name = AppFileOpHelper.getErrorMulTipHead(Arrays.asList(appFiles));
        String tpTip = "";
        if (isEliminate) {
            tpTip = ResManager.loadKDString("转职位成功且淘汰成功。", "TransferPositionOp_0", "tsc-tsirm-opplugin", new Object[]{});
        } else {
            tpTip = ResManager.loadKDString("转职位成功", "TransferPositionOp_1", "tsc-tsirm-opplugin", new Object[]{});
        }
        return name + tpTip;
    }
}
