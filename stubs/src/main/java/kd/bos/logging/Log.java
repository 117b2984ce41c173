package kd.bos.logging;

/**
 * Stand-in of the platform's log for this project: writes to standard error, "{}" filled in order.
 */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    /**
     * Only the throwable's toString is written here; the platform's log keeps its stack trace.
     */
    public void error(String message, Throwable e) {
        write("ERROR", message + " " + e);
    }

    public void error(Throwable e) {
        write("ERROR", String.valueOf(e));
    }

    private void write(String level, String message, Object... args) {
        String text = String.valueOf(message);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text = text.substring(0, at) + arg + text.substring(at + 2);
        }
        System.err.println(level + " " + name + " " + text);
    }
}
