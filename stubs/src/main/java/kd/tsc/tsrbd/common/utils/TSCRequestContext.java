package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/**
 * Stand-in of the recruitment base module's request context for this project: the current user.
 */
public final class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
