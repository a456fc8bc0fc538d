/*
 * Holds the settings for triggering a campaign recipient estimation job: the revision header, an
 * optional JSON body, and the response mapping. Only one mapper exists, so the result format has a
 * single choice and the output table is the raw response. The node model validates these settings
 * in configure, then reads the mapper and the response type in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.refreshcampaignrecipientestimation;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * Node settings for RefreshCampaignRecipientEstimation.
 *
 */
class RefreshCampaignRecipientEstimationNodeSettings implements DefaultNodeSettings {

    // @formatter:off
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    // @formatter:on
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    // @formatter:off
    @Widget(title = "Body", description = """
            	Trigger an asynchronous job to update the estimated number of recipients
            for the given campaign ID. Use the <tt>Get Campaign Recipient Estimation Job</tt> endpoint to retrieve the status of this estimation job. Use the
            <tt>Get Campaign Recipient Estimation</tt> endpoint to retrieve the estimated
            recipient count for a given campaign.
            """)
    // @formatter:on
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String body = null;
    
	
    // @formatter:off
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    // @formatter:on
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A single SimpleResponseMapper built without withBody. resultFormat defaults to its
     * identifier, and the dialog offers only this one option.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .build() };

    /**
     * Fills in resultFormat for saved settings that lack it.
     */
    @SuppressWarnings("deprecation")
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Applies only when the resultFormat key is missing, and then loads the fixed
            // identifier "raw_response". getResponseMapper then needs a mapper with that
            // identifier.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Lists the mappers as dialog choices: the value is the identifier and the display
            // text is the label.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    ResponseMapper getResponseMapper() {
        // Matches resultFormat against each mapper in turn. With one mapper this succeeds only for
        // that mapper's identifier; any other value throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * The body is not checked here. A null body makes the model post an empty request body with no
     * media type.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Empty string: the model sends no accept header for this endpoint and only passes this value
     * to the mapper's getSpec and getTable.
     */
    String getResponseType() {
        return "";
    }


}
