/*
 * Holds the dialog settings of the bulk import request node: the revision header value, the JSON
 * body and the result format that selects a response mapper. The static MAPPERS array feeds the
 * result format choices, its default and the lookup in getResponseMapper, so a mapper added there
 * becomes selectable. A migration supplies a result format for saved settings that lack one.
 * validateSettings rejects an empty revision or result format before the node model builds its
 * outputs.
 */
package com.bratavan.nodes.klaviyo.operation.bulkimportprofiles;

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
class BulkImportProfilesNodeSettings implements DefaultNodeSettings {

    /**
     * Applies when loaded settings hold no resultFormat string: the matcher reads the key with a
     * null default, and the loader then supplies the raw_response identifier in its place.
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
            // Offers one choice per entry of MAPPERS, in array order, using its identifier as the
            // stored value and its label as display text.
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }        
    }

    /**
     * Sent unchanged as the revision request header; saved settings without this key load the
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
	 * Request body text, empty in its description; a null value makes the node model send an empty
	 * body without a content type.
	 */
	@Widget(
			title = "Body", 
			description = """
					
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

    /**
     * MAPPERS is static and so is initialized when the class loads, before any instance exists,
     * which makes reading MAPPERS[0] here legal despite the later declaration; new nodes therefore
     * default to the first mapper.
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
     * Holds a single mapper; lookups take the first identifier match, so identifiers must stay
     * distinct.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
    		new SimpleResponseMapper.Builder().build() 
    		};
    
	/**
	 * Linear search for the mapper whose identifier equals resultFormat; when none matches, a null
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
		// Null and empty are both rejected, while whitespace-only values pass this check.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	/**
	 * Always returns the empty string, which the node model hands to the mapper in both configure
	 * and execute.
	 */
	String getResponseType() {
		return "";
	}
}
