package kd.bos.servicehelper.message;

import java.util.List;

import kd.bos.runner.Outbox;

/**
 * Stand-in of the platform's message centre for this project: messages and to-dos are outward
 * acts, recorded in the outbox.
 */
public final class MessageCenterServiceHelper {

    private MessageCenterServiceHelper() {
    }

    /** receivers: user ids, or the addresses a notice goes to */
    public static void sendMessage(String title, String content, List<?> receivers) {
        Outbox.record("message.send", title, content, receivers);
    }

    public static void createToDo(String bizDataId, String title, List<Long> userIds) {
        Outbox.record("todo.create", bizDataId, title, userIds);
    }

    public static void dealToDo(String bizDataId, Long userId) {
        Outbox.record("todo.deal", bizDataId, userId);
    }

    public static void deleteToDo(String bizDataId, Long userId) {
        Outbox.record("todo.delete", bizDataId, userId);
    }
}
