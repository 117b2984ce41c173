package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.DataStore;
import kd.bos.runner.Outbox;

/**
 * Stand-in of the platform's workflow service for this project: process definitions are
 * "wf_processdef" rows {entitynumber, operation, enable}; starting a flow is recorded in the outbox.
 */
public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static boolean existProcDefByEntityNumber(String entityNumber) {
        return !DataStore.select("wf_processdef", row -> new QFilter("entitynumber", "=", entityNumber).test(row)).isEmpty();
    }

    public static List<DynamicObject> getEnabledProcesses(DynamicObject bill, String operation) {
        return DataStore.select("wf_processdef", row -> new QFilter("entitynumber", "=", bill.getDataEntityType().getName())
                .and("operation", "=", operation).and("enable", "=", Boolean.TRUE).test(row));
    }

    public static void startWorkflow(String entityNumber, Object billId, String operation) {
        Outbox.record("workflow.start", entityNumber, billId, operation);
    }
}
