package kd.bos.dataentity.entity;

/**
 * Stand-in of the platform's multi-language text for this project: one language only.
 */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
