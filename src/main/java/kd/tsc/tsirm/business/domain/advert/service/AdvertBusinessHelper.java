/*
 * Turns an advert into a draft application bill holding one snapshot row of the advert's content,
 * then saves the bill and links the advert to it. buildAdvBill only assembles the unsaved bill.
 * saveAdvBill stores it, numbers it from its generated id and writes the link to both the passed
 * advert and its stored record; newAdvBillByAdv runs the two in that order.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 广告业务：由广告生成申请单
 */
public class AdvertBusinessHelper {

    /** 不进入快照、也不由快照写回的广告字段：状态、审批关联和列表状态（置顶、急招、刷新、发布、停用） */
    static final List<String> NOT_SNAP_FIELDS = Arrays.asList("id", "advertstatus", "approvestatus", "approvalid", "advbillno",
            "istop", "topuser", "topstarttime", "topendtime", "isurgent", "urgentuser", "urgentstarttime", "urgentendtime",
            "refreshtime", "publishtime", "stoptime");

    /**
     * 以广告当前内容为快照生成暂存的申请单，广告关联该申请单
     */
    public static long newAdvBillByAdv(DynamicObject advert) {
        return saveAdvBill(advert, buildAdvBill(advert));
    }

    /**
     * 以广告当前内容为快照生成暂存的申请单（未保存）
     */
    static DynamicObject buildAdvBill(DynamicObject advert) {
        DynamicObject bill = AdvertApprovalDataHelper.BILL_HELPER.generateEmptyDynamicObject();
        bill.set("billstatus", "A");
        bill.set("position", advert.get("position"));
        DynamicObject snap = bill.getDynamicObjectCollection("entryentity").addNew();
        // Every advert value not in NOT_SNAP_FIELDS is copied into the row, read from a copy of
        // the advert.
        advert.copy().getValues().forEach((field, value) -> {
            if (!NOT_SNAP_FIELDS.contains(field)) {
                snap.set(field, value);
            }
        });
        // advertid and isaudit are set after the copy, and the row is always marked as needing
        // approval.
        snap.set("advertid", advert.getLong("id"));
        snap.set("isaudit", Boolean.TRUE);
        return bill;
    }

    /**
     * 保存申请单，广告关联该申请单
     */
    static long saveAdvBill(DynamicObject advert, DynamicObject bill) {
        long billId = (Long) AdvertApprovalDataHelper.BILL_HELPER.saveOne(bill);
        // The number needs the generated id, so the bill is saved, numbered and updated again; id
        // 1024 gives ADV1024.
        bill.set("billno", "ADV" + billId);
        AdvertApprovalDataHelper.BILL_HELPER.updateOne(bill);

        advert.set("approvalid", billId);
        advert.set("approvestatus", "A");
        advert.set("advbillno", bill.getString("billno"));
        // The passed advert is changed in memory only; the stored record, when one exists, gets
        // the same three fields and is updated.
        DynamicObject stored = AdvertDetailExDataHelper.DETAIL_HELPER.loadSingle(advert.getLong("id"));
        if (stored != null) {
            stored.set("approvalid", billId);
            stored.set("approvestatus", "A");
            stored.set("advbillno", bill.getString("billno"));
            AdvertDetailExDataHelper.DETAIL_HELPER.updateOne(stored);
        }
        return billId;
    }
}
