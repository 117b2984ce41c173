/*
 * Holds the entity numbers used by the advert code and two messages that are loaded from the
 * tsc-tsirm-common resource bundle on each call, so they follow the current language.
 */
package kd.tsc.tsirm.common.constants.advert;

import kd.bos.dataentity.resource.ResManager;

/**
 * 广告常量
 */
public class AdvertConstants {

    public static final String ADVERT_DETAIL = "tsirm_advertdetailex";

    public static final String ADVERT_BILL = "tsirm_advertbilltpl";

    public static final String CHANNEL = "tsrbd_channel";

    public static final String ADVERT_CONF = "tsirm_advertconf";

    public static String hasNoFlow() {
        return ResManager.loadKDString("未匹配到工作流，请联系管理员配置。", "AdvertConstants_0", "tsc-tsirm-common");
    }

    public static String successPub() {
        return ResManager.loadKDString("广告发布成功。", "AdvertConstants_1", "tsc-tsirm-common");
    }
}
