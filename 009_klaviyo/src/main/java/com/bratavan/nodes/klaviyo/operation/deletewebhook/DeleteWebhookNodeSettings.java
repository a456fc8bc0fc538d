/*
 * Holds the dialog settings for deleting a webhook: the webhook id, the API revision sent as a
 * header, and the result format that picks a response mapper. The result format stores a mapper
 * identifier. The choices provider offers each entry of MAPPERS, and getResponseMapper resolves
 * the stored identifier back to a mapper. A migration fills in "raw_response" for settings saved
 * without that key. validateSettings repeats the dialog's non-empty checks so configure can reject
 * incomplete settings.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebhook;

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
class DeleteWebhookNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the Result Format dropdown from MAPPERS, using each mapper's identifier as the stored
     * value and its label as the shown text.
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

    @Widget(title = "Id", description = """
            The ID of the webhook.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * There is only one mapper, built without withBody; the dialog text lists only a status column
     * for its raw response.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new SimpleResponseMapper.Builder() //
            .build(), //
    };

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            // Applies only when the stored settings have no resultFormat string, and then loads
            // "raw_response"; getResponseMapper must find a mapper with that identifier or it
            // throws.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; orElseThrow raises
     * NoSuchElementException when none matches, e.g. a stored identifier that is not in MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Empty because this request sends no accept header; configure and execute still pass the
     * value to the mapper.
     */
    String getResponseType() {
        return "";
    }
}
