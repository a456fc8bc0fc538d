/*
 * Holds the three node options, reads and writes them under fixed keys, checks they are non-empty,
 * and resolves the result-format identifier to one of two response mappers. The dialog and the
 * model each own an instance, and values pass between them only through saveSettingsTo and
 * loadSettingsFrom. The first mapper reshapes a JSON array of rule objects into an 18-column table
 * using a Jolt shift. The second is a simple mapper built with the body.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissuealertrules;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsIssueAlertRulesNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a fresh instance fails validateSettings until both identifiers are set,
     * so an unconfigured node reports missing configuration.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * Array order matters: index 0 is the default format and the first dialog entry. In the Jolt
     * spec, "*" matches each element of the top-level array, and "[#2]" uses that element's
     * position as the row index, so element i's field goes to rows[i][k], where k is the position
     * of the matching addBodyColumn. For example, the second rule's "name" lands in rows[1][13],
     * the "Name" column. Adding a field means adding its index in the spec and its column at the
     * same position.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
                new TransformToTableMapper.Builder()
                        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"owner\":\"rows[#2][0]\",\"createdBy\":\"rows[#2][1]\",\"environment\":\"rows[#2][2]\",\"lastTriggered\":\"rows[#2][3]\",\"snoozeCreatedBy\":\"rows[#2][4]\",\"snoozeForEveryone\":\"rows[#2][5]\",\"id\":\"rows[#2][6]\",\"conditions\":\"rows[#2][7]\",\"filters\":\"rows[#2][8]\",\"actions\":\"rows[#2][9]\",\"actionMatch\":\"rows[#2][10]\",\"filterMatch\":\"rows[#2][11]\",\"frequency\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"dateCreated\":\"rows[#2][14]\",\"projects\":\"rows[#2][15]\",\"status\":\"rows[#2][16]\",\"snooze\":\"rows[#2][17]\"}}}]")
                        .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Last Triggered", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Snooze Created By", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Snooze for Everyone", BooleanCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Conditions", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Filters", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Actions", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Action Match", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Filter Match", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Frequency", LongCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
                        .addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.TYPE).createSpec())
                        .build(),
                new SimpleResponseMapper.Builder().withBody().build()
          };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This default is read from MAPPERS during static initialization, so MAPPERS must stay
     * declared above it or it would still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Unset identifiers are stored as null. loadSettingsFrom then returns null, which
        // validateSettings rejects.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        // When the key is absent, the fallback is the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then throws unless one mapper carries
        // that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and the first failure wins, so with both identifiers empty only the
     * organization message is reported. Null and empty are treated alike, while a whitespace-only
     * value passes.
     */
    void validateSettings() throws InvalidSettingsException {
         {
            if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
                throw new InvalidSettingsException(
                        "Value for “Organization Id or Slug” is required.");
            }
        }
         {
            if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
                throw new InvalidSettingsException(
                        "Value for “Project Id or Slug” is required.");
            }
        }
        {
            if (this.resultFormat == null || this.resultFormat.isEmpty()) {
                throw new InvalidSettingsException(
                        "Value for “Result Format” is required.");
            }
        }
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    /**
     * Setters store values unchecked; rules are enforced only by validateSettings.
     */
    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return this.projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        this.projectIdOrSlug = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // A linear search for the first mapper whose identifier equals the stored one. orElseThrow
        // raises NoSuchElementException when none matches.
        return  Arrays.stream(MAPPERS).filter( m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
