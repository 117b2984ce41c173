/*
 * Returns the subset of the given standard resume mids that already have an application file for
 * the given position, taken from the stdrsm.mid field of the matching records.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

/**
 * 应聘文件查询
 */
public class AppFileDataHelper {

    /**
     * 职位下已有应聘文件的标准简历mid
     */
    public static Set<Long> getAppFileIdsByStdRsmMidsAndPositionId(Set<Long> stdRsmMids, Long positionId) {
        return Arrays.stream(AppFileHelper.APP_FILE_HELPER.query("id,stdrsm.mid", new QFilter[]{
                        new QFilter("stdrsm.mid", "in", stdRsmMids), new QFilter("position", "=", positionId)}))
                .map(appFile -> appFile.getLong("stdrsm.mid")).collect(Collectors.toSet());
    }
}
