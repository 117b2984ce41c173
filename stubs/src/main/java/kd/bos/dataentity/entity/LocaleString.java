package kd.bos.dataentity.entity;

/**
 * Stand-in of the platform's multi-language text for this project: one language only.
 */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /** The text of the first language in the map. */
    public static LocaleString fromMap(java.util.Map<String, String> texts) {
        return new LocaleString(texts == null || texts.isEmpty() ? null : texts.values().iterator().next());
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
