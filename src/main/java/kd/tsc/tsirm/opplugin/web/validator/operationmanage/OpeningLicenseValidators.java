/*
 * Checks that each selected employee can be opened. Once base validation leaves no errors, every
 * entity goes through three checks in a fixed order: activation status, labor relation status,
 * then labor relation type. Each check returns at once when an earlier one has failed, so an
 * entity records at most one failure. The first check reports through a fatal error message. The
 * other two write the reason onto the entity's own fields (failreason, failreasoncombo, checkfail)
 * and add no message.
 */
package kd.tsc.tsirm.opplugin.web.validator.operationmanage;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsrbs.business.domain.bizperm.impl.BizPermValidateServiceImpl;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;
import kd.tsc.tsrbs.business.domain.rpc.impl.HrmpRpcServiceImpl;

/**
 * 运营管理-开通通用校验器
 *
 */
public class OpeningLicenseValidators extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(OpeningLicenseValidators.class);
    /**
     * A single client, created once for the class, serves the labor relation status lookup of
     * every entity.
     */
    private static final IHrmpRpcService HRMP_SERVICE = new HrmpRpcServiceImpl();
    private static final String LABRELSTATUSPRD_ID = "labrelstatusprd.id";
    private static final String LABRELSTATUSPRD_NAME = "labrelstatusprd.name";
    private static final String POSITION_LABORRELTYPE_ID = "laborreltype.id";

    @Override
    public void validate() {
        super.validate();
        // This list holds errors for the whole validate context. So any error from base validation
        // skips all entities, not just the one that failed.
        if (!this.getValidateContext().getValidateResults().getValidateErrors().isEmpty()) {
            return;
        }

        //逐个校验
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 是否通过校验，默认true
            boolean hasNext = true;
            //开通状态是开通成功弹出提示：该员工已经是开通成功状态，不能重复开通。
            hasNext = checkActivationstatus(dataEntity, hasNext);
            //校验用工关系状态
            hasNext = checkLaborrelStatus(dataEntity, hasNext);
            // 校验用工关系类型类型
            checkLaborreltypecls(dataEntity, hasNext);


        }
    }

    /**
     * 校验用工关系类型为集合内才能开通
     *
     * @param dataEntity
     * @param hasNext
     * @return
     */
    private boolean checkLaborreltypecls(ExtendedDataEntity dataEntity, boolean hasNext) {
        if (!hasNext) {
            return hasNext;
        }


        DynamicObject employeeObj = dataEntity.getDataEntity().getDynamicObject("employee");
        long laborrelTypeId = employeeObj.getLong("laborreltype.id");
        // The permitted labor relation types are the keys of the business permission config map.
        // Its values are only logged.
        Map<Long, String> idMap = BizPermValidateServiceImpl.getInstance().getBizPermConfMap();
        LOG.info("OpeningLicenseValidators.checkLaborreltypecls param {} values {}", laborrelTypeId, idMap);
        // The field is set to "1" before the test and changed to "0" only on failure, so a passing
        // entity ends with "1".
        dataEntity.getDataEntity().set("failreasoncombo", "1");
        if (!idMap.containsKey(laborrelTypeId)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborreltype");
            // Queries the type record by the employee's type id.
            QFilter qFilter = new QFilter("id", "=", laborrelTypeId);
            DynamicObject laborrelTypeObj = serviceHelper.queryOne(qFilter);
            // When no type record matches the id, the fail reason is fixed English text holding
            // the raw id, not a localized message.
            if (laborrelTypeObj == null) {
                //添加失败原因
                dataEntity.getDataEntity().set("failreason", "not exit laborrelType by id : " + laborrelTypeId);
            } else {
                String msg = ResManager.loadKDString("该员工用工关系类型为“{0}”，不能开通。", "OpeningLicenseValidators_2", "tsc-tsirm-opplugin");
                //添加失败原因
                dataEntity.getDataEntity().set("failreason", MessageFormat.format(msg, laborrelTypeObj.getString("name")));
            }
            // Both branches, found or not found, end with the same failure marking and stop later
            // checks by returning false.
            dataEntity.getDataEntity().set("failreasoncombo", "0");
            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
            hasNext = false;
        }
        return hasNext;
    }

    /**
     * 判断员工用工关系状态是否为用工进行中
     *
     * @param dataEntity
     * @param hasNext
     * @return
     */
    private boolean checkLaborrelStatus(ExtendedDataEntity dataEntity, boolean hasNext) {
        if (!hasNext) {
            return hasNext;
        }

        Long employeeId = dataEntity.getDataEntity().getLong("employee.id");
        // One remote call is made per entity. The period id read from the returned object is
        // compared with the preset id in TSIRMPreDataEnum.
        DynamicObject laborRelStatusObj = HRMP_SERVICE.getEmployeeLaborRelStatus(employeeId);
        LOG.info("OpeningLicenseValidators.checkLaborrelStatus employeeId : {} laborRelStatusObj : {}", employeeId, laborRelStatusObj);
        long labrelstatusprdId = laborRelStatusObj.getLong(LABRELSTATUSPRD_ID);
        LOG.info("OpeningLicenseValidators.checkLaborrelStatus labrelstatusprdId {}", labrelstatusprdId);
        dataEntity.getDataEntity().set("failreasoncombo", "1");

        // Any period id other than the preset one fails. The entity's data, row and sub-row
        // indexes are then copied onto it together with the reason.
        if (labrelstatusprdId != TSIRMPreDataEnum.LABRELSTATUSPRD.getId()) {
            String msg = ResManager.loadKDString("该员工用工关系类型为“{0}”，不能开通。", "OpeningLicenseValidators_1", "tsc-tsirm-opplugin");
            //失败原因
            dataEntity.getDataEntity().set("failreason", MessageFormat.format(msg, laborRelStatusObj.getString("name")));
            //行号
            dataEntity.getDataEntity().set("dataindex", dataEntity.getDataEntityIndex());
            dataEntity.getDataEntity().set("rowindex", dataEntity.getRowIndex());
            dataEntity.getDataEntity().set("subrowindex", dataEntity.getSubRowIndex());
            dataEntity.getDataEntity().set("failreasoncombo", "0");
            dataEntity.getDataEntity().set("checkfail", Boolean.TRUE);
            hasNext = false;

        }

        return hasNext;
    }


    /**
     * 开通状态为“开通成功”时不能重复开通
     *
     * @param dataEntity
     * @param hasNext
     * @return
     */
    private boolean checkActivationstatus(ExtendedDataEntity dataEntity, boolean hasNext) {
        if (!hasNext) {
            return hasNext;
        }
        // Unlike the other two checks, this one sets no failreason or checkfail fields; the fatal
        // error is its only record.
        String activationStatus = dataEntity.getDataEntity().getString("activationstatus");
        //如果开通状态是开通成功，则不能重复开通
        if (ActivationStatus.B.code.equals(activationStatus)) {
            DynamicObject employeeObj = dataEntity.getDataEntity().getDynamicObject("employee");
            String messagePrefix = employeeObj.getDynamicObject("person").getString("name") + " " + employeeObj.getString("empnumber") + ": ";
            String tipMsg = ResManager.loadKDString("{0}该员工已经是开通成功状态，不能重复开通。", "OpeningLicenseValidators_0", "tsc-tsirm-opplugin", messagePrefix);
            addFatalErrorMessage(dataEntity, tipMsg);
            hasNext = false;

        }
        return hasNext;
    }
}
