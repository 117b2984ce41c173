package kd.bos.runner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the platform's outward services for this project: what they were asked
 * (messages, workflow starts, remote calls) is recorded here, and the runner prints it.
 */
public final class Outbox {

    private static List<Map<String, Object>> records = new ArrayList<>();

    private Outbox() {
    }

    public static synchronized void record(String service, Object... args) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("service", service);
        record.put("args", args);
        records.add(record);
    }

    public static synchronized List<Map<String, Object>> records() {
        return new ArrayList<>(records);
    }

    public static synchronized void clear() {
        records = new ArrayList<>();
    }
}
