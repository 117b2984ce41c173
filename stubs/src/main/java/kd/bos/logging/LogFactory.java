package kd.bos.logging;

/**
 * Stand-in of the platform's log factory for this project.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
