package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in of the platform's parent property of tree base data for this project.
 */
public class ParentBasedataProp implements IDataEntityProperty {

    private final String name;

    private final String longNumberDLM;

    public ParentBasedataProp(String name, String longNumberDLM) {
        this.name = name;
        this.longNumberDLM = longNumberDLM;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLongNumberDLM() {
        return longNumberDLM;
    }
}
