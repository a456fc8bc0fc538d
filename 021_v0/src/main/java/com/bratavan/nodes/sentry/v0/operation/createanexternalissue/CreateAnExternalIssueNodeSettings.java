/*
 * Holds the three values the node is configured with (the uuid, the JSON request body and the
 * result format identifier) and stores them under fixed keys in KNIME settings. The default body
 * is read from the body_example.json resource when the class loads, and validateSettings checks
 * the body against body_schema.json. MAPPERS lists the two ways a response can become a table. The
 * result format is stored as a mapper identifier, and getResponseMapper resolves it back to one of
 * these shared instances.
 */
package com.bratavan.nodes.sentry.v0.operation.createanexternalissue;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the CreateAnExternalIssue node.
 * The node allows you to create a new external issue link for the given Sentry Issue.
 *
 */
class CreateAnExternalIssueNodeSettings {

	private static final String UUID_KEY = "uuid";
    /**
     * With a null default the uuid starts unset, so validation fails until a value is entered.
     */
    private static final String UUID_DEFAULT_VALUE = null;
	private String uuid = UUID_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateAnExternalIssueNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * The first mapper uses a Jolt shift to move id, issueId, serviceType, displayName and webUrl
     * from the JSON reply into row 0, columns 0 to 4. These match the five string columns added in
     * the same order. The second mapper is built with withBody().
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"issueId\":\"rows[0][1]\",\"serviceType\":\"rows[0][2]\",\"displayName\":\"rows[0][3]\",\"webUrl\":\"rows[0][4]\"}}]")
		.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Issue Id", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Service Type", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Display Name", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Web Url", StringCell.StringCellFactory.TYPE).createSpec())
		.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(UUID_KEY, this.uuid);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.uuid = settings.getString(UUID_KEY, UUID_DEFAULT_VALUE);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is absent, the result format falls back to the identifier "raw_response".
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in order and stop at the first failure; the schema check comes after the
        // empty check, so it only ever sees a non-empty body.
        if(this.uuid == null || this.uuid.isEmpty()) {
            throw new InvalidSettingsException("Value for “Uuid” is required.");
        }
        if(this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if(!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if(this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String uuid() {
        return this.uuid;
    }

    void uuid(String value) {
        this.uuid = value;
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
