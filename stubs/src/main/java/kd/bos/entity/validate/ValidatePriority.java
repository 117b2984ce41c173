package kd.bos.entity.validate;

/**
 * Stand-in of the platform's validator order for this project: a lower value runs first.
 */
public enum ValidatePriority {
    First(0), Default(100), Last(1000);

    private final int value;

    ValidatePriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
