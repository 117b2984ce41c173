package kd.bos.dataentity.metadata;

/**
 * Stand-in of the platform's entity property for this project.
 */
public interface IDataEntityProperty {

    String getName();
}
