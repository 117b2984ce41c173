/*
 * Abandons advert approval bills. Inside the operation transaction each bill gets billstatus F,
 * and the advert detail rows whose approvalid equals the bill's primary key are changed and saved
 * at once. After the transaction the modified bills themselves are saved through the bill template
 * helper. The bill status change only reaches storage in that later
 * afterExecuteOperationTransaction step.
 */
package kd.tsc.tsirm.opplugin.web.op.advert;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/***
 * 广告单放弃保存插件
 */

public class AdvertAbandonOp extends HRDataBaseOp
{
    /** 广告明细帮助类*/
    private static final HRBaseServiceHelper ADVERT_DETAIL_HELPER=new HRBaseServiceHelper("tsirm_advertdetailex");
    /**
     * Writes tsirm_advertbilltpl records; afterExecuteOperationTransaction uses it to persist the
     * billstatus set in beginOperationTransaction.
     */
    private static final HRBaseServiceHelper ADVERT_Bill_HELPER=new HRBaseServiceHelper("tsirm_advertbilltpl");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e)
    {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities=e.getDataEntities();
        if(null==dataEntities||dataEntities.length==0)
            return;
        Arrays.stream(dataEntities).forEach(dynamicObject -> {
            // The bill is only changed in memory here; the update in
            // afterExecuteOperationTransaction saves it.
            dynamicObject.set("billstatus","F");
            QFilter billFilter=new QFilter("approvalid","=",dynamicObject.getPkValue());
            DynamicObject[] advertDetails=ADVERT_DETAIL_HELPER.query("advertstatus,approvestatus",new QFilter[]{billFilter});
            // A bill with no linked details returns from this lambda only, so the remaining bills
            // are still processed.
            if(null==advertDetails||advertDetails.length==0)
                return;
            Arrays.stream(advertDetails).forEach(advertDetail->{
                String advertStatus=advertDetail.getString("advertstatus");
                // Only details in status A move to K, while every loaded detail gets approvestatus
                // F.
                if("A".equals(advertStatus))
                {
                    advertDetail.set("advertstatus","K");
                }
                advertDetail.set("approvestatus","F");
            });
            // Each bill's detail rows are saved together, once all of them have been changed.
            ADVERT_DETAIL_HELPER.update(advertDetails);
        });
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e)
    {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities=e.getDataEntities();
        if(null==dataEntities||dataEntities.length==0)
            return;
        ADVERT_Bill_HELPER.update(dataEntities);
    }
}
