/*
 * Holds the dialog settings for the catalog item bulk-delete node: the revision header value, an
 * optional request body and the result format that picks a response mapper. The choices provider
 * lists the mappers in MAPPERS, and resultFormat defaults to the first one's identifier. Settings
 * saved without a resultFormat are migrated to "raw_response" on load. The model calls
 * validateSettings in configure, and then getResponseMapper and getResponseType in both configure
 * and execute.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogitems;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node settings for Bulk-Delete-Catalog-Items node.
 */
// WebUI node
@SuppressWarnings("restriction")
class BulkDeleteCatalogItemsNodeSettings implements DefaultNodeSettings {

    // Revision *
    @Widget(title = "Revision",
            description = """
                    API endpoint revision (format: YYYY-MM-DD[.suffix])
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // Body (optional)
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    // Result Format *
    @Widget(title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Builds the dialog options from MAPPERS in array order, storing each mapper's identifier and
     * showing its label, so the single mapper gives a single option.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Runs on load when the saved config has no resultFormat string, and fills in "raw_response".
     * That value has to equal a mapper identifier, or getResponseMapper throws at configure time.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * One SimpleResponseMapper built with builder defaults. Static initialisation runs before any
     * instance exists, so the resultFormat default can safely read MAPPERS[0].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()

                    .build() };

    /**
     * Finds the mapper by an exact identifier match. orElseThrow raises NoSuchElementException
     * when resultFormat matches none, and a null resultFormat never matches.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that revision and resultFormat are present; the body stays optional and the
     * revision's date format is not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * The empty response type goes unchanged to the mapper in both getSpec and getTable.
     */
    String getResponseType() {
        return "";
    }

}
