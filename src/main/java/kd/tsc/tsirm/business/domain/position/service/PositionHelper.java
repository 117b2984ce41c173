package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位附件处理：附件是附件实体中按单据实体和单据id挂接的行
 */
public class PositionHelper {

    /**
     * Attachments are rows of this entity, tied to a bill by the entitynum and interid fields.
     */
    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    private static final String POSITION_ENTITY = "tsirm_positiontpl";

    /**
     * 复制副本岗位的附件到新岗位，已删除的附件（uid）不复制
     */
    public static void setAttachment(Long copyPkId, Long pkId, List<Object> deleteUidList) {
        copyAttachments(POSITION_ENTITY, POSITION_ENTITY, copyPkId, pkId, deleteUidList);
    }

    /**
     * 复制单据的附件到另一单据（如岗位到岗位快照）
     */
    public static void updateAttachment(String fromEntity, String toEntity, Long fromPkId, Long toPkId) {
        copyAttachments(fromEntity, toEntity, fromPkId, toPkId, null);
    }

    /**
     * Copies every attachment filed under fromEntity and fromPkId to toEntity and toPkId. The
     * source rows stay as they are. A null skipUids copies all rows. Otherwise, rows whose uid
     * string appears in the list are left out.
     */
    private static void copyAttachments(String fromEntity, String toEntity, Long fromPkId, Long toPkId, List<Object> skipUids) {
        DynamicObject[] attachments = ATTACHMENT_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("entitynum", "=", fromEntity), new QFilter("interid", "=", fromPkId)});
        for (DynamicObject attachment : attachments) {
            if (skipUids == null || !skipUids.contains(attachment.getString("uid"))) {
                // The key is cleared so that the saved row is a copy and the source attachment
                // keeps its own id.
                attachment.setPkValue(null);
                attachment.set("entitynum", toEntity);
                attachment.set("interid", toPkId);
                ATTACHMENT_HELPER.saveOne(attachment);
            }
        }
    }
}
