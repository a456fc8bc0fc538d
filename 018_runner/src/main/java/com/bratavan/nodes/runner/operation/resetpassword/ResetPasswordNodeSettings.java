/*
 * Holds the dialog settings for the password-reset node: a JSON body text area and a result format
 * that selects one of two response mappers. The model reads body directly, calls validateSettings
 * in configure, and uses getResponseMapper together with getResponseType to build both the table
 * spec and the table. A migration gives older stored settings without a result format a fixed
 * value, and a choices provider lists the mappers in the dialog.
 */
package com.bratavan.nodes.runner.operation.resetpassword;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
 * This is the settings class for the "ResetPasswordNode".
 */
class ResetPasswordNodeSettings implements DefaultNodeSettings {

	/**
	 * With loadDefaultIfAbsent, stored settings lacking this field get the bundled example body.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Set once at class load, before any instance exists, so the instance field above may refer to
	 * it although it is declared later.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ResetPasswordNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	

    /**
     * The default is the structured table, because MAPPERS[0] is the TransformToTableMapper.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
    		+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
    		+ "and columns.</p>\n"
    		+ "<ul>\n"
    		+ "\t<li><b>Token:</b> </li>\n"
    		+ "</ul>\n"
    		+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
    		+ "<ul>\n"
    		+ "\t<li><b>body:</b> Response body</li>\n"
    		+ "\t<li><b>status:</b> HTTP status code</li>\n"
    		+ "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * The Jolt shift spec moves the reply's top-level token value to rows[0][0], the first cell of
     * the first row; a reply of {"token":"abc"} becomes {"rows":[["abc"]]}. That single cell fills
     * the one declared string column, Token.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new TransformToTableMapper.Builder()
    			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"token\":\"rows[0][0]\"}}]")
    			.addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec()).build(),
    		new SimpleResponseMapper.Builder().withBody().build(),
    };
    
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // One choice per mapper in array order, with the identifier stored and the label
            // shown.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
	
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Matches only stored settings without a resultFormat key, since getString then
            // returns null, and loads them with the value raw_response.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    } 
    
    ResponseMapper getResponseMapper() {
    	// Picks the first mapper whose identifier equals resultFormat; a non-empty value that
    	// matches neither mapper throws NoSuchElementException from orElseThrow.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked here; the identifier itself is resolved in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required."); 
        }
    }
    

    /**
     * Used both as the accept header in the request and as the type the mapper reads the reply
     * with.
     */
    String getResponseType() {
    	return "application/json";
    }
}
