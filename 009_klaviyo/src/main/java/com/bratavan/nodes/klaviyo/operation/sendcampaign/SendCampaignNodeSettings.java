/*
 * Holds the dialog settings for the campaign send request: the revision header, the JSON body and
 * the response mapper choice. Fields are persisted through DefaultNodeSettings. A missing revision
 * or body key loads the field default, and a missing resultFormat key is filled by
 * ResponseMapperMigration. SendCampaignNodeModel validates these settings in configure and asks
 * for the mapper and response type both there and in execute, so spec and table come from the same
 * mapper.
 */
package com.bratavan.nodes.klaviyo.operation.sendcampaign;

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
 * resultFormat's initializer uses MAPPERS before its declaration; this is legal because static
 * initialization finishes before any instance is created. body starts as null.
 */
@SuppressWarnings("restriction")
class SendCampaignNodeSettings implements DefaultNodeSettings {
    
    // Revision
    @Widget(
    	title = "Revision",
    	description = """
                API endpoint revision (format: YYYY-MM-DD[.suffix])
                """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    
        
    // Body
    @Widget(
    	title = "Body",
    	description = """
                Trigger the campaign to send asynchronously
                """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    // Result Format
    @Widget(
    	title = "Result Format",
    	description = """
                <p>Specify how the response should be mapped to the table output. \
                The following formats are available:</p>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Lists every mapper as a choice, with its identifier as the stored value and its
            // label as display text.
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Matches only settings saved without a resultFormat key and supplies raw_response for
            // them.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build()
            );
        }
    }

    /**
     * The single list of mappers, read both by the choices provider and by getResponseMapper.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .build()
    };

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; with no match,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks revision and resultFormat only; a null body is handled in execute by sending an empty
     * byte array.
     */
    void validateSettings() throws InvalidSettingsException {
        if ( (revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ( (resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getResponseType() {
		// getSpec in configure and getTable in execute receive this same value.
		return "";
    }
}
