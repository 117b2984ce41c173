/*
 * Reads and writes advert detail records through one package-visible helper that the other advert
 * services also use. Saving keeps the three approval fields from the stored record, because the
 * bill flow maintains them. Updates by approval id set approvestatus, and advertstatus as well
 * unless a published advert is to stay published. It also counts the top and urgent adverts held
 * by a user.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

/**
 * 广告明细数据服务
 */
public class AdvertDetailExDataHelper {

    private static final AdvertDetailExDataHelper INSTANCE = new AdvertDetailExDataHelper();

    static final HRBaseServiceHelper DETAIL_HELPER = new HRBaseServiceHelper(AdvertConstants.ADVERT_DETAIL);

    /**
     * Fields taken back from storage on every save.
     */
    private static final String[] APPROVAL_FIELDS = {"approvalid", "approvestatus", "advbillno"};

    public static AdvertDetailExDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryAdvertDetail(Long[] ids) {
        return DETAIL_HELPER.loadDynamicObjectArray(ids);
    }

    public DynamicObject queryAdvertDetail(long id) {
        return DETAIL_HELPER.loadSingle(id);
    }

    public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String orderBy) {
        return DETAIL_HELPER.query("", filters, orderBy);
    }

    /**
     * 保存广告；审批字段由申请单维护，保留库中的值
     */
    public void saveAdvertDetail(List<DynamicObject> adverts) {
        for (DynamicObject advert : adverts) {
            // Adverts with no stored record keep their own values; existing ones take the stored
            // value of each approval field the stored record has.
            DynamicObject stored = DETAIL_HELPER.loadSingle(advert.getPkValue());
            if (stored != null) {
                for (String field : APPROVAL_FIELDS) {
                    if (stored.containsProperty(field)) {
                        advert.set(field, stored.get(field));
                    }
                }
            }
        }
        DETAIL_HELPER.save(adverts.toArray(new DynamicObject[0]));
    }

    public int getTopNumByUser(long userId) {
        // Counts every advert marked top by this user, loading ids only.
        return DETAIL_HELPER.query("id", new QFilter[]{new QFilter("istop", "=", Boolean.TRUE),
                new QFilter("topuser", "=", userId)}).length;
    }

    public int getUrgentNumByUser(long userId) {
        return DETAIL_HELPER.query("id", new QFilter[]{new QFilter("isurgent", "=", Boolean.TRUE),
                new QFilter("urgentuser", "=", userId)}).length;
    }

    public void updateApproveStatusByApprovalId(long approvalId, String approveStatus) {
        // Only approvestatus changes here; advertstatus is left as it is.
        DynamicObject[] adverts = byApproval(new QFilter("approvalid", "=", approvalId));
        for (DynamicObject advert : adverts) {
            advert.set("approvestatus", approveStatus);
        }
        DETAIL_HELPER.update(adverts);
    }

    /**
     * 审批单下的广告：审批状态和广告状态一起更新
     */
    public void updateApproveStatusByApprovalIds(List<Long> approvalIds, String approveStatus, String advertStatus) {
        updateByApprovals(approvalIds, approveStatus, advertStatus, false);
    }

    /**
     * 再次审批（修改已发布的广告）时，已发布的广告保持发布，只更新审批状态
     */
    public void updateApproveStatusByApprovalIdsWhenAgain(List<Long> approvalIds, String approveStatus, String advertStatus) {
        updateByApprovals(approvalIds, approveStatus, advertStatus, true);
    }

    private void updateByApprovals(List<Long> approvalIds, String approveStatus, String advertStatus, boolean keepPublished) {
        DynamicObject[] adverts = byApproval(new QFilter("approvalid", "in", approvalIds));
        for (DynamicObject advert : adverts) {
            advert.set("approvestatus", approveStatus);
            // With keepPublished false every advert gets advertStatus; with true, adverts already
            // in S stay in S and only their approval status changes.
            if (!keepPublished || !"S".equals(advert.getString("advertstatus"))) {
                advert.set("advertstatus", advertStatus);
            }
        }
        DETAIL_HELPER.update(adverts);
    }

    private DynamicObject[] byApproval(QFilter filter) {
        return DETAIL_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }
}
