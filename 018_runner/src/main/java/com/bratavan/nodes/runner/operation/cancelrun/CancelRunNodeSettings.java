/*
 * Defines the settings of the run-cancel node: the run id that is put into the request path and
 * the result format, which picks a response mapper from a fixed array. A choices provider offers
 * the mappers in the dialog, a migration fills the format for settings saved without it, and
 * validateSettings checks that both values are present before the model uses them.
 */
package com.bratavan.nodes.runner.operation.cancelrun;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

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

class CancelRunNodeSettings implements DefaultNodeSettings {

	/**
	 * Starts as null, so configure fails through validateSettings until a non-empty id is entered;
	 * only emptiness is checked, not the 24-character form.
	 */
	@Widget(title = "ID", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;
	
        
        
            
        /**
         * Offers one choice per entry of MAPPERS, using its identifier as value and its label as
         * display text.
         */
        private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
            @Override
            public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                            throws StateComputationFailureException {
                return Arrays.stream(MAPPERS)
                                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
            }
        }   

	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
	new SimpleResponseMapper.Builder()
	.build(),
        };

       private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
           public List<ConfigMigration<String>> getConfigMigrations() {
               // Applies only when the stored settings have no resultFormat string, then loads the
               // fixed value raw_response.
               return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                       .withMatcher(t -> t.getString("resultFormat", null) == null)
                       .build());
           }
       } 
	
	ResponseMapper getResponseMapper() {
		// If resultFormat matches no mapper identifier, orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}   

        void validateSettings() throws InvalidSettingsException {
            
            if (this.id == null || this.id.isEmpty()) {
                throw new InvalidSettingsException("Value for “ID” is required.");
            }
            
            if (this.resultFormat == null || this.resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
        }  

	/**
	 * Always the empty string, handed to the mapper as the response type in both getSpec and
	 * getTable.
	 */
	String getResponseType() {
		return "";
	}
	
}
