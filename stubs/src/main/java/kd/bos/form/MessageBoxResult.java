package kd.bos.form;

/**
 * Stand-in of the platform's answer to a message box for this project.
 */
public enum MessageBoxResult {
    Yes, No, Cancel
}
