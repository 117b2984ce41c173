/*
 * When records are discarded, collects the delivery that each record refers to, reloads those
 * deliveries, sets their assign status to "2" and saves them in one batch within the operation
 * transaction. Before the transaction runs, a validator is registered to check the records. The
 * delivery and full name fields are preloaded so the delivery id can be read from each record.
 */
package kd.tsc.tsirm.opplugin.web.op.rsm;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.opplugin.web.validator.rsm.DiscardPositionValidator;

public class DiscardPositionOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
        // Loading delivery is what makes the delivery.id path readable in the transaction step
        // below.
        preparePropertysEventArgs.getFieldKeys().add("delivery");
        preparePropertysEventArgs.getFieldKeys().add("fullname");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new DiscardPositionValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // If several records share a delivery, the id is repeated in the list, but the in filter
        // still returns that delivery only once.
        List<Long> deliveryIdList = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
                .map(dyo -> dyo.getLong("delivery.id")).collect(Collectors.toList());
        HRBaseServiceHelper deliveryHelper = new HRBaseServiceHelper("tsirm_srrdelivery");
        // Only the assignstatus property is selected, because it is the only field this step
        // changes.
        DynamicObject[] deliveries = deliveryHelper.query("assignstatus", new QFilter[]{new QFilter("id", "in",
                deliveryIdList)});
        for (DynamicObject delivery : deliveries) {
            delivery.set("assignstatus", "2");
        }
        // All changed deliveries are saved in a single call after the loop, not one save per
        // delivery.
        deliveryHelper.save(deliveries);
    }

}
