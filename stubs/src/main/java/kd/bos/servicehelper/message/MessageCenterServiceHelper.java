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

    public static void sendMessage(String title, String content, List<Long> userIds) {
        Outbox.record("message.send", title, content, userIds);
    }

    public static void createToDo(String bizDataId, String title, List<Long> userIds) {
        Outbox.record("todo.create", bizDataId, title, userIds);
    }

    public static void dealToDo(String bizDataId, Long userId) {
        Outbox.record("todo.deal", bizDataId, userId);
    }
}
