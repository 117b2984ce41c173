/*
 * Puts a recruitment position's job level and job grade ranges in order by comparing the sequence
 * of the low and high referenced records and swapping them when they are reversed.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 招聘职位职级、职等处理
 */
public class PositionJobHelper {

    /**
     * 职级、职等范围按序号排列：下限序号大于上限时交换上下限
     */
    public static void jobSetGradeLevelHandle(DynamicObject position) {
        orderRange(position, "lowjoblevel", "highjoblevel");
        orderRange(position, "lowjobgrade", "highjobgrade");
    }

    private static void orderRange(DynamicObject position, String lowField, String highField) {
        DynamicObject low = position.getDynamicObject(lowField);
        DynamicObject high = position.getDynamicObject(highField);
        // Acts only when both ends are set. For example, a low sequence of 5 and a high sequence
        // of 3 are swapped, while equal sequences are left as they are.
        if (low != null && high != null && low.getInt("sequence") > high.getInt("sequence")) {
            position.set(lowField, high);
            position.set(highField, low);
        }
    }
}
