/*
 * Saves an interview arrangement inside the operation transaction. It stamps the arrangement time
 * and records in the distributed cache whether the record is new. Depending on intvorgfrm, it
 * expands or normalizes the record and hands each resulting entity to
 * ArgIntvHelper.generateFlowOfIntv together with one shared receiver map. That map is then
 * serialized into the option variable "cfgMsgVariableValue". New records also get notification
 * template rows in tsirm_argintvmtpl. After the transaction ends, a save evicts the cached round
 * and group rows, and afterExecuteOperationTransaction queues execute tasks for every data entity
 * on the helper's thread pool.
 */
package kd.tsc.tsirm.opplugin.web.op.intv;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.enums.intv.ArgIntvReceiverTypeEnum;
import kd.tsc.tsirm.opplugin.web.validator.intv.ArgIntvValidator;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * @desc: 面试安排保存操作插件
 */
public class ArgIntvOp extends HRDataBaseOp {
    private final static Log logger = LogFactory.getLog(ArgIntvOp.class);

    /**
     * Bound to the template entity tsirm_argintvmtpl and used only for building and saving
     * template rows. The local ArgIntvHelper variable in beginOperationTransaction reuses this
     * name and shadows it there.
     */
    private final static HRBaseServiceHelper argIntvHelper = new HRBaseServiceHelper("tsirm_argintvmtpl");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Pre-seeded with the interviewer, candidate and receiver keys, each holding an empty
        // list, so the JSON written at the end carries all three keys. This holds even when no
        // entity arrives or generateFlowOfIntv adds nothing.
        Map<String, List<Map<String, String>>> result = Maps.newHashMapWithExpectedSize(16);
        result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), Lists.newArrayListWithExpectedSize(10));
        result.put(CfgMsgRecvType.CANDIDATE.getBaseDataId(), Lists.newArrayListWithExpectedSize(10));
        result.put(CfgMsgRecvType.RECEIVER.getBaseDataId(), Lists.newArrayListWithExpectedSize(10));

        DynamicObject[]dataEntities=args.getDataEntities();
        // Only the first entity drives this method; the "C" branch then replaces the whole array
        // with its expansion.
        if (!Objects.isNull(dataEntities) && dataEntities.length!=0){
            DynamicObject dataEntity=dataEntities[0];
            logger.info("intv begin id {}",dataEntity.getLong("id"));
            dataEntity.set("arrangeantime",new Date());
            // Computed once, before anything is written in this transaction, and reused for every
            // expanded entity and for the template decision below.
            boolean isAddNew = !ArgIntvHelper.getInstance().isExists(dataEntity.getLong("id"));
            DistributeSessionlessCache appCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            // For example, id 1001 on a new record stores key "tsirm_isAddNew_Intv1001" with the
            // string value "true".
            appCache.put("tsirm_isAddNew_Intv"+dataEntity.getLong("id"), String.valueOf(isAddNew));
            // The time stamp and cache entry above are written whether or not this check passes;
            // only the flow generation depends on it.
            if (!HRObjectUtils.isEmpty(dataEntity)){
                ArgIntvHelper argIntvHelper= new ArgIntvHelper();
                String intvorgfrm = dataEntity.getString("intvorgfrm");
                // The expanded list becomes the operation's data entities, so the later
                // transaction steps and afterExecuteOperationTransaction see the expanded entities
                // rather than the submitted one. Every entity in the list shares the same isAddNew
                // value and result map.
                if ("C".equals(intvorgfrm)){
                    List<DynamicObject> argIntvDataEntitys = argIntvHelper.getDynamicObjects(dataEntity,argIntvHelper);
                    args.setDataEntities(argIntvDataEntitys.toArray(new DynamicObject[0]));
                    DynamicObject [] batchDataEntities = args.getDataEntities();
                    for (DynamicObject batchDataEntity : batchDataEntities) {
                        logger.info("intv ing id {}",batchDataEntity.getLong("id"));
                        argIntvHelper.generateFlowOfIntv(batchDataEntity,isAddNew, result);
                    }
                }
                else if ("D".equals(intvorgfrm)){
                    //分组面试执行安排,和批量面试安排的通用操作
                    dataEntity.set("intvorgfrm","C");
                    // Only the first round entry is read and its group rows normalized; the record
                    // is also rewritten to "C" before flow generation.
                    DynamicObject round=dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
                    Long interviewMethodId = round.getDynamicObject("interviewmethod").getLong("id");
                    DynamicObjectCollection dynamicObjectCollection = round.getDynamicObjectCollection("tsirm_intvgroupentry");
                    for (DynamicObject dynamicObject : dynamicObjectCollection) {
                        // Location fields survive only for method KEY_1010, and video addresses
                        // only for KEY_1040. For example, a KEY_1010 method keeps the location and
                        // room but clears both video addresses, while any other method clears all
                        // five fields.
                        if (!TSIRMPreDataEnum.KEY_1010.getId().equals(interviewMethodId)){
                            dynamicObject.set("admindivision",null);
                            dynamicObject.set("interviewlocation",null);
                            dynamicObject.set("interviewroom",null);
                        }
                        if (!TSIRMPreDataEnum.KEY_1040.getId().equals(interviewMethodId)){
                            dynamicObject.set("intvervedioaddress",null);
                            dynamicObject.set("candatevedioaddress",null);
                        }
                    }
                    argIntvHelper.generateFlowOfIntv(dataEntity,isAddNew, result);
                }else {
                    argIntvHelper.generateFlowOfIntv(dataEntity,isAddNew,result);
                }

            }
            // Uses the first entity as submitted, so in the "C" case the templates link to that
            // id, not to the expanded ids.
            if (isAddNew){
                saveSendTemplate(dataEntity);
            }
        } else {
            logger.error("intvdata is empty");
        }


        this.getOption().setVariableValue("cfgMsgVariableValue", JSON.toJSONString(result));
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // Eviction runs only for the "save" key. Each round row is evicted by primary key and then
        // its group rows, so later loads by id do not return copies cached before this save.
        if ("save".equals(args.getOperationKey())) {
            DynamicObject[] dataEntities = args.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
                for (DynamicObject object : dynamicObjectCollection) {
                    // 清理当前实体的缓存
                    DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(object.getDataEntityType());
                    dataEntityCacheManager.removeByPrimaryKey(new Object[]{object.getLong("id")});
                    DynamicObjectCollection objectCollection = object.getDynamicObjectCollection("tsirm_intvgroupentry");
                    clearEntryCache(objectCollection);
                }
            }

        }
    }

    /**
     * 清理明细的缓存
     *
     * @param objectCollection 要刷新的子单据集合
     */
    public void clearEntryCache(DynamicObjectCollection objectCollection) {
        // A new cache manager is built per row because each is keyed to that row's own entity
        // type; an empty collection does nothing.
        for (DynamicObject dynamicObject : objectCollection) {
            // 清理当前实体的缓存
            DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(dynamicObject.getDataEntityType());
            dataEntityCacheManager.removeByPrimaryKey(new Object[]{dynamicObject.getLong("id")});
        }
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 新增自定义验证器
        args.addValidator(new ArgIntvValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs operationArgs) {

        // Runs after the transaction has ended. A null or empty array only logs an error and
        // returns.
        DynamicObject[] dataEntities = operationArgs.getDataEntities();
        if (HRArrayUtils.isEmpty(dataEntities)) {
            logger.error("data exception because of  argintv object is null ");
            return;
        }
        ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        for (DynamicObject dataEntity : dataEntities) {
            // Tasks are queued asynchronously and share one helper instance. This method returns
            // before they finish, and their outcome does not touch the completed transaction.
            ArgIntvHelper.INTV_THREAD_POOL.execute(() -> {
                argIntvHelper.arrangeInterviewExecuteTasks(dataEntity);
            });
        }
    }

    private void saveSendTemplate(DynamicObject dynamicObject) {

        // Yields up to six rows, one SMS row and one email row for each of the three receiver
        // types. Each row is gated by that type's notice flag and its channel flag.
        List<DynamicObject> templateResultList = new ArrayList<>();
        long id = dynamicObject.getLong("id");
        //通 知 候 选 人
        boolean candidateNotice =  dynamicObject.getBoolean("noticecopiedperson"),
                //邮 件 通 知
                email2Candidate = dynamicObject.getBoolean("candchkmailsend"),
                //短 信 通 知
                sms2Candidate = dynamicObject.getBoolean("candchksmssend");
        //通 知 面 试 官
        boolean interviewerNotice = dynamicObject.getBoolean("noticeinterviewer"),
                //邮 件 通 知
                email2Interviewer = dynamicObject.getBoolean("intvchkmailsend"),
                //短 信 通 知
                sms2Interviewer = dynamicObject.getBoolean("intvchksmssend");
        //通 知 接 待 人
        boolean recepNotice =dynamicObject.getBoolean("noticereceptionist"),
                //邮 件 通 知
                email2Recep = dynamicObject.getBoolean("recechkmailsend"),
                //短 信 通 知
                sms2Recep = dynamicObject.getBoolean("recechksmssend");
        // For example, with the candidate notice, SMS and email flags all true, two candidate rows
        // are added that differ in channel and content, and only the email row carries emailtheme.
        // With the notice flag on but both channel flags off, the created object is discarded and
        // no row is added.
        if (candidateNotice) {
            DynamicObject argIntvTplObj = createDynamicObject(id, ArgIntvReceiverTypeEnum.CANDIDATE);
            if (sms2Candidate) {
                //短信
                argIntvTplObj.set("channel", Long.parseLong("475773159430184960"));
                argIntvTplObj.set("content_tag", dynamicObject.getString("sms_cand_richtext"));
                templateResultList.add(argIntvTplObj);
            }
            if (email2Candidate) {
                //邮件
                argIntvTplObj = createDynamicObject(id, ArgIntvReceiverTypeEnum.CANDIDATE);
                argIntvTplObj.set("channel", Long.parseLong("475773782250774528"));
                argIntvTplObj.set("content_tag", dynamicObject.getString("txtmailcandidate_tag"));
                argIntvTplObj.set("emailtheme", dynamicObject.getString("copitheme"));
                templateResultList.add(argIntvTplObj);
            }
        }
        if (interviewerNotice) {
            DynamicObject argIntvTplObj = createDynamicObject(id, ArgIntvReceiverTypeEnum.INTERVIEWER);
            if (sms2Interviewer) {
                //短信
                argIntvTplObj.set("channel", Long.parseLong("475773159430184960"));
                argIntvTplObj.set("content_tag", dynamicObject.getString("sms_intv_richtext"));
                templateResultList.add(argIntvTplObj);
            }
            if (email2Interviewer) {
                //邮件
                argIntvTplObj = createDynamicObject(id, ArgIntvReceiverTypeEnum.INTERVIEWER);
                argIntvTplObj.set("channel", Long.parseLong("475773782250774528"));
                argIntvTplObj.set("content_tag", dynamicObject.getString("txtmailinterviewer_tag"));
                argIntvTplObj.set("emailtheme", dynamicObject.getString("intetheme"));
                templateResultList.add(argIntvTplObj);
            }
        }
        if (recepNotice) {
            DynamicObject argIntvTplObj = createDynamicObject(id, ArgIntvReceiverTypeEnum.RECEP);
            if (sms2Recep) {
                //短信
                argIntvTplObj.set("channel", Long.parseLong("475773159430184960"));
                argIntvTplObj.set("content_tag", dynamicObject.getString("sms_rece_richtext"));
                templateResultList.add(argIntvTplObj);
            }
            if (email2Recep) {
                //邮件
                argIntvTplObj = createDynamicObject(id, ArgIntvReceiverTypeEnum.RECEP);
                argIntvTplObj.set("channel", Long.parseLong("475773782250774528"));
                argIntvTplObj.set("content_tag", dynamicObject.getString("txtmailunawares_tag"));
                argIntvTplObj.set("emailtheme", dynamicObject.getString("recptheme"));
                templateResultList.add(argIntvTplObj);
            }
        }
        // 统一设置创建人、修改人及时间
        setCommon(templateResultList);
        // Called even when no flag produced a row, in which case the array is empty.
        argIntvHelper.save(templateResultList.toArray(new DynamicObject[0]));
    }

    private DynamicObject createDynamicObject(long id, ArgIntvReceiverTypeEnum argIntvReceiverTypeEnum) {
        // Each row links back to the arrangement by id and stores the receiver type's number, not
        // the enum itself.
        DynamicObject argIntvTplObj = argIntvHelper.generateEmptyDynamicObject();

        argIntvTplObj.set("argintv", id);
        argIntvTplObj.set("receiverType", argIntvReceiverTypeEnum.getNumber());

        return argIntvTplObj;
    }

    private void setCommon(List<DynamicObject> templateResultList) {
        // One timestamp and one user id are taken up front, so every row in the batch gets
        // identical audit values.
        Date now = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        templateResultList.forEach(aimDynamicObject -> {
            aimDynamicObject.set("creator", currUserId);
            aimDynamicObject.set("createtime", now);
            aimDynamicObject.set("modifier", currUserId);
            aimDynamicObject.set("modifytime", now);
        });
    }

}
