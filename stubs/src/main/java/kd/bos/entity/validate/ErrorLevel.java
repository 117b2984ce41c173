package kd.bos.entity.validate;

/**
 * Stand-in of the platform's error level for this project.
 */
public enum ErrorLevel {
    Warning, Error, FatalError
}
