package kd.tsc.tsrbs.common.utils;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.Outbox;

/**
 * Stand-in of the recruitment base service's message publisher for this project: publishing is
 * an outward act, recorded in the outbox.
 */
public final class PublishMsgUtil {

    private PublishMsgUtil() {
    }

    public static void positionRulePublishMsg(DynamicObject[] entities, int type) {
        Outbox.record("msg.positionRule", Arrays.stream(entities).map(DynamicObject::getPkValue).toArray(), type);
    }
}
