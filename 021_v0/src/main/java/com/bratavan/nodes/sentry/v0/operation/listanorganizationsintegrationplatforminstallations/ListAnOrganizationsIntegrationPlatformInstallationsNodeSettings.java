/*
 * Holds the two user settings for the installations listing node, the organization ID or slug and
 * the result format identifier, and stores both as strings under fixed keys. The dialog and the
 * model each own an instance and exchange values only through saveSettingsTo and loadSettingsFrom.
 * The result format is kept as a mapper identifier, and getResponseMapper resolves it against the
 * fixed MAPPERS list whenever a table spec or table is needed.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsintegrationplatforminstallations;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings {

    // Parameter: organizationIdOrSlug
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // Parameter: resultFormat
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"*\":{\"app\":\"rows[#2][0]\",\"organization\":\"rows[#2][1]\",\"uuid\":\"rows[#2][2]\",\"status\":\"rows[#2][3]\"}}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("App",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Organization",
                                    JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Uuid",
                                    StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Status",
                                    StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build(), };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The order of MAPPERS sets both the combo box order and this default. Entry 0 uses a Jolt
     * shift that makes one row per element of the top-level JSON array, placing app, organization,
     * uuid and status in columns 0 to 3, with the first two kept as JSON cells and the last two as
     * strings. The column specs must stay in the same order as the rows[#2][n] indices. Entry 1 is
     * built by SimpleResponseMapper from the response body.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0]
            .identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // organizationIdOrSlug
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY,
                organizationIdOrSlug);
        // resultFormat
        settings.addString(RESULT_FORMAT_KEY,
                resultFormat);
    }

    /**
     * A missing result format key yields the literal "raw_response" rather than
     * RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // organizationIdOrSlug
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
                ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        // resultFormat
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // A null or empty ID fails validation, so a fresh instance, whose ID defaults to null, is
        // always invalid until the ID is set.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    // organizationIdOrSlug getter
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    // organizationIdOrSlug setter
    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    // resultFormat getter
    String resultFormat() {
        return resultFormat;
    }

    // resultFormat setter
    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Picks the first mapper whose identifier equals resultFormat exactly; if none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
