/*
 * Holds the node's six string settings: four path values, a JSON request body and a result-format
 * identifier. It moves them to and from KNIME settings under fixed keys. validateSettings requires
 * every value to be non-empty and the body to pass a bundled JSON schema. The static MAPPERS array
 * defines the two ways a response can become a table, and getResponseMapper picks one by matching
 * the stored identifier. The model and the dialog each keep their own instance and exchange values
 * only through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectreleasefile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the "UpdateAProjectReleaseFile" node settings.
 * Modifies an existing file for a project release.
 *
 *
 */
class UpdateAProjectReleaseFileNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The four path values default to null, so validateSettings fails until each has been set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;

    private static final String FILE_ID_KEY = "fileId";
    private static final String FILE_ID_DEFAULT_VALUE = null;
    private String fileId = FILE_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class is initialized, from a resource next to this class; a new node
     * starts with this body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAProjectReleaseFileNodeSettings.class);
    /**
     * Resource name passed to Utils.validateJsonBySchema during validation.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift to move seven response fields into row 0. The column
     * index in each target must follow the order of the addBodyColumn calls: size goes to
     * rows[0][6], the seventh column, Size, typed as long. Reordering the columns without changing
     * the indices would put values under the wrong headers. The second mapper is built with
     * withBody only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"sha1\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"headers\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Sha1", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Headers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must come after MAPPERS: static fields initialize in textual order, so MAPPERS would still
     * be null here otherwise.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current nodeSettings to the supplied config object.
     * @param settings The config object is used to save the nodeSettings.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(FILE_ID_KEY, fileId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads nodeSettings from supplied config object.
     * @param settings The config object is a source for nodeSettings.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields a fallback value instead of an exception, so settings saved without
        // some key still load.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current nodeSettings.
     * @throws InvalidSettingsException Thrown if one of the settings is invalid.
     */
    void validateSettings() throws InvalidSettingsException  {

        // Checks run in field order and stop at the first failure, so only one message is reported
        // at a time.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }

        if (version == null || version.isEmpty()) {
            throw new InvalidSettingsException("Value for “Version” is required.");
        }

        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }

        // The schema check runs only for a non-empty body; an empty or null body gets the
        // required-value message instead.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

	/**
	 * Each accessor pair shares its field's name: the no-argument form reads, and the one-argument
	 * form writes without checks, so values are validated only when validateSettings is called.
	 */
	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}
	void organizationIdOrSlug(String value) {
		this.organizationIdOrSlug = value;
	}
	String projectIdOrSlug() {
		return projectIdOrSlug;
	}
	void projectIdOrSlug(String value) {
		this.projectIdOrSlug = value;
	}
	String version() {
		return version;
	}
	void version(String value) {
		this.version = value;
	}
	String fileId() {
		return fileId;
	}
	void fileId(String value) {
		this.fileId = value;
	}
	String body() {
		return body;
	}
	void body(String value) {
		this.body = value;
	}
	String resultFormat() {
		return resultFormat;
	}
	void resultFormat(String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
	    // Returns the first mapper whose identifier equals the stored string. If none matches,
	    // orElseThrow throws NoSuchElementException; a null resultFormat makes equals return false
	    // for every mapper and ends the same way.
	    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
