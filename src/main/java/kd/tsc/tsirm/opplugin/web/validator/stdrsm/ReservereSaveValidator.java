/*
 * Validates reserve records being saved. It loads all referenced standard resumes in one query,
 * maps each resume id to its employee id, and fetches employee status for those ids in one batch.
 * For each record it rewrites earlier validation errors with the same primary key into an "already
 * reserved" message naming the talent pool. When the form is tsirm_stdrsm_onjob and the employee
 * has no status row or labrelstatusprd_id 1020, it saves a reserve record and adds an error. Blank
 * formId skips all per-record work.
 */
package kd.tsc.tsirm.opplugin.web.validator.stdrsm;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;

public class ReservereSaveValidator extends HRDataBaseValidator {

	private static final Log LOG = LogFactory.getLog(ReservereSaveValidator.class);

	@Override
	public void validate() {
		super.validate();
		List<Long> stdRsmIdList = Arrays.stream(dataEntities).map(extendedDataEntity -> extendedDataEntity.getDataEntity().getLong("stdrsm")).collect(Collectors.toList());
		DynamicObject[] stdRsmDys = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList,"empid,fullname,number");
		// Maps resume id to employee id; the same loop fills empIdList so status is requested once
		// for all employees.
		Map<Long, Long> stdRsmIdlabrelstatusclsMap = new HashMap<>(stdRsmDys.length);
		// The entity count chooses the message form: a single record gets a plain message, while
		// several get the resume's fullname and number as a prefix.
		int length = dataEntities.length;
		List<Long> empIdList = Lists.newArrayListWithCapacity(stdRsmDys.length);
		for (DynamicObject stdRsmDy : stdRsmDys){
			long empId = stdRsmDy.getLong("empid");
			empIdList.add(empId);
			stdRsmIdlabrelstatusclsMap.put(stdRsmDy.getLong("id"),empId);
		}
		Map<Long,DynamicObject> stdRsmMap = Arrays.stream(stdRsmDys).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),dynamicObject -> dynamicObject));
		String formId = getOption().getVariableValue("formId");
		Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
		List<OperateErrorInfo> allErrorInfo;
		try {
			// Reuses the errors of the first validation-error group; if none exist, get(0) throws
			// and the empty fallback makes the rewrite loop below do nothing.
			allErrorInfo = getValidateContext().getValidateResults().getValidateErrors().get(0).getAllErrorInfo();
		}catch (Exception e){
			allErrorInfo = new ArrayList<>();
		}
		LOG.info("get employee status " + " " + SerializationUtils.toJsonString(result));

		for (ExtendedDataEntity reservereEntity : dataEntities) {
			if(HRStringUtils.isBlank(formId)){
				continue;
			}
			DynamicObject reservereDy = reservereEntity.getDataEntity();
			Long stdRsmId = reservereDy.getLong("stdrsm");
			final Long empId = stdRsmIdlabrelstatusclsMap.get(stdRsmId);
			DynamicObject stdRsmDy = stdRsmMap.get(stdRsmId);

			allErrorInfo.forEach(errorInfo -> {
				final Object pkValue = errorInfo.getPkValue();
				// Errors are matched to this record by parsing the primary key as a long, for
				// example pkValue "1001" matches record id 1001; others are left untouched.
				if(reservereDy.getLong("id") != Long.parseLong(pkValue.toString())){
					return;
				}
				// Pool name and number come from the record's talentpool reference, and the
				// fullname comes from the resume loaded above.
				String errorMsg1 = String.format(ResManager.loadKDString("%s：已储备至%s（%s），无需重复储备。", "ReservereSaveValidator_1", "tsc-tsirm-opplugin", new Object[0]), stdRsmDy.getString("fullname"), reservereDy.getDynamicObject("talentpool").getString("name"), reservereDy.getDynamicObject("talentpool").getString("number"));
				errorInfo.setMessage(errorMsg1 + '\n');
			});

			DynamicObject dynamicObject = result.get(empId);
			final boolean isOnJobForm = "tsirm_stdrsm_onjob".equals(formId);

			// An employee missing from the status result is treated the same as status 1020.
			boolean isOutWork = null == dynamicObject || dynamicObject.getLong("labrelstatusprd_id") == 1020L;
			if (isOutWork && isOnJobForm) {
				// 员工已离职：生成储备记录并报错
				TalentListFunService.saveOneReserveRecord(stdRsmId, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED);
				if (length == 1) {
					addErrorMessage(reservereEntity, ResManager.loadKDString("该员工已离职，操作失败。", "ReservereSaveValidator_0", "tsc-tsirm-opplugin", new Object[0]));
				} else {
					String errorMsg = String.format(ResManager.loadKDString("%s（%s）：该员工已离职，操作失败。", "ReservereSaveValidator_2", "tsc-tsirm-opplugin", new Object[0]), stdRsmDy.getString("fullname"), stdRsmDy.getString("number"));
					addErrorMessage(reservereEntity, errorMsg + '\n');
				}

			}
		}
	}
}
