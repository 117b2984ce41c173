package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in of the platform's serialization for this project: JSON through fastjson.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    /** The value as JSON, Base64 encoded, for a message that the client decodes. */
    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(toJsonString(value).getBytes(StandardCharsets.UTF_8));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
