/*
 * Blocks certain operations on candidate app files whose standard resume is on the blacklist. For
 * each selected entity it gets the app file and reads its stdrsm id. When the current operate key
 * is one of the blacklist operations and that resume is blacklisted, it adds an error keyed
 * "blacklist" that names the candidate and the operation.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOpConstants;

/**
 * @Description 检查人员是否已在黑名单中
 */
public class BlacklistValidator extends HRDataBaseValidator {

    @Override
    public void validate() {

        // The shared dataEntities array is reversed in place, so checks and messages run in the
        // reverse of the received order.
        ArrayUtils.reverse(dataEntities);
        String operationName = AppFileOpHelper.getOpName(getOption(), this);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile;
            if (dataEntities.length == 1) {
                // With a single selection the app file is re-read from the database by its primary
                // key; with several, the in-memory entity is used.
                appFile = AppFileHelper.queryOne((Long) dataEntity.getBillPkId());
            } else {
                appFile = dataEntity.getDataEntity();
            }
            long stdrsmid = appFile.getLong("stdrsm.id");
            // Both conditions must hold, so operations outside the blacklist set skip the
            // blacklist lookup entirely.
            if (AppFileOpConstants.BLACKLIST_OPS.contains(getOperateKey()) && BlacklistHelper.isBlacklist(stdrsmid)) {
                String msg = String.format(AppFileResManagerHelper.getBlacklistTip(), appFile.get("name"), operationName);
                addMessage(dataEntity, "blacklist", msg, ErrorLevel.Error);
            }
        }

    }

}
