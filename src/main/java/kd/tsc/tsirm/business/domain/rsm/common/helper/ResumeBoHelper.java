/*
 * Loads and copies application resumes as AppResumeBo objects that hold the resume, its delivery
 * record and list data keyed by entity name. Loading takes two steps: getAppResumeBo fills the
 * resume and delivery, and loadAllListData must be called afterwards to fill the education and
 * work experience rows. copy turns a loaded object into a new one whose rows have no primary key,
 * so saving it inserts new records.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 应聘简历：简历、投递记录及其列表数据（教育经历、工作经历）
 */
public class ResumeBoHelper {

    static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tsirm_appres");

    static final HRBaseServiceHelper DELIVERY_HELPER = new HRBaseServiceHelper("tsirm_srrdelivery");

    /**
     * These entities are loaded into the list data, and each key of the list data map is one of
     * these names.
     */
    private static final List<String> LIST_ENTITIES = Arrays.asList("tsirm_rsmeduexp", "tsirm_rsmworkexp");

    public static AppResumeBo getAppResumeBo(Long rsmId) {
        DynamicObject rsm = RSM_HELPER.loadSingle(rsmId);
        // An unknown resume id gives null rather than an empty object.
        if (rsm == null) {
            return null;
        }
        AppResumeBo appResumeBo = new AppResumeBo();
        appResumeBo.setRsm(rsm);
        appResumeBo.setDelivery(getDelivery(rsm));
        return appResumeBo;
    }

    public static DynamicObject getDelivery(DynamicObject rsm) {
        // The delivery is found through the delivery reference stored on the resume.
        return DELIVERY_HELPER.loadSingle(rsm.getLong("delivery.id"));
    }

    public static void loadAllListData(AppResumeBo appResumeBo) {
        for (String entity : LIST_ENTITIES) {
            DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{
                    new QFilter("rsm", "=", appResumeBo.getRsm().getLong("id"))});
            // Rows are put under the entity name, replacing any rows already held for that entity.
            appResumeBo.getListData().put(entity, Arrays.asList(rows));
        }
    }

    /**
     * 复制为新的简历：各行不带id，保存时生成
     */
    public static AppResumeBo copy(AppResumeBo appResumeBo) {
        AppResumeBo copy = new AppResumeBo();
        copy.setRsm(withoutId(appResumeBo.getRsm()));
        // A resume without a delivery still gets an empty delivery in the copy, so the copy always
        // has a delivery object.
        copy.setDelivery(appResumeBo.getDelivery() == null ? DELIVERY_HELPER.generateEmptyDynamicObject()
                : withoutId(appResumeBo.getDelivery()));
        appResumeBo.getListData().forEach((entity, rows) -> copy.getListData().put(entity,
                rows.stream().map(ResumeBoHelper::withoutId).collect(Collectors.toList())));
        return copy;
    }

    private static DynamicObject withoutId(DynamicObject row) {
        DynamicObject copy = row.copy();
        // Clearing the primary key on the copied row makes a later save insert a new record
        // instead of updating the source row.
        copy.setPkValue(null);
        return copy;
    }
}
