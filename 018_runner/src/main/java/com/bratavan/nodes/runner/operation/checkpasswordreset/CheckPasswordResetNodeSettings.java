/*
 * Defines the settings of the check-password-reset node: a JSON request body, prefilled from a
 * bundled example file, and the result format that picks a response mapper. The dialog lists the
 * mappers through a choices provider, a migration supplies the format for settings lacking it, and
 * the model calls validateSettings and getResponseMapper before sending.
 */
package com.bratavan.nodes.runner.operation.checkpasswordreset;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextAreaWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

/**
 * Silences access-restriction warnings for the KNIME dialog API used below.
 */
@SuppressWarnings("restriction")
class CheckPasswordResetNodeSettings implements DefaultNodeSettings {

	/**
	 * Default comes from BODY_DEFAULT_VALUE; validateSettings leaves this field unchecked, so
	 * whatever text is here becomes the request body.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
        /**
         * Read once at class load, before any instance exists, so the field initializer above sees
         * the loaded text despite being declared first.
         */
        private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",CheckPasswordResetNodeSettings.class);
        /** JSON Schemas as Java file name constants. */
        private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
        
            
        /**
         * Builds the dialog choices from MAPPERS, one per mapper, with the identifier as value and
         * the label as text.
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
               // When resultFormat is absent from stored settings, loads the literal raw_response
               // instead of failing.
               return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                       .withMatcher(t -> t.getString("resultFormat", null) == null)
                       .build());
           }
       } 
	
	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat, throwing
		// NoSuchElementException when none does.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}   

        void validateSettings() throws InvalidSettingsException {
            
            // Only the result format is required; a null or empty value stops configure.
            if (this.resultFormat == null || this.resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
        }  

	/**
	 * Empty response type passed to the mapper for both the spec and the table.
	 */
	String getResponseType() {
		return "";
	}
	
}
