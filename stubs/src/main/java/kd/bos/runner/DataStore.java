package kd.bos.runner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in of the platform's database for this project: one in-memory table of rows per entity number.
 * Loading gives copies; a change reaches the store only when something saves it.
 */
public final class DataStore {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private static long lastId = 100000L;

    private DataStore() {
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
        lastId = 100000L;
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> tables() {
        return tables;
    }

    public static synchronized long nextId() {
        return ++lastId;
    }

    /** Copies of the rows of the entity that match the test, in the order they were stored. */
    public static synchronized List<DynamicObject> select(String entity, Predicate<DynamicObject> test) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (test == null || test.test(row)) {
                rows.add(row.copy());
            }
        }
        return rows;
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject row = pk == null ? null : table(entity).get(toLong(pk));
        return row == null ? null : row.copy();
    }

    /** Writes the row (a new row gets the next id) and its entry rows; the row keeps its new ids. */
    public static synchronized void save(String entity, DynamicObject row) {
        if (toLong(row.getPkValue()) == 0L) {
            row.setPkValue(nextId());
        }
        giveEntryIds(row);
        DynamicObject stored = row.copy();
        table(entity).put(toLong(row.getPkValue()), stored);
        lastId = Math.max(lastId, toLong(row.getPkValue()));
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(toLong(pk)) != null;
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    public static DynamicObject newRow(String entity) {
        return new DynamicObject(new BasedataEntityType(entity));
    }

    public static long toLong(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null || pk.toString().isEmpty() ? 0L : Long.parseLong(pk.toString());
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static void giveEntryIds(DynamicObject row) {
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    if (toLong(entryRow.getPkValue()) == 0L) {
                        entryRow.setPkValue(nextId());
                    }
                    giveEntryIds(entryRow);
                }
            }
        }
    }
}
