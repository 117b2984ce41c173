/*
 * Finds which standard resumes held blacklist status before their last status change, by reading
 * the predatastatus that ResumeStatusService records.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 黑名单数据
 */
public class BlacklistDataHelper {

    /**
     * 删除前为黑名单的标准简历
     */
    public static List<Long> getBlackListDys(List<Long> stdRsmIds) {
        // Ids that are not found, or that have another previous status, are dropped, so the result
        // is a subset of the input ids.
        return Arrays.stream(StdRsmServiceHelper.STD_RSM_HELPER.query("id", new QFilter[]{new QFilter("id", "in", stdRsmIds),
                        new QFilter("predatastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus())}))
                .map(stdRsm -> stdRsm.getLong("id")).collect(Collectors.toList());
    }
}
