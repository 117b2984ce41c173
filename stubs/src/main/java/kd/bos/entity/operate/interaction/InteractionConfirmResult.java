package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in of the platform's answers to an operation's confirm prompts for this project: the
 * "interactionconfirmresult" option variable holds them as JSON, prompt key to answer.
 */
public class InteractionConfirmResult {

    /** The option variable where a plug-in raises a prompt: JSON {key, content, button}; the runner stops on it. */
    public static final String CONFIRM_VARIABLE = "interactionconfirm";

    private final Map<String, String> results = new LinkedHashMap<>();

    public static InteractionConfirmResult fromJsonString(String json) {
        InteractionConfirmResult result = new InteractionConfirmResult();
        if (json != null && !json.trim().isEmpty()) {
            JSON.parseObject(json).forEach((key, value) -> result.results.put(key, String.valueOf(value)));
        }
        return result;
    }

    public Map<String, String> getResults() {
        return results;
    }
}
