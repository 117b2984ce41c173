/*
 * Runs a filtered query on any entity, given by its number, and returns the rows as a fixed-size
 * list backed by the query's array.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用查询
 */
public class TsrbsHelper {

    public static List<DynamicObject> selectByFilter(String selectProperties, QFilter[] filters, String entityNumber) {
        return Arrays.asList(new HRBaseServiceHelper(entityNumber).query(selectProperties, filters));
    }
}
