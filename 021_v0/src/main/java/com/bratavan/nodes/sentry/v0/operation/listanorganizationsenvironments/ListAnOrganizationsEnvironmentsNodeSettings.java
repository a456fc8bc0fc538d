/*
 * Holds the node's four settings: organization id or slug, visibility value, visibility switch,
 * and result format. It persists them under fixed keys, checks the required ones, and resolves the
 * chosen format to one of its mappers. The dialog and the model each keep their own instance and
 * exchange values only through the framework's settings objects, so a change shows up on the other
 * side only after save and load.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsenvironments;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsEnvironmentsNodeSettings {

    // organizationIdOrSlug
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default leaves the node unconfigured until validateSettings sees a real value.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // visibility
    private static final String VISIBILITY_KEY = "visibility";

    private static final String VISIBILITY_DEFAULT_VALUE = null;

    private String visibility = VISIBILITY_DEFAULT_VALUE;

    // visibilityEnabled
    private static final String VISIBILITY_ENABLED_KEY = "visibilityEnabled";

    /**
     * Off by default, so no visibility query parameter is sent until the user enables it.
     */
    private boolean visibilityEnabled = false;

    // resultFormat
    @SuppressWarnings("unchecked")
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{" //
                            + "\"id\":\"rows[#2][0]\"," //
                            + "\"name\":\"rows[#2][1]\"" //
                            + "}}}]")
                    .addBodyColumn(new DataColumnSpecCreator(
                        "Id", LongCell.LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator(
                        "Name", StringCell.StringCellFactory.TYPE).createSpec()) //
                .build(),
            new SimpleResponseMapper.Builder().withBody().build()};
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The first mapper is the default: it shifts each top-level element's id and name into the Id
     * (long) and Name (string) columns of a row. The second mapper returns the body as it is. The
     * dialog lists them in this array order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Null strings are written as they are, so an unconfigured node round-trips as unconfigured.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(VISIBILITY_KEY, visibility);
        settings.addBoolean(VISIBILITY_ENABLED_KEY, visibilityEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults. The result format falls back to the literal
     * "raw_response" and not to the first mapper's identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
                ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        visibility = settings.getString(VISIBILITY_KEY,
                VISIBILITY_DEFAULT_VALUE);
        visibilityEnabled = settings.getBoolean(VISIBILITY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the organization and the result format are required; the visibility value is not
     * checked, even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String visibility() {
        return visibility;
    }

    void visibility(final String value) {
        visibility = value;
    }

    boolean visibilityEnabled() {
        return visibilityEnabled;
    }

    void visibilityEnabled(final boolean value) {
        visibilityEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }
    
    /**
     * Does a linear match on identifier and returns the first hit. If no mapper matches,
     * orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
