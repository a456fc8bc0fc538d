/*
 * Holds the node's three settings with their defaults, persists them under string keys, validates
 * them, and defines the response mappers that the result format selects. The default body is read
 * once from the resource body_example.json when the class loads. The body is checked against
 * body_schema.json. The dialog and the model each keep their own instance and share values only
 * through saveSettingsTo and loadSettingsFrom, which use the same keys.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionanewteam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The Setting settings of the "ProvisionANewTeamNode".
 */
class ProvisionANewTeamNodeSettings {

    /*
     * Organization Id or Slug
     */

    private final static String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The null default makes a freshly created node fail validation until a slug is entered.
     */
    private final static String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    /*
     * Body
     */

    private final static String BODY_KEY = "body";
    /**
     * Read once when the class loads, from a resource located via this class; it is both the
     * initial body and the fallback when the stored body key is absent.
     */
    private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ProvisionANewTeamNodeSettings.class);
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /*
     * Result Format
     */

    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"schemas\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"displayName\":\"rows[0][2]\",\"meta\":\"rows[0][3]\",\"members\":\"rows[0][4]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Schemas", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Display Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Members", JSONCellFactory.TYPE).createSpec())
                    .build(),
        new SimpleResponseMapper.Builder()
                .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the first mapper, the table transform. Its Jolt shift moves schemas,
     * id, displayName, meta and members of the response into row 0, columns 0 to 4. These line up
     * in order with the five body columns Schemas, Id, Display Name, Meta and Members. The second
     * mapper is built with withBody.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Save settings.
     *
     * @param settings to save to.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        // These keys are the same strings loadSettingsFrom reads; renaming only one side makes
        // stored values fall back to their defaults.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Load settings.
     *
     * @param settings to load from.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString("organizationIdOrSlug", ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.body = settings.getString("body", BODY_DEFAULT_VALUE);
        // A missing result format falls back to the literal raw_response; getResponseMapper then
        // throws unless some mapper's identifier equals that value.
        this.resultFormat = settings.getString("resultFormat", "raw_response");
    }

    /**
     * Check if loaded settings are valid.
     *
     * @throws InvalidSettingsException
     */
    void validateSettings() throws InvalidSettingsException {

        /* Organization Id or Slug */

        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            // Checks run in order and the first failure throws, so an empty slug is reported even
            // if the body is also invalid.
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        /* Body */

        if (this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Runs only once the body is known to be non-empty; Utils.validateJsonBySchema is given
        // this class to locate body_schema.json.
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        /* Result Format */

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            // Only emptiness is checked; whether the value names a known mapper shows up only when
            // getResponseMapper is called.
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }


    String body() {
        return this.body;
    }

    void body(String value) {
        this.body = value;
    }


    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * @return the selected {@link ResponseMapper} for this node.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format. With no match,
        // orElseThrow raises NoSuchElementException, so a stored raw_response resolves only if one
        // of the two mappers carries that identifier.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
