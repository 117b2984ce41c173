/*
 * Cancels licenses for a batch of operation-manage records inside the operation transaction.
 * onPreparePropertys loads the fields the later steps read and write, and onAddValidators adds a
 * validator at last priority. beginOperationTransaction then works only on records whose checkfail
 * flag is false. For each such record it builds an operation line and marks the record deactivated
 * with the current user and time. It then invalidates the standard resumes of those records'
 * employees and the application files tied to them, saves records and lines, and finally releases
 * certificates for the linked persons through cancelLicense.
 */
package kd.tsc.tsirm.opplugin.web.op.operationmanage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageRecordServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsirm.opplugin.web.validator.operationmanage.CancelLicenseValidators;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * @desc License注销OP
 */
public class CancelLicenseOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(CancelLicenseOp.class);

    /**
     * Obtained once per plugin instance from a singleton holder; used only to build one operation
     * line per passing record.
     */
    CreateOperationManageService createOperationManageService = CreateOperationManageService.Singleton.INSTANCE.getInstance();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // checkfail is read to filter records, employee and its person are followed for ids, and
        // activationstatus, user and activationtime are written back before the save.
        e.getFieldKeys().add("activationstatus");
        e.getFieldKeys().add("employee");
        e.getFieldKeys().add("failreason");
        e.getFieldKeys().add("checkfail");

        e.getFieldKeys().add("activationtime");
        e.getFieldKeys().add("user");
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        CancelLicenseValidators cancelLicenseValidators = new CancelLicenseValidators();
        // Set to last priority so this validator is ordered after the other validators registered
        // for the operation.
        cancelLicenseValidators.setSeq(ValidatePriority.Last.getValue());
        e.addValidator(cancelLicenseValidators);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Records flagged by checkfail get no status change, no operation line and no certificate
        // release; if every record failed, all lists below stay empty and the helpers receive
        // empty input.
        List<DynamicObject> validatorSuccessList = Arrays.stream(e.getDataEntities()).filter(o -> !o.getBoolean("checkfail")).collect(Collectors.toList());

        List<Long> employeeIdList = new ArrayList<>(validatorSuccessList.size());
        Map<Long, Long> userHrMap = new HashMap<>(validatorSuccessList.size());
        List<DynamicObject> operationManagerdObjList = new ArrayList<>(e.getDataEntities().length);
        for (DynamicObject dynamicObject : validatorSuccessList) {
            final DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject, ActivationStatus.D, OperatevalEnum.C);
            operationManagerdObjList.add(operationManagerdObj);
            dynamicObject.set("activationstatus", ActivationStatus.D);
            dynamicObject.set("user", RequestContext.get().getCurrUserId());
            dynamicObject.set("activationtime", DateUtils.nowDateTime());

            // Employee ids are collected only to look up their standard resumes in one batch
            // query.
            employeeIdList.add(dynamicObject.getLong("employee.id"));

            long userHrId = dynamicObject.getDynamicObject("employee").getDynamicObject("person").getLong("id");
            // Keyed by record id, but only the values are used later, so two records for the same
            // person put that person id twice into the in filter.
            userHrMap.put(dynamicObject.getLong("id"), userHrId);
        }

        List<Long> stdRsmIdList = StandardResumeDataHelper.batchQueryStdRsmByEmpId(employeeIdList);
        LOG.info("CancelLicenseOp.beginOperationTransaction stdRsmIdList {} employeeIdList {}", stdRsmIdList, employeeIdList);
        // 置简历线无效
        Map<String, Object> paramMap = Collections.singletonMap("status", "C");
        // Status C is written to every found resume without creating history; the application
        // files are then expired from the same resume id list.
        new IResumeService().updateStdRsmWithNoHistory(stdRsmIdList,paramMap);

        //简历线更新导致文件线无效
        AppFileStatusHelper.expireAppFilesByStdRsmId(stdRsmIdList);

        // 保存操作单
        OperationManageServiceHelper.Singleton.INSTANCE.getInstance().save(validatorSuccessList.toArray(new DynamicObject[0]));
        // 保存操作线
        OperationManageRecordServiceHelper.Singleton.INSTANCE.getInstance().save(operationManagerdObjList.toArray(new DynamicObject[0]));
        // Certificate release runs last, after records and operation lines are saved in this
        // transaction.
        cancelLicense(userHrMap);
    }

    private void cancelLicense(Map<Long, Long> userHrMap) {
        QFilter qFilter = new QFilter("id", "in", userHrMap.values());
        DynamicObject[] hrPiPersons = BusinessDataServiceHelper.load("hrpi_person", "id,personindexid", new QFilter[]{qFilter});
        // Keyed by person id, which the id-based load returns once per person, so the map holds
        // one index id for each loaded person.
        Map<Long, Long> personIndexIdMap = Arrays.stream(hrPiPersons).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("personindexid")));
        List<Long> pids = new ArrayList<>(personIndexIdMap.values());
        LOG.info("CancelLicenseOp.beginOperationTransaction pids {} qFilter {}", pids, qFilter);
        // Releases the certificates of all collected index ids under the given fixed key for the
        // standard resume entity.
        TSIRMCertCommonHelper.releaseCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", pids);
    }

}
