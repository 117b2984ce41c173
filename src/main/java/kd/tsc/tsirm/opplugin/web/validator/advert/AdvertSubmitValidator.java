/*
 * Validates adverts on the submit operation. For each advert it first rejects a closed position.
 * Then, when the channel configuration returned for the advert's entry rows calls for it, it
 * requires an advert workflow to exist. Finally it reports any message from the workflow match
 * check. A failed position or workflow check moves on to the next advert, so each advert gets at
 * most one of those two messages.
 */
package kd.tsc.tsirm.opplugin.web.validator.advert;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExCommonHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

import org.apache.commons.lang3.tuple.Pair;

public class AdvertSubmitValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        // Base checks run first for every operation key; the submit-only filter below applies only
        // to this class's own checks.
        super.validate();
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (!operateKey.equals("submit")){
            return ;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject advBill = dataEntity.getDataEntity();
            DynamicObjectCollection advSnaps = advBill.getDynamicObjectCollection("entryentity");
            // Check whether the position information is abnormal
            if (AdvertBizService.getInstance().checkPositionClose(advBill.getLong("position_id"))) {
                addErrorMessage(dataEntity, AdvertBizService.getInstance().posCloseTip());
                continue;
            }
            // One channel id per entry row, in row order; an advert with no rows yields an empty
            // list.
            List<Long> channelIds = advSnaps.stream().map(snap -> snap.getLong("channel_id")).collect(Collectors.toList());
            Pair<Boolean, List<Long>> confByChannel = AdvertConfigHelper.getConfByChannel(channelIds);
            // The workflow existence is checked only when the left flag of the returned pair is
            // true; otherwise the advert goes straight to the match check.
            if (confByChannel.getLeft()) {
                boolean hasAdvertWorkFlow = AdvertConfigHelper.isHasAdvertWorkFlow();
                // Add the verification of the approval process
                if (!hasAdvertWorkFlow) {
                    addFatalErrorMessage(dataEntity, AdvertConstants.hasNoFlow());
                    continue;
                }
            }
            // Reached only by adverts that passed the checks above; an empty or null message means
            // no error.
            String matchErrMsg = AdvertTplExCommonHelper.matchWorkflowCheck(advBill);
            if (HRStringUtils.isNotEmpty(matchErrMsg)) {
                addFatalErrorMessage(dataEntity,matchErrMsg);
            }

        }
    }

}
