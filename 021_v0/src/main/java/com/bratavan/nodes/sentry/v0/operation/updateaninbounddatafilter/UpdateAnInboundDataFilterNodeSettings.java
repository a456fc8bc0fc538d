/*
 * Holds the five string settings of a node that sends an update request: three identifiers, a JSON
 * body and a result format. The dialog and the model each keep an instance and fill it through the
 * paired getter and setter methods. They persist it with saveSettingsTo, restore it with
 * loadSettingsFrom, and check it with validateSettings before use. Each setting pairs a storage
 * key with a default that loadSettingsFrom uses when the key is absent. getResponseMapper turns
 * the stored result-format identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaninbounddatafilter;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** Class that holds the settings of the node's dialog. */
class UpdateAnInboundDataFilterNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means a freshly created instance fails validateSettings until an identifier
     * is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String FILTER_ID_KEY = "filterId";

    private static final String FILTER_ID_DEFAULT_VALUE = null;

    private String filterId = FILTER_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class is initialised, from the body_example.json resource beside this
     * class, so a new node starts with an example body for the user to edit.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", UpdateAnInboundDataFilterNodeSettings.class);

    /**
     * Resource name passed to Utils.validateJsonBySchema together with this class, which is used
     * to check the structure of the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only one mapper is offered; the dialog lists this array in its result-format combo box, and
     * getResponseMapper searches it by identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the sole mapper, so the default value always
     * resolves in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the current settings into the given settings object.
     *
     * @param settings a node settings object
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // The keys written here must stay identical to those read in loadSettingsFrom, or saved
        // workflows lose their values on load.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(FILTER_ID_KEY, filterId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the settings present in the given object.
     *
     * @param settings a node settings object
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug =
                settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        filterId = settings.getString(FILTER_ID_KEY, FILTER_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing result-format key falls back to the literal "raw_response" rather than to the
        // constant default; getResponseMapper can only resolve it if a mapper reports that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /** Validates the current settings. */
    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure, so only one missing value is
        // reported at a time; strings of spaces pass, because only null and length zero are
        // rejected.
        if ((organizationIdOrSlug == null) || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if ((projectIdOrSlug == null) || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if ((filterId == null) || filterId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Filter Id” is required.");
        }
        if ((body == null) || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Schema validation runs only after the body is known to be non-empty; a body that is
        // non-empty but fails body_schema.json is rejected with its own message.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        projectIdOrSlug = value;
    }

    String filterId() {
        return filterId;
    }

    void filterId(final String value) {
        filterId = value;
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
     * Searches MAPPERS in order for the entry whose identifier equals the stored format; with the
     * default format it returns MAPPERS[0], while an unknown or null format makes orElseThrow
     * throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
