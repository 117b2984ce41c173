package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's base data service for this project: base data that an organisation
 * may use is the data it created or that was assigned to it ("useorg" entry).
 */
public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", "=", orgId).or("useorg.org", "=", orgId);
    }
}
