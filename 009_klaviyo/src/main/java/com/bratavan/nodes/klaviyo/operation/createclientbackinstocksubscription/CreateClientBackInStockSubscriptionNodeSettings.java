/*
 * Holds the dialog settings for the back-in-stock subscription request and the mappers that can
 * turn its response into a table. Each text setting is a dialog widget that, through Migrate,
 * loads its default when it is absent from saved settings. The node model calls validateSettings
 * in configure and then calls getResponseMapper and getResponseType in both configure and execute,
 * so resultFormat is the key that selects one entry of MAPPERS by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.createclientbackinstocksubscription;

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

@SuppressWarnings("restriction")
class CreateClientBackInStockSubscriptionNodeSettings implements DefaultNodeSettings {


    /**
     * Starts as null, so a new node fails validation until a value is entered; sent as the
     * company_id query parameter.
     */
    @Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String companyId = null;

    /**
     * Sent as the revision request header.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Sent as the JSON request body; while null, the model sends an empty body with no content
     * type.
     */
    @Widget(title = "Body", description = """
            
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = null;

    /**
     * Stores a mapper identifier, not a label; MAPPERS is static and so is set before this
     * instance initializer runs, even though it is declared further down.
     */
    @Widget(title = "Result Format", description = """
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
     * Builds the dropdown from the same array that getResponseMapper searches, pairing each
     * identifier with its label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettings.DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map((m) -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    // Settings saved without a result format fall back to the raw response
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the saved resultFormat is missing or null; any stored
            // value, even one no mapper knows, is kept as is.
            return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response").withMatcher((t) -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * One mapper, so the dropdown offers one choice and the default format is its identifier.
     */
    private static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; a null or unmatched value
        // makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Fields are checked in order, so when several are empty only the first is reported.
     */
    void validateSettings() throws InvalidSettingsException {
        if (((companyId == null) || (companyId.isEmpty()))) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
        }
        if (((revision == null) || (revision.isEmpty()))) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (((resultFormat == null) || (resultFormat.isEmpty()))) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Handed unchanged to the mapper's getSpec and getTable.
     */
    String getResponseType() {
        return "";
    }
}
