/*
 * Answers approval and quota questions: whether a channel needs approval and which of a set of
 * channels do not. It also tells whether a snapshot's recorded split differs from the current
 * setup, whether every enabled channel needs approval, and whether a workflow exists for the bill
 * entity. Top and urgent quota settings are read from the first configuration row.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告配置：渠道是否需要审批（渠道的isaudit），置顶、急招数量限制（广告配置行）
 */
public class AdvertConfigHelper {

    private static final HRBaseServiceHelper CHANNEL_HELPER = new HRBaseServiceHelper(AdvertConstants.CHANNEL);

    private static final HRBaseServiceHelper CONF_HELPER = new HRBaseServiceHelper(AdvertConstants.ADVERT_CONF);

    public static Boolean needAuditByChannel(Long channelId) {
        DynamicObject channel = CHANNEL_HELPER.loadSingle(channelId);
        // A channel that cannot be loaded counts as not needing approval.
        return channel != null && channel.getBoolean("isaudit");
    }

    public static Boolean needAuditByChannel(DynamicObject advert) {
        return needAuditByChannel(advert.getLong("channel.id"));
    }

    /**
     * 左：是否有渠道需要审批；右：不需要审批的渠道
     */
    public static Pair<Boolean, List<Long>> getConfByChannel(List<Long> channelIds) {
        // Left is true when at least one channel needs approval; e.g. ids [1, 2, 3] with only 2
        // needing it give [1, 3], and 2 < 3 makes left true. An empty list gives false and an
        // empty right list.
        List<Long> notAuditIds = channelIds.stream().filter(channelId -> !needAuditByChannel(channelId)).collect(Collectors.toList());
        return Pair.of(notAuditIds.size() < channelIds.size(), notAuditIds);
    }

    /**
     * 快照记录的渠道审批情况与当前配置是否不同；右：按当前配置不需要审批的渠道
     */
    public static Pair<Boolean, List<Long>> isAuditChannelChange(List<Long> needAuditIds, List<Long> notAuditIds) {
        List<Long> allIds = new ArrayList<>(needAuditIds);
        allIds.addAll(notAuditIds);
        List<Long> confForNotAudit = getConfByChannel(allIds).getRight();
        // Compared as sets in both directions, so order and duplicates do not matter; e.g. need
        // [5] and not [7], where 5 no longer needs approval, give right [5, 7] and changed true.
        boolean changed = !(confForNotAudit.containsAll(notAuditIds) && notAuditIds.containsAll(confForNotAudit));
        return Pair.of(changed, confForNotAudit);
    }

    /**
     * 所有启用的渠道都需要审批
     */
    public static boolean isAllAudit() {
        // Only enabled channels are checked, so with none enabled the result is true.
        DynamicObject[] channels = CHANNEL_HELPER.query("id,isaudit", new QFilter[]{new QFilter("enable", "=", "1")});
        for (DynamicObject channel : channels) {
            if (!channel.getBoolean("isaudit")) {
                return false;
            }
        }
        return true;
    }

    public static boolean isHasAdvertWorkFlow() {
        return WorkflowServiceHelper.existProcDefByEntityNumber(AdvertConstants.ADVERT_BILL);
    }

    /**
     * item1：不限制数量，item2：限制数量
     */
    public static Tuple<Boolean, Integer> getAdTopNumConf() {
        return getNumConf("top");
    }

    public static Tuple<Boolean, Integer> getAdUrgentNumConf() {
        return getNumConf("urgent");
    }

    private static Tuple<Boolean, Integer> getNumConf(String type) {
        DynamicObject conf = CONF_HELPER.queryOne("id", new QFilter[0]);
        // With no configuration row the result is no limit with a count of 0.
        if (conf == null) {
            return new Tuple<>(Boolean.TRUE, 0);
        }
        // Field names are built from the type, so "top" reads topnolimit and topnum.
        return new Tuple<>(conf.getBoolean(type + "nolimit"), conf.getInt(type + "num"));
    }
}
