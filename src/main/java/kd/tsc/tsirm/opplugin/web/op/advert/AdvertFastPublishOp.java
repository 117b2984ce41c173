/*
 * Publishes one advert in a single step. FastPubValidator is registered, then inside the
 * transaction the first data entity goes to AdvertTplExCommonHelper.fastRelease. A null result or
 * a left value of fail marks the operation failed with a message. Otherwise the whole pair is
 * serialized to Base64 into the message with display turned off, so the caller receives it as
 * data.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExCommonHelper;
import kd.tsc.tsirm.opplugin.web.validator.advert.FastPubValidator;

import org.apache.commons.lang3.tuple.Pair;

public class AdvertFastPublishOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(AdvertFastPublishOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        // Only FastPubValidator is registered here; the base class hook is not invoked.
        evt.addValidator(new FastPubValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Fallback text, used only when fastRelease returns null.
        String msg = ResManager.loadKDString("广告发布失败", "AdvertFastPublishOp_0", "tsc-tsirm-opplugin", new Object[]{});
        // Only the first data entity is published.
        DynamicObject dataEntity = dataEntities[0];
        Pair<String, List<String>> result ;
        try {
            result = AdvertTplExCommonHelper.fastRelease(dataEntity);
        } catch (Exception ex) {
            logger.error("advert publish has error ", ex);
            this.operationResult.setSuccess(false);
            this.operationResult.setMessage(ResManager.loadKDString("提交审批失败", "AdvertFastPublishOp_1", "tsc-tsirm-opplugin", new Object[]{}));
            return;
        }
        if (null == result || HRStringUtils.equals(result.getLeft(), "fail")) {
            this.operationResult.setSuccess(false);
            // On a fail result, the first string of the right-hand list becomes the message.
            this.operationResult.setMessage(result == null ? msg : result.getRight().get(0));
        } else {
            this.operationResult.setSuccess(true);
            this.operationResult.setShowMessage(false);
            // The message carries the serialized result instead of display text;
            // setShowMessage(false) keeps it from being shown.
            this.operationResult.setMessage(SerializationUtils.serializeToBase64(result));
        }
    }

}
