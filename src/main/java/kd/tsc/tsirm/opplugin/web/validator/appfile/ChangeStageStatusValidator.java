/*
 * Checks whether the selected candidate app files may be moved to the target stage passed to the
 * constructor. validate first compares each file's recruitment process with the first selected
 * file's process. It then blocks a move into an offer stage when phone or email is missing.
 * Finally it runs a license check: app-file ids are turned into person ids and verified, and the
 * person ids that fail are mapped back to app files to add fatal errors. validate reads index 0,
 * so it needs at least one data entity.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOfferHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

/**
 * @desc 转移环节状态校验器
 */
public class ChangeStageStatusValidator extends HRDataBaseValidator {

	/**
	 * 转移到的目标环节id
	 */
	private long stageId;

	public ChangeStageStatusValidator(long stageId) {
		this.stageId = stageId;
	}

	@Override
	public void validate() {
		ExtendedDataEntity[] extendedDataEntities = getDataEntities();
		// The first entity's in-memory process is the reference for every comparison; an empty
		// entity array would throw here.
		long processId = extendedDataEntities[0].getDataEntity().getLong("recruproc.id");
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject appFileObject = extendedDataEntity.getDataEntity();
			// A single selection is re-queried with just the fields used below, so the checks see
			// stored values rather than the submitted entity.
			if (extendedDataEntities.length == 1) {
				String selectProperties = "filestatus,recruproc.id,name,phone,email";
				appFileObject = AppFileHelper.queryOne(((Long) extendedDataEntity.getBillPkId()), selectProperties);
			}
			// 目标环节所选招聘流程与候选人原招聘流程不一致
			boolean isSameProc = processId != appFileObject.getLong("recruproc.id") &&
					(AppFileHelper.isInProcess(appFileObject) || AppFileHelper.isInEmpStatus(appFileObject));
			// The error fires only when the process differs and the file is in process or in
			// employment status. Example: the reference process is 5 and a file has process 6 but
			// neither status, so it passes.
			if (isSameProc) {
				addErrorMessage(extendedDataEntity,
						ResManager.loadKDString("只能对相同流程下的候选人进行转移环节状态。",
								"ChangeStageStatusValidator_0", "tsc-tsirm-opplugin",
						new Object[0]));
			}
			// 如果是发放offer阶段，则要校验手机或邮箱是否为空
			boolean isOfferStgAndHasInfo = AppFileOfferHelper.validateInOfferStage(stageId) &&
					(HRStringUtils.isEmpty(appFileObject.getString("phone")) || HRStringUtils.isEmpty(appFileObject.getString("email")));
			// Both phone and email are required for an offer stage; an empty value in either one
			// triggers the error.
			if (isOfferStgAndHasInfo) {
				String noPhoneAndEmailTipFmt = AppFileResManagerHelper.getNoPhoneAndEmailTip();
				addErrorMessage(extendedDataEntity,
						String.format(Locale.ROOT, noPhoneAndEmailTipFmt, appFileObject.getString("name")));
			}
		}
		// 软件有效性校验
		this.validateLicense();
	}

	/**
	 * 按候选人校验许可证书，校验失败的候选人报错
	 */
	private boolean validateLicense() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
		// Ids come from the in-memory entities even when validate re-queried a single file.
		List<Long> appFileIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
				.map((appFile) -> appFile.getLong("id")).collect(Collectors.toList());
		List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);
		Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A",
				"tsirm_appfile_view", pids);
		// Only a FAIL state leads to per-candidate errors; any other state adds no message.
		if ("FAIL".equals(resultMap.get("STATE").toString())) {
			Map<String, String> data = (Map<String, String>) resultMap.get("DATA");
			String message = data.get("infoType");
			// A FORBIDDEN info type returns without marking any candidate.
			if ("FORBIDDEN".equals(message)) {
				return true;
			}
			// For each entity, the person ids in NEXISTID and EXCEPTID are mapped back to app-file
			// ids; a null or empty list contributes nothing.
			for (ExtendedDataEntity dataEntity : dataEntities) {
				Set<Long> appids = new HashSet<>(dataEntities.length);
				List<Long> nexistids = (List<Long>) resultMap.get("NEXISTID");
				List<Long> exceptids = (List<Long>) resultMap.get("EXCEPTID");
				if (nexistids != null && nexistids.size() > 0) {
					List<Long> appFileIdByPid = AppFileHelper.getAppFileIdByPid(nexistids);
					appids.addAll(appFileIdByPid);
				}
				if (exceptids != null && exceptids.size() > 0) {
					List<Long> appFileIdByPid = AppFileHelper.getAppFileIdByPid(exceptids);
					appids.addAll(appFileIdByPid);
				}
				DynamicObject appfile = dataEntity.getDataEntity();
				Long appid = appfile.getLong("id");
				// Example: EXCEPTID holds a person id that maps to app file 11, so the entity with
				// id 11 gets a fatal error naming that candidate.
				if (appids.contains(appid)) {
					String name = appfile.getString("name");
					addFatalErrorMessage(dataEntity, ResManager.loadKDString(
							"{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
							"ChangeStageStatusValidator_1", "tsc-tsirm-opplugin",
							new Object[] { name }));
				}
			}

			return true;
		}
		return true;
	}

}
