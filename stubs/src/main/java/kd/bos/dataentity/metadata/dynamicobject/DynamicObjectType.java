package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Stand-in of the platform's row type for this project: only its entity number.
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
