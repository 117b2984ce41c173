/*
 * Validates a fast release of one advert. It rejects the advert if its position is closed. When
 * the configuration says all releases are audited, it also rejects the advert if no advert
 * workflow exists.
 */
package kd.tsc.tsirm.opplugin.web.validator.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

public class FastPubValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Fast release, only one data
        ExtendedDataEntity dataEntity = dataEntities[0];
        DynamicObject advert = dataEntity.getDataEntity();
        // Check whether the position is normal
        if (AdvertBizService.getInstance().checkPositionClose(advert.getLong("position_id"))) {
            // Both failure paths blank the entity's bill number before adding the message; the
            // passing paths leave it as is.
            dataEntity.setBillNo("");
            addErrorMessage(dataEntity, AdvertBizService.getInstance().posCloseTip());
            return;
        }

        // Determine the configuration of the fast release logic
        boolean allAudit = AdvertConfigHelper.isAllAudit();
        // Without full audit no workflow is needed, so a valid position is enough.
        if (!allAudit) {
            return;
        }

        // Check the approval process
        if (!AdvertConfigHelper.isHasAdvertWorkFlow()) {
            dataEntity.setBillNo("");
            addFatalErrorMessage(dataEntity, AdvertConstants.hasNoFlow());
        }
    }
}
