/*
 * Checks that each selected employee may have their opening cancelled. Once base validation leaves
 * no errors, the employee ids of all entities go in one call to learn which employees are allowed.
 * Each entity then gets two checks in turn: its activation status, and then whether its
 * application process has ended. A failed check adds a fatal error prefixed with the employee's
 * name and number. It also marks the entity itself with a fail reason and a check-fail flag.
 */
package kd.tsc.tsirm.opplugin.web.validator.operationmanage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;

/**
 * 运营管理-取消开通通用校验器
 *
 */
public class CancelLicenseValidators extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(CancelLicenseValidators.class);

    @Override
    public void validate() {
        super.validate();
        // This list holds errors for the whole validate context. So any error from base
        // validation, on any entity, skips these checks for the entire batch.
        if (!this.getValidateContext().getValidateResults().getValidateErrors().isEmpty()) {
            return;
        }

        //批量查询是否允许取消开通
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> empIds = Arrays.stream(dataEntities)
                .map(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("employee.id"))
                .collect(Collectors.toList());
        // The map is keyed by employee id. An employee missing from it passes the process check,
        // and only an explicit false fails it.
        Map<Long, Boolean> allowCancelMap = AppFileHelper.isAllowCancel(empIds);
        LOG.info("CancelLicenseValidators.validate param {} allowCancelMap {}", empIds, allowCancelMap);

        //逐个校验
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 是否通过校验，默认true
            boolean hasNext = true;
            //校验开通状态
            hasNext = checkActivationstatus(dataEntity, hasNext);
            //校验应聘流程是否结束
            checkAppfileStatus(dataEntity, hasNext, allowCancelMap);

        }

    }

    /**
     * 该员工应聘流程是否结束
     *
     * @param dataEntity
     * @param hasNext
     * @return
     */
    private boolean checkAppfileStatus(ExtendedDataEntity dataEntity, boolean hasNext, Map<Long, Boolean> cancelAppfileMap) {
        long employeeId = dataEntity.getDataEntity().getLong("employee.id");
        // For example, a map of {7: false} fails employee 7. Employee 8, absent from the map, gets
        // no message.
        if (cancelAppfileMap.containsKey(employeeId) && !cancelAppfileMap.get(employeeId)) {
            // 设置校验未通过
            hasNext = false;

            DynamicObject employeeObj = dataEntity.getDataEntity().getDynamicObject("employee");
            // The prefix is the person's name, a space, the employee number and a colon. It fills
            // the {0} placeholder of the message.
            String messagePrefix = employeeObj.getDynamicObject("person").getString("name") + " " + employeeObj.getString("empnumber") + ": ";
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}该员工应聘流程还未结束，不能取消开通", "CancelLicenseValidators_1", "tsc-tsirm-opplugin", messagePrefix));
            //失败原因
            dataEntity.getDataEntity().set("failreason", ResManager.loadKDString("该员工应聘流程还未结束，不能取消开通。", "CancelLicenseValidators_1", "tsc-tsirm-opplugin", messagePrefix));

            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
        }
        return hasNext;
    }


    /**
     * 校验开通状态，包括为空
     *
     * @param dataEntity
     * @param hasNext
     * @return
     */
    private boolean checkActivationstatus(ExtendedDataEntity dataEntity, Boolean hasNext) {
        if (!hasNext) {
            return hasNext;
        }
        //开通状态只有当前单据有
        String activationStatus = dataEntity.getDataEntity().getString("activationstatus");
        //只能对开通状态为“开通成功”的员工取消开通
        if (!ActivationStatus.B.code.equals(activationStatus)) {
            // 设置校验未通过
            hasNext = false;
            //员工姓名和工号
            DynamicObject employeeObj = dataEntity.getDataEntity().getDynamicObject("employee");
            String messagePrefix = employeeObj.getDynamicObject("person").getString("name") + " " + employeeObj.getString("empnumber") + ": ";
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("{0}只能对开通状态为“开通成功”的员工进行取消开通。", "CancelLicenseValidators_0", "tsc-tsirm-opplugin", messagePrefix));
            //失败原因
            dataEntity.getDataEntity().set("failreason", ResManager.loadKDString("只能对开通状态为“开通成功”的员工进行取消开通。", "CancelLicenseValidators_0", "tsc-tsirm-opplugin"));

            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
        }

        return hasNext;
    }
}
