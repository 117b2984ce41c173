/*
 * Builds an unsaved operation record for an operation management entry, stamping the current
 * operator and time. One instance is shared through an enum holder.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 运营管理操作记录的生成
 */
public class CreateOperationManageService {

    /**
     * The enum constant holds the one shared instance, created when the enum is first used.
     */
    public enum Singleton {
        INSTANCE;

        private final CreateOperationManageService instance = new CreateOperationManageService();

        public CreateOperationManageService getInstance() {
            return instance;
        }
    }

    /**
     * 一条操作记录：员工、操作、操作后的开通状态
     */
    public DynamicObject buildOperationmanagerd(DynamicObject operationManage, ActivationStatus activationStatus, OperatevalEnum operateval) {
        // Only builds the record; saving is left to the caller. The management row and its
        // employee are stored by id, and both enums by their code.
        DynamicObject record = new HRBaseServiceHelper("tsirm_operationmanagerd").generateEmptyDynamicObject();
        record.set("operationmanage", operationManage.getLong("id"));
        record.set("employee", operationManage.getLong("employee.id"));
        record.set("activationstatus", activationStatus.code);
        record.set("operateval", operateval.code);
        record.set("operator", TSCRequestContext.getUserId());
        record.set("optime", new Date());
        return record;
    }
}
