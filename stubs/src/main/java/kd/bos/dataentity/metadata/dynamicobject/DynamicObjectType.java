package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in of the platform's row type for this project: its entity number; rows carry their
 * values without declared properties.
 */
public class DynamicObjectType implements IDataEntityType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<IDataEntityProperty> getProperties() {
        return Collections.emptyList();
    }
}
