package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in of the platform's query filter for this project: evaluated on the store's rows,
 * on dotted paths, joined with and/or.
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** True where the row passes this filter with all that is joined to it. */
    public boolean test(DynamicObject row) {
        // The filter is evaluated here, in memory, on each stored row, whereas the platform turns
        // a QFilter into SQL for the database to run.
        boolean result = matchesPath(row, property);
        for (QFilter and : ands) {
            result = result && and.test(row);
        }
        for (QFilter or : ors) {
            result = result || or.test(row);
        }
        return result;
    }

    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchesPath(Object current, String path) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                if (matchesPath(row, path)) {
                    return true;
                }
            }
            return false;
        }
        if (!(current instanceof DynamicObject)) {
            return "id".equals(path) ? matches(current) : matches(null);
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0) {
            return matches(row.get(path));
        }
        Object head = row.get(path.substring(0, dot));
        if (head == null) {
            return matches(null);
        }
        return matchesPath(head, path.substring(dot + 1));
    }

    private boolean matches(Object value) {
        Object actual = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        switch (cp) {
            case "=":
                return same(actual, this.value);
            case "!=":
            case "<>":
                return !same(actual, this.value);
            case "in":
                return values().stream().anyMatch(one -> same(actual, one));
            case "not in":
                return values().stream().noneMatch(one -> same(actual, one));
            case ">":
                return compare(actual, this.value) > 0;
            case ">=":
                return compare(actual, this.value) >= 0;
            case "<":
                return compare(actual, this.value) < 0;
            case "<=":
                return compare(actual, this.value) <= 0;
            case "like":
                return actual != null && actual.toString().matches(("\\Q" + this.value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            case "is null":
                return actual == null || "".equals(actual.toString());
            case "is not null":
                return actual != null && !"".equals(actual.toString());
            default:
                throw new IllegalArgumentException("QFilter: operator not known: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> longs = new ArrayList<>();
            Arrays.stream((long[]) value).forEach(longs::add);
            return longs;
        }
        return Collections.singletonList(value);
    }

    private static boolean same(Object actual, Object expected) {
        if (expected instanceof DynamicObject) {
            expected = ((DynamicObject) expected).getPkValue();
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return truth(actual) == truth(expected);
        }
        if (actual == null || expected == null) {
            return actual == null && (expected == null || "".equals(expected) || zero(expected));
        }
        if (isNumeric(actual) && isNumeric(expected)) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).getTime() == ((Date) expected).getTime();
        }
        return actual.toString().equals(expected.toString());
    }

    private static int compare(Object actual, Object expected) {
        // A null value counts as less than any value, so it passes < and <= and fails > and >=; in
        // SQL, which the platform's filters become, a comparison with null matches no row.
        if (actual == null) {
            return -1;
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        if (isNumeric(actual) && isNumeric(expected)) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString()));
        }
        return actual.toString().compareTo(expected.toString());
    }

    private static boolean truth(Object value) {
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    private static boolean zero(Object value) {
        return isNumeric(value) && new BigDecimal(value.toString()).signum() == 0;
    }

    private static boolean isNumeric(Object value) {
        return value instanceof Number || (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?"));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
