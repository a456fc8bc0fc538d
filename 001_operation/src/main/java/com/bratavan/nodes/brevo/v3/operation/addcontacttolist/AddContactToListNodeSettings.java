/*
 * Holds three settings: the list id, the JSON body and the result format. It writes them to and
 * reads them from KNIME settings under fixed keys, and resolves the result format identifier to a
 * response mapper. Both the dialog and the model keep their own instance, and missing keys fall
 * back to defaults on load.
 */
package com.bratavan.nodes.brevo.v3.operation.addcontacttolist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddContactToListNodeSettings {

    private static final String LIST_ID_KEY = "listId";
    static final Integer LIST_ID_DEFAULT_VALUE = 0;
    /**
     * These null bounds are passed to the dialog's SpinnerNumberModel, which leaves the list id
     * unbounded in both directions.
     */
    static final Integer LIST_ID_MINIMUM_VALUE = null;
    static final Integer LIST_ID_MAXIMUM_VALUE = null;
    private int listId = LIST_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class loads, from the resource body_example.json next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AddContactToListNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, so its identifier is also the default result format.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder()
    .withBody()
    .build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIST_ID_KEY, listId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter takes a default, so settings saved without a key still load instead of
        // throwing.
        listId = settings.getInt(LIST_ID_KEY, LIST_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; the list id and body are accepted whatever their value.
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
     * Returns the first mapper whose identifier equals the stored result format; orElseThrow
     * raises NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
