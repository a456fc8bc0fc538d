/*
 * Holds the node's three settings: the list id, the JSON request body and the result format
 * identifier. It moves them to and from KNIME settings under fixed keys. The result format is
 * stored as a string and resolved to one of the shared MAPPERS on demand. The dialog and the model
 * each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.updatelist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("unused")
class UpdateListNodeSettings {

    private static final String LIST_ID_KEY = "listId";
    static final Integer LIST_ID_DEFAULT_VALUE = 0;
    /**
     * These null bounds go to the dialog spinner, leaving the id unbounded in both directions.
     */
    static final Integer LIST_ID_MINIMUM_VALUE = null;
    static final Integer LIST_ID_MAXIMUM_VALUE = null;
    private int listId = LIST_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, at class initialization, from a resource located next to this
     * class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateListNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Exactly one mapper is offered, and its identifier becomes the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIST_ID_KEY, listId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read supplies a fallback, so a missing key yields a default instead of an
        // exception.
        listId = settings.getInt(LIST_ID_KEY, LIST_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // If this fallback identifier matches no entry in MAPPERS, getResponseMapper throws later.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; the list id and body may hold any value, including an
     * empty body.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int listId() {
        return listId;
    }

    void listId(final int value) {
        listId = value;
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Finds the first mapper whose identifier equals the stored string. orElseThrow raises
     * NoSuchElementException when none matches, so an unknown identifier fails both configure and
     * execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
