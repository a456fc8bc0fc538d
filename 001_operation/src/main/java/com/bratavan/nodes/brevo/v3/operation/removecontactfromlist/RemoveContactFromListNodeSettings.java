/*
 * Holds the node's three settings, with their keys and defaults, and copies them to and from KNIME
 * settings objects: the list id, the JSON request body and the result format identifier. The
 * dialog and the model each create their own instance and work with it through the package-private
 * accessors. getResponseMapper turns the stored identifier into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.removecontactfromlist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveContactFromListNodeSettings {

    private static final String LIST_ID_KEY = "listId";
    static final Integer LIST_ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog's spinner with no minimum or maximum.
     */
    static final Integer LIST_ID_MINIMUM_VALUE = null;
    static final Integer LIST_ID_MAXIMUM_VALUE = null;
    private int listId = LIST_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class loads, from a resource next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", RemoveContactFromListNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * This array has one mapper, so its identifier is the default result format and the dialog's
     * combo box offers a single choice.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIST_ID_KEY, listId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Any missing key falls back to a default, so settings that lack keys still load without
     * error.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        listId = settings.getInt(LIST_ID_KEY, LIST_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked: null or empty is rejected, and any other string
        // passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int listId() {
        return listId;
    }

    void listId(int value) {
        listId = value;
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }


    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored value; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
