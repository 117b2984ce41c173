/*
 * Stores a new application resume under a recruitment position and opens an application file for
 * it. The delivery, the resume, the list rows and the application file are saved in that order
 * because each later record needs the id of an earlier one. The delivery is updated last so that
 * it points back at the application file. With checkRepeat set, a candidate who already has an
 * application file for the position is refused before anything is written.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * 新增应聘简历：保存简历、投递记录和列表数据，在职位下生成在招的应聘文件，投递记录指向该文件
 */
public class AddResumeHandleService {

    private static final AddResumeHandleService INSTANCE = new AddResumeHandleService();

    public static AddResumeHandleService getInstance() {
        return INSTANCE;
    }

    /**
     * checkRepeat为true时，候选人（标准简历mid）在职位下已有应聘文件则不保存
     */
    public SaveCandidateResult handle(AppResumeBo appResumeBo, DynamicObject position, boolean checkRepeat) {
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper(AppFileConstants.APP_FILE_ENTITY);
        DynamicObject rsm = appResumeBo.getRsm();
        // The standard resume's mid is used both for the repeat check and to find the standard
        // resume row linked to the application file.
        long mid = rsm.getLong("stdrsm");
        if (checkRepeat && appFileHelper.isExists(new QFilter[]{new QFilter("stdrsm.mid", "=", mid),
                new QFilter("position", "=", position.getLong("id"))})) {
            // A false result means nothing was saved.
            return new SaveCandidateResult(false);
        }
        DynamicObject delivery = appResumeBo.getDelivery();
        delivery.set("position", position.getLong("id"));
        HRBaseServiceHelper deliveryHelper = new HRBaseServiceHelper("tsirm_srrdelivery");
        // The delivery is saved first so that its id can be written onto the resume.
        deliveryHelper.saveOne(delivery);
        rsm.set("delivery", delivery.getLong("id"));
        rsm.set("position", position.getLong("id"));
        new HRBaseServiceHelper("tsirm_appres").saveOne(rsm);
        appResumeBo.getListData().forEach((entity, rows) -> {
            // Every list row is pointed at the saved resume id before its entity is saved.
            rows.forEach(row -> row.set("rsm", rsm.getLong("id")));
            new HRBaseServiceHelper(entity).save(rows.toArray(new DynamicObject[0]));
        });

        DynamicObject stdRsm = new HRBaseServiceHelper("tsirm_stdrsm").queryOne("id,mid", new QFilter("mid", "=", mid));
        DynamicObject appFile = appFileHelper.generateEmptyDynamicObject();
        appFile.set("name", rsm.getString("name"));
        // When no standard resume row has this mid, the raw mid value is stored instead of the
        // row.
        appFile.set("stdrsm", stdRsm == null ? mid : stdRsm);
        appFile.set("position", position.getLong("id"));
        appFile.set("appres", rsm.getLong("id"));
        appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_IN);
        appFileHelper.saveOne(appFile);
        delivery.set("appfile", appFile.getLong("id"));
        // The delivery is written a second time because the application file id exists only after
        // the file is saved.
        deliveryHelper.updateOne(delivery);
        return new SaveCandidateResult(true);
    }
}
