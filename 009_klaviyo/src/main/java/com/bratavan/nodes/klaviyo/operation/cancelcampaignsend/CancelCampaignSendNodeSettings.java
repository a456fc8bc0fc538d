/*
 * Holds the dialog settings for the campaign send cancellation call and gives the node model its
 * response mapper and response type. The dialog offers one result format per entry in MAPPERS, and
 * getResponseMapper later matches the stored identifier back to that entry. Settings saved without
 * a result format are migrated to the raw_response identifier. validateSettings is called from
 * configure and rejects an empty or null id, revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.cancelcampaignsend;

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
 * Node parameters for CancelCampaignSend
 */
@SuppressWarnings("restriction")
class CancelCampaignSendNodeSettings implements DefaultNodeSettings {
    
    /**
     * Builds the Result Format choices from MAPPERS in array order. Each mapper's identifier is
     * the stored value and its label is the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList(); 
        }
    }
    
    /**
     * Null by default, so a new node fails configure until an id is entered. loadDefaultIfAbsent
     * restores this null when saved settings lack the key, and the dialog's not-empty validation
     * flags an empty entry.
     */
    @Widget(title = "Id",
            description = """
                The ID of the currently sending campaign to cancel or revert
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision",
            description = """
                API endpoint revision (format: YYYY-MM-DD[.suffix])
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * The model passes this string through unchanged as the PATCH request body.
     */
    @Widget(title = "Body",
            description = """
                	Permanently cancel the campaign, setting the status to CANCELED or
                revert the campaign, setting the status back to DRAFT
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the first mapper's identifier. This works because MAPPERS is static and is
     * filled when the class loads, before any instance field is set, even though it is declared
     * further down.
     */
    @Widget(title = "Result Format",
    description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * A single mapper built without withBody, and the description lists status as its only column.
     * It is therefore both the default and the only choice in the dialog.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .build()
    };

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the saved settings have no resultFormat string. The
            // loaded value then becomes raw_response, whatever else is stored.
            return Arrays.asList(ConfigMigration.builder(values -> "raw_response")
                .withMatcher(settings -> settings.getString("resultFormat", null) == null)
                .build());
        }
    }
    
    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. orElseThrow raises
        // NoSuchElementException when none matches, for example when resultFormat is an identifier
        // not present in MAPPERS.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow(); 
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
     * The empty string is handed to the mapper's getSpec and getTable. This node does not send it
     * as a header.
     */
    String getResponseType() {
        return "";
    }
}
