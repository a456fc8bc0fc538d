/*
 * Holds the node's three string settings (organization, JSON body, result format), along with
 * their storage keys and defaults. It writes them to and reads them from KNIME settings and
 * validates them in a fixed order. MAPPERS defines the selectable result formats, and
 * getResponseMapper resolves the stored identifier to one of them. Both the dialog and the model
 * keep their own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewreleaseforanorganization;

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
 * The settings for node "Create a new release for an organization".
 */
class CreateANewReleaseForAnOrganizationNodeSettings {

    /**
     * Storage keys are the names under which values persist in saved workflows. Renaming a key
     * makes older saved values load as their defaults.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a new node fails validation until an organization is entered.
     */
    @SuppressWarnings("ConstantConditions")
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * The default body is read from the resource "body_example.json" beside this class when the
     * class is initialised.
     */
    @SuppressWarnings("ConstantConditions")
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
                                                                        CreateANewReleaseForAnOrganizationNodeSettings.class);
    /**
     * Resolved relative to this class during validation, because getClass() is passed along with
     * the file name.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The first entry flattens the response object into one row with 18 columns. The Jolt shift
     * sends each field to rows[0][n], and the n-th addBodyColumn defines column n. For example,
     * "id" goes to rows[0][0], which is the Long column "Id", and "url" goes to rows[0][17], which
     * is "Url". Adding a field needs both a spec entry and a column at the matching index. The
     * second entry returns the body as it is. Array order sets the dialog's list order and the
     * default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{

        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"authors\":\"rows[0][1]\","
                        + "\"commitCount\":\"rows[0][2]\",\"data\":\"rows[0][3]\",\"dateCreated\":\"rows[0][4]\","
                        + "\"dateReleased\":\"rows[0][5]\",\"deployCount\":\"rows[0][6]\",\"firstEvent\":\"rows[0][7]\","
                        + "\"lastCommit\":\"rows[0][8]\",\"lastDeploy\":\"rows[0][9]\",\"lastEvent\":\"rows[0][10]\","
                        + "\"newGroups\":\"rows[0][11]\",\"owner\":\"rows[0][12]\",\"projects\":\"rows[0][13]\","
                        + "\"ref\":\"rows[0][14]\",\"shortVersion\":\"rows[0][15]\",\"version\":\"rows[0][16]\","
                        + "\"url\":\"rows[0][17]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Commit Count", LongCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Date Released", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Deploy Count", LongCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Last Commit", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Last Deploy", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Last Event", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("New Groups", LongCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Ref", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Short Version", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.TYPE).createSpec()).build(),

        new SimpleResponseMapper.Builder()
        .withBody()
        .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initialisers run in textual order, so this must stay below MAPPERS; placed above it,
     * MAPPERS would still be null and class initialisation would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = CreateANewReleaseForAnOrganizationNodeSettings.MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Default constructor.
     */
    CreateANewReleaseForAnOrganizationNodeSettings() {
    }

    /**
     * All three values are written under their keys, whether or not they have been validated.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back as follows: the organization to null, the body to the example
        // resource, and the result format to the literal "raw_response".
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and the first failure throws. Organization and body must be
     * non-empty, the body must match the schema, and the result format must be non-empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null ||
                organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (body == null ||
                body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Reached only with a non-empty body. A false result from the schema check rejects the
        // settings.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null ||
                resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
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
     * Returns the first mapper whose identifier equals the stored result format. orElseThrow
     * raises NoSuchElementException when none matches, for example for an identifier that is not
     * among MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        // The local copy gives the lambda an effectively final value to compare against.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
