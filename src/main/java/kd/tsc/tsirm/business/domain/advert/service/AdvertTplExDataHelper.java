/*
 * Recalculates how many published adverts each position has: the distinct positions of the given
 * adverts are counted with one query, and the counts go to PositionDataHelper.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;

/**
 * 职位的广告数统计
 */
public class AdvertTplExDataHelper {

    private static final AdvertTplExDataHelper INSTANCE = new AdvertTplExDataHelper();

    public static AdvertTplExDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 重新统计广告所属职位的已发布广告数
     */
    public void calculatePosAdvNum(DynamicObject[] adverts) {
        // Position id 0 is dropped and repeats are merged; adverts on positions 4, 4, 0 and 6
        // recount [4, 6].
        List<Long> positionIds = Arrays.stream(adverts).map(advert -> advert.getLong("position.id"))
                .filter(positionId -> positionId != 0L).distinct().collect(Collectors.toList());
        PositionDataHelper.updatePubCountByPositionId(countAdvert(positionIds), positionIds);
    }

    /**
     * 各职位已发布（S）的广告数
     */
    public Map<Long, HandlerResult> countAdvert(List<Long> positionIds) {
        DynamicObject[] adverts = AdvertDetailExDataHelper.DETAIL_HELPER.query("id,position", new QFilter[]{
                new QFilter("position", "in", positionIds), new QFilter("advertstatus", "=", "S")});
        Map<Long, HandlerResult> counts = new HashMap<>(positionIds.size());
        // Each requested position gets an entry, 0 when it has no advert in S; e.g. published
        // adverts on 4, 4 and 6 with positions [4, 6, 8] give 2, 1 and 0.
        for (Long positionId : positionIds) {
            int count = (int) Arrays.stream(adverts).filter(advert -> advert.getLong("position.id") == positionId).count();
            counts.put(positionId, new HandlerResult(count));
        }
        return counts;
    }
}
