/*
 * Carries one count of published adverts for a position.
 */
package kd.tsc.tsirm.common.entity.advert;

/**
 * 职位的广告统计结果
 */
public class HandlerResult {

    /** 已发布广告数 */
    private final int pubCount;

    public HandlerResult(int pubCount) {
        this.pubCount = pubCount;
    }

    public int getPubCount() {
        return pubCount;
    }
}
