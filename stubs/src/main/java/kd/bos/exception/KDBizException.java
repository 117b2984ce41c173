package kd.bos.exception;

/**
 * Stand-in of the platform's business exception for this project.
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
