package kd.bos.entity;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.ParentBasedataProp;

/**
 * Stand-in of the platform's main entity type for this project: every stored entity is treated
 * as (tree) base data whose parent property "parent" joins long numbers with ".".
 */
public class BasedataEntityType extends DynamicObjectType {

    public BasedataEntityType(String name) {
        super(name);
    }

    @Override
    public List<IDataEntityProperty> getProperties() {
        return Collections.singletonList(new ParentBasedataProp("parent", "."));
    }
}
