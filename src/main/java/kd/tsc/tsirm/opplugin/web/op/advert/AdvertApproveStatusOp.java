/*
 * Keeps advert detail records in step with workflow transitions of advert approval bills. When the
 * transaction ends, the operation key (approvaled, unapproval, approvaling, wait or
 * rollbacksubmit) selects a pair of status codes, which are written to the details linked to the
 * bills. For approvaled, adverts are first updated from the loaded bill data. After the
 * transaction, approvaled also recounts adverts per position and stores the counts on the
 * positions; a failure there is only logged.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExCommonHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;

import org.apache.commons.lang.ArrayUtils;

/**
 * @Description 修改审批状态
 */
public class AdvertApproveStatusOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(AdvertApproveStatusOp.class);
    /**
     * Shared helper that writes the status pairs onto details by approval bill id.
     */
    AdvertDetailExDataHelper detailExDataHelper = AdvertDetailExDataHelper.getInstance();

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        super.endOperationTransaction(evt);
        String operationKey = evt.getOperationKey();
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Ids of all bills in the operation, in input order, in a list sized to the input.
        List<Long> billIds = Arrays.stream(dataEntities)
                .mapToLong(dataEntity -> dataEntity.getLong("id"))
                .boxed().collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(dataEntities.length)));
        // Loaded for every operation key, but only the approvaled branch reads them.
        DynamicObject[] dbDynamicObjects = AdvertApprovalDataHelper.getInstance().loadApprovalData(dataEntities);
        if ("approvaled".equals(operationKey)) {
            // With exactly one bill holding exactly one entry, adverts are updated only if that
            // entry's channel is enabled. Any other shape runs the update without a channel check;
            // for example, one bill with two entries takes the else branch.
            if (ArrayUtils.isNotEmpty(dbDynamicObjects) && dbDynamicObjects.length == 1
                    && dbDynamicObjects[0].getDynamicObjectCollection("entryentity").size() == 1) {
                long channelId = dbDynamicObjects[0].getDynamicObjectCollection("entryentity").get(0).getDynamicObject("channel").getLong("id");
                boolean enable = AdvertBizService.getInstance().getChannelIdIsEnable(channelId);
                if (enable) {
                    AdvertTplExCommonHelper.updateAdvertByApproval(dbDynamicObjects, false);
                }
            } else {
                AdvertTplExCommonHelper.updateAdvertByApproval(dbDynamicObjects, false);
            }
            // Runs for every approvaled call, even when the channel check above skipped the advert
            // update.
            detailExDataHelper.updateApproveStatusByApprovalIds(billIds, "C", "S");
        } else if ("unapproval".equals(operationKey)) {
            // The remaining keys use the WhenAgain variant, each with its own pair; unrecognised
            // keys change no details.
            detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(billIds, "E", "K");
        } else if ("approvaling".equals(operationKey)) {
            detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(billIds, "D", "A");
        } else if ("wait".equals(operationKey)) {
            detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(billIds, "G", "A");
        } else if ("rollbacksubmit".equals(operationKey)) {
            detailExDataHelper.updateApproveStatusByApprovalIdsWhenAgain(billIds, "B", "A");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        super.afterExecuteOperationTransaction(evt);
        String operationKey = evt.getOperationKey();
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Position counts are refreshed only for approvaled, after the transaction has completed.
        if ("approvaled".equals(operationKey)) {
            List<Long> billIds = Arrays.stream(dataEntities)
                    .mapToLong(dataEntity -> dataEntity.getLong("id"))
                    .boxed().collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(dataEntities.length)));
            try {
                List<Long> positionIds = AdvertApprovalDataHelper.getInstance().getPosIdsByBillId(billIds);
                Map<Long, HandlerResult> positionAdvCounts = AdvertTplExDataHelper.getInstance().countAdvert(positionIds);
                PositionDataHelper.updatePubCountByPositionId(positionAdvCounts, positionIds);
            } catch (Exception exception) {
                LOGGER.error("更新职位广告数量失败", exception);
            }
        }
    }

}
