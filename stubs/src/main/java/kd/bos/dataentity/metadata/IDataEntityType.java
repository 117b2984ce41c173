package kd.bos.dataentity.metadata;

import java.util.List;

/**
 * Stand-in of the platform's entity type for this project.
 */
public interface IDataEntityType {

    String getName();

    List<IDataEntityProperty> getProperties();
}
