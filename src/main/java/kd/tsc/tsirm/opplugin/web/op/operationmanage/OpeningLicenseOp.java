/*
 * Opens formal licenses for the operation rows passed in, then saves the rows and one history
 * record per outcome. Rows are split by their checkfail flag, and passing rows are routed by
 * activationstatus either to account binding, through the hrpi person service and empCVService, or
 * to a batch certificate-count update keyed by person index id. Rows that fail binding or have no
 * user are moved into the failure list, which is why checkValidatorFail must run after
 * opendLicense. Failed rows are then reported as operation errors, and onReturnOperation strips
 * their ids from the success list.
 */
package kd.tsc.tsirm.opplugin.web.op.operationmanage;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageRecordServiceHelper;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.enums.operationmanage.ActivationStatus;
import kd.tsc.tsirm.common.enums.operationmanage.OperatevalEnum;
import kd.tsc.tsirm.opplugin.web.validator.operationmanage.OpeningLicenseValidators;
import kd.tsc.tsrbd.common.utils.DateUtils;

public class OpeningLicenseOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(OpeningLicenseOp.class);

    CreateOperationManageService createOperationManageService = CreateOperationManageService.Singleton.INSTANCE.getInstance();

    StdRsmCommonService stdRsmCommonService = StdRsmCommonService.getInstance();

    private static final AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs eventArgs) {
        super.onPreparePropertys(eventArgs);
        // Loads every field that beginOperationTransaction and addValidatorError later read or
        // set, including the data, row and sub-row indexes used to position error messages.
        eventArgs.getFieldKeys().add("activationstatus");
        eventArgs.getFieldKeys().add("employee");
        eventArgs.getFieldKeys().add("failreason");
        eventArgs.getFieldKeys().add("activationtime");
        eventArgs.getFieldKeys().add("user");
        eventArgs.getFieldKeys().add("failreasoncombo");
        eventArgs.getFieldKeys().add("dataindex");
        eventArgs.getFieldKeys().add("rowindex");
        eventArgs.getFieldKeys().add("subrowindex");
        eventArgs.getFieldKeys().add("checkfail");
    }

    @Override
    public void validatePrefix(ValidatePrefixArgs validatePrefixArgs) {
        super.validatePrefix(validatePrefixArgs);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators(eventArgs);
        this.getOperationResult();
        OpeningLicenseValidators cancelLicenseValidators = new OpeningLicenseValidators();
        // Sequenced after every other validator; beginOperationTransaction then partitions all
        // rows by checkfail and still processes the failed ones.
        cancelLicenseValidators.setSeq(ValidatePriority.Last.getValue());
        eventArgs.addValidator(cancelLicenseValidators);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        //1.校验通过的数据筛选
        List<DynamicObject> validatorSuccessList = Arrays.stream(args.getDataEntities()).filter(dynamicObject -> !dynamicObject.getBoolean("checkfail")).collect(Collectors.toList());
        //2.校验失败的数据筛选
        List<DynamicObject> validatorFailList = Arrays.stream(args.getDataEntities()).filter(dynamicObject -> dynamicObject.getBoolean("checkfail")).collect(Collectors.toList());

        // Collects the history records built by opendLicense and checkValidatorFail; they are
        // saved in one batch at the end.
        List<DynamicObject> operationManagerdObjList = new ArrayList<>(args.getDataEntities().length);
        //3.校验通过的数据开通正式授权
        opendLicense(validatorSuccessList, operationManagerdObjList, validatorFailList);


        //4.校验失败的数据生成失败记录
        checkValidatorFail(validatorFailList, operationManagerdObjList);

        //5.保存进表单
        if (!validatorFailList.isEmpty()) {
            // By now this list also holds rows moved here during account binding, so their
            // checkfail, failreason and status C are saved too.
            OperationManageServiceHelper.Singleton.INSTANCE.getInstance().save(validatorFailList.toArray(new DynamicObject[0]));
        }
        //6.保存进表单
        if (!validatorSuccessList.isEmpty()) {
            OperationManageServiceHelper.Singleton.INSTANCE.getInstance().save(validatorSuccessList.toArray(new DynamicObject[0]));
        }
        if (!operationManagerdObjList.isEmpty()) {
            OperationManageRecordServiceHelper.Singleton.INSTANCE.getInstance().save(operationManagerdObjList.toArray(new DynamicObject[0]));
        }
        // Errors are added after saving, so failed rows keep their status C and reason in the
        // database while still being reported to the caller.
        if(!validatorFailList.isEmpty()) {
            addValidatorError(validatorFailList);
        }
    }

    /**
     * Adds one ValidateResult per failed row, each holding a FatalError entry titled with the
     * operation's localized name and positioned by the row's dataindex, rowindex and subrowindex.
     * The message has the form person name + " " + empnumber + ": " + failreason. The operation's
     * overall message is set once to a generic error text.
     */
    private void addValidatorError(List<DynamicObject> validatorFailList) {
        String opKeyName = LocaleString.fromMap((Map<String, String>) operateMeta.get("name")).getLocaleValue();
        String entityKey = billEntityType.getName();

        String tipMsg = ResManager.loadKDString("数据校验发现错误。", "OpeningLicenseOp_0", "tsc-tsirm-opplugin");
        getOperationResult().setMessage(tipMsg);
        for(DynamicObject dynamicObject : validatorFailList){
            ValidateResult validateResult = new ValidateResult();
            validateResult.setValidatorKey(opKeyName);
            validateResult.setSuccess(true);
            validateResult.setNeedSign(false);
            validateResult.setNeedWfAssignPersons(false);
            validateResult.setCancelWriteLog(false);
            validateResult.setMessageType(0);
            OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
            operateErrorInfo.setErrorCode("errorcode_001");
            operateErrorInfo.setLevel(ErrorLevel.FatalError);
            operateErrorInfo.setPkValue(dynamicObject.getLong("id"));
            operateErrorInfo.setEntityKey(entityKey);
            operateErrorInfo.setFieldKey(null);
            operateErrorInfo.setRowIndex(dynamicObject.getInt("rowindex"));
            operateErrorInfo.setSubRowIndex(dynamicObject.getInt("subrowindex"));
            operateErrorInfo.setDataEntityIndex(dynamicObject.getInt("dataindex"));
            operateErrorInfo.setTitle(opKeyName);

            DynamicObject employeeObj = dynamicObject.getDynamicObject("employee");
            // Requires each failed row to have an employee with a person; a null reference here
            // throws.
            String messagePrefix = employeeObj.getDynamicObject("person").getString("name") +" "+employeeObj.getString("empnumber")+": ";
            operateErrorInfo.setMessage(messagePrefix + dynamicObject.getString("failreason"));
            validateResult.addErrorInfo(operateErrorInfo);
            this.getOperationResult().getValidateResult().getValidateErrors().add(validateResult);
        }
    }

    /**
     * Removes the primary key of every row that carries error or validation info from the success
     * id list, so rows reported by addValidatorError are not counted as succeeded even though the
     * transaction saved them.
     */
    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        super.onReturnOperation(e);
        (getOperationResult()).getAllErrorOrValidateInfo().forEach(iOperateInfo -> {
            (getOperationResult()).getSuccessPkIds().remove(iOperateInfo.getPkValue());
        });
    }

    /**
     * Marks each failed row as status C with the current time and user, and builds a status C
     * history record carrying the same failreason.
     */
    private void checkValidatorFail(List<DynamicObject> validatorFailList, List<DynamicObject> operationManagerdObjList) {
        for(DynamicObject dynamicObject :validatorFailList) {
            DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject, ActivationStatus.C, OperatevalEnum.B);
            operationManagerdObj.set("failreason", dynamicObject.getString("failreason"));
            operationManagerdObjList.add(operationManagerdObj);
            dynamicObject.set("activationstatus", ActivationStatus.C);
            dynamicObject.set("activationtime", DateUtils.nowDateTime());
            dynamicObject.set("user", RequestContext.get().getCurrUserId());
        }

    }

    /**
     * Does nothing for an empty list. filterStatus splits rows into personIdList (employee ids
     * needing account binding) and userHrMap (row id to person id for direct licensing). Binding
     * may move rows from validatorSuccessList to validatorFailList. The certificate call then
     * covers only userHrMap, and buildOpenDate records its outcome.
     */
    private void opendLicense(List<DynamicObject> validatorSuccessList, List<DynamicObject> operationManagerdObjList, List<DynamicObject> validatorFailList) {
        if(validatorSuccessList.isEmpty()){
            return;
        }
        Map<Long,Long> userHrMap = new HashMap<>();
        List<Long> personIdList = new ArrayList<>(validatorSuccessList.size());

        //人员信息数据状态过滤
        filterStatus(validatorSuccessList, userHrMap, personIdList);

        //调用绑定接口
         invokeBindAccount(personIdList, validatorSuccessList, validatorFailList);
        //调用人才云正式授权接口
        Map<String, Object> invokeResultMap = invokeUpdateUsedCertCount(userHrMap);


        //构建开通结果
        buildOpenDate(validatorSuccessList, operationManagerdObjList, invokeResultMap, userHrMap);
    }

    /**
     * Touches only rows whose id is a key of userHrMap; rows handled by account binding keep the
     * status set there and get no history record from this method. When STATE equals "TRUE", each
     * such row becomes status B with its reason cleared, and the standard resumes found for their
     * employees are set to status B without history. Otherwise each becomes status C with the
     * message from the result's DATA map.
     */
    private void buildOpenDate(List<DynamicObject> validatorSuccessList,List<DynamicObject> operationManagerdObjList, Map<String, Object> invokeResultMap, Map<Long, Long> userHrMap) {
        if (userHrMap.isEmpty()){
            return;
        }
        if ("TRUE".equals(invokeResultMap.get("STATE"))){
            List<Long> employeeIdList = new ArrayList<>(validatorSuccessList.size());
            for(DynamicObject dynamicObject :validatorSuccessList) {
                if (!userHrMap.containsKey(dynamicObject.getLong("id"))){
                    continue;
                }
                DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject, ActivationStatus.B, OperatevalEnum.B);
                operationManagerdObjList.add(operationManagerdObj);
                dynamicObject.set("activationstatus", ActivationStatus.B);
                dynamicObject.set("activationtime", DateUtils.nowDateTime());
                dynamicObject.set("user", RequestContext.get().getCurrUserId());
                //修改成功
                dynamicObject.set("failreason","");
                employeeIdList.add(dynamicObject.getLong("employee.id"));
            }
            //获取人员对应的标准人才ID
            List<Long> stdRsmIdList = StandardResumeDataHelper.batchQueryStdRsmByEmpId(employeeIdList);
            LOG.info("CancelLicenseOp.beginOperationTransaction stdRsmIdList {} employeeIdList {}",stdRsmIdList,employeeIdList);
            // 可用 -> B
            Map<String, Object> paramMap = Collections.singletonMap("status", "B");
            //查标准人才信息，修改状态
            new IResumeService().updateStdRsmWithNoHistory(stdRsmIdList, paramMap);
        }else{
            // The certificate call is one batch, so the same message is written to every affected
            // row.
            Map<String, Object> dataMap = (Map<String, Object>) invokeResultMap.get("DATA");
            Object message = dataMap.get("message");
            //失败 -> C
            for(DynamicObject dynamicObject :validatorSuccessList) {
                //过滤不需要调用的数据
                if (!userHrMap.containsKey(dynamicObject.getLong("id"))){
                    continue;
                }
                DynamicObject operationManagerdObj = createOperationManageService.buildOperationmanagerd(dynamicObject, ActivationStatus.C, OperatevalEnum.B);
                operationManagerdObj.set("failreason", message);
                operationManagerdObjList.add(operationManagerdObj);
                dynamicObject.set("activationstatus", ActivationStatus.C);
                dynamicObject.set("failreason", message);
                dynamicObject.set("activationtime",DateUtils.nowDateTime());
                dynamicObject.set("user",RequestContext.get().getCurrUserId());
            }
        }
    }

    /**
     * Routes each passing row by activationstatus. A adds the employee id to personIdList for
     * binding. D puts row id to the employee's person id into userHrMap for direct licensing. C is
     * decided per employee by needBindAccount. Rows with any other status enter neither
     * collection, so both later calls skip them. Example: a D row with id 5 whose employee's
     * person is 900 adds 5 → 900.
     */
    private void filterStatus(List<DynamicObject> validatorSuccessList, Map<Long, Long> userHrMap, List<Long> personIdList) {
        List<Long> employeeIdList = validatorSuccessList.stream().map(dynamicObject1 -> dynamicObject1.getLong("employee.id")).collect(Collectors.toList());
        LOG.info("OpeningLicenseOp.filterStatus employeeIdList : {}",employeeIdList);
        //查询各员工是否需要绑定账号
        Map<Long, Boolean> checkInvokeConditionMap = stdRsmCommonService.needBindAccount(employeeIdList);
        LOG.info("OpeningLicenseOp.filterStatus employeeIdList : {} checkInvokeConditionMap : {}" , employeeIdList, checkInvokeConditionMap);

        for (DynamicObject dynamicObject : validatorSuccessList){
            long employeeId = dynamicObject.getLong("employee.id");

            if (ActivationStatus.A.code.equals(dynamicObject.getString("activationstatus"))){
                personIdList.add(employeeId);
            } else if (ActivationStatus.D.code.equals(dynamicObject.getString("activationstatus"))){
                long userHrId = dynamicObject.getDynamicObject("employee").getDynamicObject("person").getLong("id");
                userHrMap.put(dynamicObject.getLong("id"),userHrId);
            } else if (ActivationStatus.C.code.equals(dynamicObject.getString("activationstatus"))){
                //需要绑定账号的走绑定接口,否则直接开通正式授权
                checkInvokeMethod(userHrMap, personIdList, checkInvokeConditionMap, dynamicObject, employeeId);
            }
        }
    }

    /**
     * A true flag sends the employee to binding, and false sends the row to direct licensing. The
     * employee id must be a key of checkInvokeConditionMap, because the Boolean is unboxed.
     */
    private void checkInvokeMethod(Map<Long, Long> userHrMap, List<Long> personIdList, Map<Long, Boolean> checkInvokeConditionMap, DynamicObject dynamicObject, long employeeId) {
        if (checkInvokeConditionMap.get(employeeId)){
            personIdList.add(employeeId);
        }else{
            long userHrId = dynamicObject.getDynamicObject("employee").getDynamicObject("person").getLong("id");
            userHrMap.put(dynamicObject.getLong("id"),userHrId);
        }
    }

    /**
     * Returns an empty map when nothing needs licensing. Otherwise it loads the hrpi_person rows
     * for the person ids in userHrMap and passes their personindexid values in one batch to
     * TSIRMCertCommonHelper.updateUsedCertCount. buildOpenDate reads the returned STATE and DATA
     * entries. Person ids repeated in userHrMap collapse, because the query uses an in filter.
     */
    private Map<String, Object> invokeUpdateUsedCertCount(Map<Long, Long> userHrMap) {
        //userHrMap.keySet() 为人员开通正式授权id 通过userhrMap.values() 查询 hrpi_person
        // personIndex 去调正式授权接口
        if (userHrMap.isEmpty()){
            return Maps.newHashMap();
        }
        QFilter qFilter = new QFilter("id", "in", userHrMap.values());

        DynamicObject[] hrPiPersons = BusinessDataServiceHelper.load("hrpi_person",
                "id,personindexid", new QFilter[]{qFilter});
        Map<Long,Long> personIndexIdMap = Arrays.stream(hrPiPersons)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn->dyn.getLong("personindexid")));
        LOG.info("OpeningLicenseOp.opendLicense personIndexIdMap {} qFilter {}",personIndexIdMap,qFilter);

        List<Long> pids = new ArrayList<>(personIndexIdMap.values());

        Map<String, Object> updateUsedCertCountMap = TSIRMCertCommonHelper.updateUsedCertCount("2+TXFE9NU13A","tsirm_stdrsm",pids);
        LOG.info("OpeningLicenseOp.opendLicense updateUsedCertCountMap {} param {}",updateUsedCertCountMap,pids);
        return updateUsedCertCountMap;
    }

    /**
     * Looks up user ids for the employees in personIdList with a single getUserIdByPersonInfo
     * call, passing the ids under the key employee. On success, doInvokeBindAccount binds each
     * account. On failure, every row whose employee is in personIdList moves to the failure list
     * with failreasoncombo 0 and a fixed reason.
     */
    private void invokeBindAccount(List<Long> personIdList, List<DynamicObject> validatorSuccessList, List<DynamicObject> validatorFailList) {
        if (personIdList.isEmpty()){
            return ;
        }
        // Keyed by employee id without a merge function, so two passing rows for the same employee
        // make toMap throw.
        Map<Long, DynamicObject> employeeMap = validatorSuccessList.stream().collect(Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("employee.id"), Function.identity()));
        Map<String,List<Long>> idMaps = new HashMap<>(personIdList.size());
        idMaps.put("employee",personIdList);
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        LOG.info("OpeningLicenseOp.opendLicense resultMap {} idMaps {}",resultMap,idMaps);
        if ((Boolean)resultMap.get("success")){
            Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) resultMap.get("data");
            //调用绑定接口
            doInvokeBindAccount(personIdList, validatorSuccessList, validatorFailList, employeeMap, data);
        }else{
            LOG.info("OpeningLicenseOp.opendLicense getUserIdByPersonInfo error");
            // Used only for key lookups; the merge function keeps duplicates in personIdList from
            // throwing.
            Map<Long, Long> employeeIdMap = personIdList.stream().collect(Collectors.toMap(employeId->employeId, employeId->employeId, (v1, v2) -> v1));

            for(Iterator<DynamicObject> iterator =validatorSuccessList.iterator();iterator.hasNext();) {
                DynamicObject dynamicObject = iterator.next();
                long employeeId = dynamicObject.getLong("employee.id");
                if (employeeIdMap.containsKey(employeeId)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is walked.
                    iterator.remove();
                    dynamicObject.set("failreasoncombo","0");
                    dynamicObject.set("checkfail",Boolean.TRUE);
                    dynamicObject.set("failreason","invoke hrpi getUserIdByPersonInfo return fail");

                    validatorFailList.add(dynamicObject);
                }
            }

        }
    }

    /**
     * For each employee, data must hold an entry keyed by employee id with a user value. A missing
     * entry moves the row to the failure list with reason "not bos user info". Otherwise the
     * account is bound via empCVService. Success sets status B, clears the reason and leaves the
     * row in the passing list. Failure moves the row to the failure list with the service's
     * message. Removing from validatorSuccessList does not disturb the loop, which walks
     * personIdList.
     */
    private void doInvokeBindAccount(List<Long> personIdList, List<DynamicObject> validatorSuccessList, List<DynamicObject> validatorFailList, Map<Long, DynamicObject> employeeMap, Map<Long, Map<String, Long>> data) {
        for (Long employeeId : personIdList) {
            Map<String, Long> dataValue = data.get(employeeId);
            DynamicObject dynamicObject = employeeMap.get(employeeId);
            if(dataValue == null){

                validatorSuccessList.remove(dynamicObject);
                dynamicObject.set("failreasoncombo","0");
                dynamicObject.set("checkfail",Boolean.TRUE);
                dynamicObject.set("failreason","not bos user info");
                validatorFailList.add(dynamicObject);
                continue;
            }
            Long userId = dataValue.get("user");
            BizResult bizResult = empCVService.bindAccount(userId);
            LOG.info("OpeningLicenseOp.opendLicense bizResult {} userId {}",bizResult,userId);
            if (bizResult.getSuccess()) {
                dynamicObject.set("activationstatus", ActivationStatus.B);
                //修改成功
                dynamicObject.set("failreason","");
            }else{
                validatorSuccessList.remove(dynamicObject);
                dynamicObject.set("failreasoncombo","0");
                dynamicObject.set("checkfail",Boolean.TRUE);
                dynamicObject.set("failreason",bizResult.getMessage());
                validatorFailList.add(dynamicObject);
            }
        }
    }
}
