/*
 * Helps the advert tests drive the platform's OperationRunner and read its JSON result: run passes
 * the input through, rows and row pick records out of the result's store, and messages joins the
 * validation messages.
 */
package kd.tsc.tsirm.opplugin.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.runner.OperationRunner;

/**
 * Runs an operation through the platform's runner, from JSON with single quotes.
 */
public final class Runs {

    private Runs() {
    }

    public static JSONObject run(String input) {
        return OperationRunner.run(input);
    }

    public static JSONArray rows(JSONObject result, String entity) {
        // The result must contain a store object; an entity with no array in it gives an empty
        // array, so callers can loop or call isEmpty without a null check.
        JSONArray rows = result.getJSONObject("store").getJSONArray(entity);
        return rows == null ? new JSONArray() : rows;
    }

    public static JSONObject row(JSONObject result, String entity, long id) {
        for (Object row : rows(result, entity)) {
            // getLongValue yields 0 for a row without an id, and null is returned when no row
            // matches, which tests use to check that a record was deleted.
            if (((JSONObject) row).getLongValue("id") == id) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    public static String messages(JSONObject result) {
        StringBuilder messages = new StringBuilder();
        // Each message is followed by a newline, so expected strings end in "\n" and an empty
        // validation list gives an empty string.
        result.getJSONArray("validations").forEach(one -> messages.append(((JSONObject) one).getString("message")).append('\n'));
        return messages.toString();
    }
}
