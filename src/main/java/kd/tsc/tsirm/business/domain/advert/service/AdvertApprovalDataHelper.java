/*
 * Reads and writes advert application bills through one shared HRBaseServiceHelper, which the
 * other advert services in this package also use directly. It loads bills by id and lists the
 * distinct positions of a set of bills. It finds a given advert's bills whose status is outside C,
 * E and F, and records on each snapshot row whether its channel needs approval. It also deletes
 * bills and detaches the adverts that point at them.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

/**
 * 广告申请单数据服务
 */
public class AdvertApprovalDataHelper {

    private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper();

    /**
     * Package-visible so the sibling services save, load and update bills through this same
     * helper.
     */
    static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper(AdvertConstants.ADVERT_BILL);

    public static AdvertApprovalDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadApprovalData(DynamicObject[] approvals) {
        return BILL_HELPER.loadDynamicObjectArray(Arrays.stream(approvals).map(DynamicObject::getPkValue).toArray());
    }

    public DynamicObject[] loadApprovalData(List<Long> approvalIds) {
        return BILL_HELPER.loadDynamicObjectArray(approvalIds.toArray());
    }

    public List<Long> getPosIdsByBillId(List<Long> billIds) {
        // Positions repeated across bills appear once; e.g. three bills on positions 7, 7 and 9
        // give [7, 9].
        return Arrays.stream(loadApprovalData(billIds)).map(bill -> bill.getLong("position.id")).distinct()
                .collect(Collectors.toList());
    }

    /**
     * 广告未完结（非审批通过、不通过、废弃）的申请单
     */
    public DynamicObject[] getNoEndApproval(long advertId) {
        return BILL_HELPER.query("id,billno,billstatus", new QFilter[]{new QFilter("entryentity.advertid", "=", advertId),
                new QFilter("billstatus", "not in", Arrays.asList("C", "E", "F"))});
    }

    /**
     * 更新快照各渠道是否需要审批，以及需要审批的渠道名称
     */
    public void updateSnapIsAuditAndChannelNames(DynamicObject advertBill, List<Long> auditChannelIds, List<Long> confForNotAudit) {
        StringBuilder channelNames = new StringBuilder();
        for (DynamicObject snap : advertBill.getDynamicObjectCollection("entryentity")) {
            DynamicObject channel = snap.getDynamicObject("channel");
            boolean isAudit = auditChannelIds.contains(channel.getLong("id"));
            snap.set("isaudit", isAudit);
            if (isAudit) {
                // Names of channels needing approval are joined with 、 in row order; rows on X
                // (approval), Y (none) and Z (approval) give "X、Z", and no approval channel gives
                // an empty string.
                channelNames.append(channelNames.length() > 0 ? "、" : "").append(channel.getString("name"));
            }
        }
        advertBill.set("channelnames", channelNames.toString());
        // Persists the per-row isaudit flags and the joined names in one update.
        BILL_HELPER.updateOne(advertBill);
    }

    public void advertApplyListDelete(Long[] ids) {
        for (Long id : ids) {
            deleteApprovalAndUpdateAdvert(id);
        }
    }

    /**
     * 删除申请单，广告不再关联该申请单
     */
    public void deleteApprovalAndUpdateAdvert(long id) {
        BILL_HELPER.deleteOne(id);
        // The bill is deleted first; each advert still referencing its id then gets approvalid 0
        // and approvestatus Z, so no advert keeps pointing at a removed bill.
        DynamicObject[] adverts = AdvertDetailExDataHelper.DETAIL_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("approvalid", "=", id)});
        for (DynamicObject advert : adverts) {
            advert.set("approvalid", 0L);
            advert.set("approvestatus", "Z");
        }
        AdvertDetailExDataHelper.DETAIL_HELPER.update(adverts);
    }
}
