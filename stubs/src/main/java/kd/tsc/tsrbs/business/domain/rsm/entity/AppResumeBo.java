package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the recruitment base service's application resume for this project: the resume,
 * its delivery record and its list data (entity number to rows).
 */
public class AppResumeBo {

    private DynamicObject rsm;

    private DynamicObject delivery;

    private final Map<String, List<DynamicObject>> listData = new LinkedHashMap<>();

    public DynamicObject getRsm() {
        return rsm;
    }

    public void setRsm(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }

    public Map<String, List<DynamicObject>> getListData() {
        return listData;
    }
}
