package kd.bos.logging;

/**
 * Stand-in of the platform's log for this project: writes to standard error.
 */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + " " + message);
    }

    public void warn(String message) {
        System.err.println("WARN " + name + " " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + " " + message);
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + " " + message + " " + e);
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + " " + e);
    }
}
