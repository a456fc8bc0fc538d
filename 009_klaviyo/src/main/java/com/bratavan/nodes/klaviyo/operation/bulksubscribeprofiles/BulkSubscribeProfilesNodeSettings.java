/*
 * Stores the dialog settings of the bulk subscribe request node: the revision header value, the
 * JSON request body and the result format naming a response mapper. The static MAPPERS array
 * drives the format choices offered in the dialog, the default for new nodes and the lookup in
 * getResponseMapper. A migration fills in a result format for saved settings that have none.
 * validateSettings guards against a blank revision or result format before the node model computes
 * outputs.
 */
package com.bratavan.nodes.klaviyo.operation.bulksubscribeprofiles;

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

/**
 * Node parameters for Klaviyo Operation
 * 
 */
@SuppressWarnings("restriction")
class BulkSubscribeProfilesNodeSettings implements DefaultNodeSettings {

    /**
     * Matches loaded settings where resultFormat is missing, read with a null default, and
     * supplies the raw_response identifier for them.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    	
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
            		.withMatcher(settings -> settings.getString("resultFormat", null) == null)
                    .build()); // value for saved nodes without a result format
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Each entry of MAPPERS becomes one choice, keeping array order: the identifier as
            // stored value and the label as shown text.
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }        
    }

    /**
     * Sent as the revision request header; settings saved without this key fall back to the
     * default.
     */
    @Widget(
            title = "Revision",
            description = """
                    API endpoint revision (format: YYYY-MM-DD[.suffix])
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

	/**
	 * The description tells users what payload to enter; a null value still leads the node model
	 * to post an empty body without a content type.
	 */
	@Widget(
			title = "Body", 
			description = """
					\tSubscribes one or more profiles to marketing. Currently, supports email and SMS only. All profiles will be added to the provided list. Either email or phone number is required. Both may be specified to subscribe to both channels.
					If a profile cannot be found matching the given identifier(s), a new profile will be created and then subscribed.
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

    /**
     * Reading the later-declared static MAPPERS is legal because static fields are initialized at
     * class load, before any instance; the first mapper becomes the default for new nodes.
     */
    @Widget(
    		title = "Result Format", 
    		description = """
    				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    				<ul>
    					<li><b>status:</b> HTTP status code</li>
    				</ul>
    				""")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier(); // default value for new nodes

    /**
     * A single mapper for now; since lookup takes the first match, identifiers must stay distinct.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
    		new SimpleResponseMapper.Builder().build() 
    		};
    
	/**
	 * Searches MAPPERS for an identifier equal to resultFormat; without a match, a null
	 * resultFormat included, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Validates all setting-values.
	 * 
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Null and empty strings are rejected; a value of only spaces is accepted.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	/**
	 * Returns the empty string in every case; the node model passes it to the mapper for both spec
	 * and table.
	 */
	String getResponseType() {
		return "";
	}
}
