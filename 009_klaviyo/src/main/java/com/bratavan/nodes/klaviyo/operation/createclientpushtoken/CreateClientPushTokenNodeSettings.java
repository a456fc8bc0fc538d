/*
 * Defines the dialog settings used by the push-token request: company id, revision, JSON body and
 * result format. Each text field falls back to its default when absent from loaded settings.
 * Result format choices come from the entries of MAPPERS, and a migration supplies a value for
 * settings saved without that key. The node model runs validateSettings in configure, and resolves
 * the mapper through getResponseMapper in configure and execute alike.
 */
package com.bratavan.nodes.klaviyo.operation.createclientpushtoken;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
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

class CreateClientPushTokenNodeSettings implements DefaultNodeSettings {

    /**
     * No default value, so validateSettings rejects fresh settings until this is set.
     */
    @Widget(title = "Company Id", description = "Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String companyId;

    /**
     * Pre-filled, so it is only missing if the user empties it.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Not checked by validateSettings; when null, the node model posts an empty payload.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    /**
     * Builds one choice per mapper, storing its identifier and showing its label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }


    /**
     * Matches only stored settings without a resultFormat entry and fills in raw_response for
     * them.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO t) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Initialized from the first mapper, so the default always matches an entry of MAPPERS.
     */
    @Widget(title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Static field, initialized at class load before instance fields read MAPPERS[0]; it contains
     * a single mapper.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().build()
    };

    /**
     * Returns the first mapper with an identifier equal to resultFormat; an unmatched value throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

    /**
     * Reports only the first missing required value, checking company id, then revision, then
     * result format.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((this.companyId == null) || this.companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
        }
        if ((this.revision == null) || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Constant argument handed to the mapper by both configure and execute, keeping spec and table
     * consistent.
     */
    String getResponseType() {
        return "";
    }
}
