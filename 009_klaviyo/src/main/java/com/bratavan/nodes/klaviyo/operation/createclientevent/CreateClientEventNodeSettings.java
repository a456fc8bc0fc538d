/*
 * Defines the dialog settings for the client event request and the mappers that can turn its
 * response into a table. Through Migrate, each text setting falls back to its default when older
 * saved settings lack it. configure in the node model first calls validateSettings; configure and
 * execute then both call getResponseMapper and getResponseType. resultFormat links the dialog
 * choice to one MAPPERS entry through that entry's identifier.
 */
package com.bratavan.nodes.klaviyo.operation.createclientevent;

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
class CreateClientEventNodeSettings implements DefaultNodeSettings {


    /**
     * Null until the user enters a value, which validateSettings requires; sent as the company_id
     * query parameter.
     */
    @Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String companyId = null;

    /**
     * Goes out as the revision header on the request.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Becomes the JSON request body; a null value makes the model send an empty body with no
     * content type.
     */
    @Widget(title = "Body", description = """
            
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = null;

    /**
     * Holds an identifier from MAPPERS; that static array is initialized before any instance
     * field, so indexing it here works despite its later declaration.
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
     * Lists one choice per mapper, using its identifier as the stored value and its label as the
     * displayed text.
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
            // Only applies when saved settings have no resultFormat string; existing values are
            // left untouched.
            return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response").withMatcher((t) -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Contains one mapper, which supplies both the single dropdown choice and the default format.
     */
    private static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };

    ResponseMapper getResponseMapper() {
        // Matches resultFormat against each identifier in order; no match, including a null value,
        // throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in the order company id, revision, result format, and the first empty one raises
     * the exception.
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
     * Passed to the mapper unchanged in both configure and execute.
     */
    String getResponseType() {
        return "";
    }
}
