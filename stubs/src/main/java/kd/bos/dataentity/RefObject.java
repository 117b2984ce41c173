package kd.bos.dataentity;

/**
 * Stand-in of the platform's out parameter for this project.
 */
public class RefObject<T> {

    private T value;

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
