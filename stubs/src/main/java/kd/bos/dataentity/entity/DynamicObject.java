/*
 * Rows hold their values by name in one map, with no declared properties. get follows a dotted
 * path through a nested row, through the first row of a collection, or through a bare number that
 * stands for an id; an absent name ending in _id is read as the matching .id path.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in of the platform's data row for this project: values by property name,
 * a dotted name follows a reference (a nested row), an entry holds a collection.
 */
public class DynamicObject {

    private DynamicObjectType dataEntityType;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dataEntityType;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            if (!values.containsKey(name) && name.endsWith("_id")) {
                return get(name.substring(0, name.length() - 3) + ".id");
            }
            if (values.get(name) == null && "id".equals(name)) {
                // an unset id reads 0, as the platform's long primary key
                return 0L;
            }
            return values.get(name);
        }
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        return head instanceof Number && "id".equals(rest) ? head : null;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            values.put(name, value);
            return;
        }
        DynamicObject head = getDynamicObject(name.substring(0, dot));
        if (head == null) {
            head = new DynamicObject(new DynamicObjectType(name.substring(0, dot)));
            values.put(name.substring(0, dot), head);
        }
        head.set(name.substring(dot + 1), value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void setPkValue(Object pk) {
        values.put("id", pk);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /**
     * A stored number comes back as a new row that holds only that number as its id.
     */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            DynamicObject ref = new DynamicObject(new DynamicObjectType(name));
            ref.setPkValue(((Number) value).longValue());
            return ref;
        }
        return (DynamicObject) value;
    }

    /**
     * An absent collection with a name that has no dot is created and stored, so later calls share
     * the same collection.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && name.indexOf('.') < 0) {
            value = new DynamicObjectCollection(new DynamicObjectType(name), this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** A deep copy, as the platform gives when loading a row. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value, copy)));
        return copy;
    }

    private static Object copyValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
            rows.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + values;
    }
}
