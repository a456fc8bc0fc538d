/*
 * Holds the dialog settings for the campaign node: the campaign id, the API revision and the
 * result format. The result format is stored as a string identifier and resolved against the
 * MAPPERS array. The dialog's choices provider lists the same array, so every option shown maps
 * back to a mapper. A migration gives settings saved without a result format a fixed identifier.
 * validateSettings rejects empty values before the model builds the request.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforcampaign;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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

class GetMessageIdsForCampaignNodeSettings implements DefaultNodeSettings {
	
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
        		throws StateComputationFailureException {
        	// Builds one choice per mapper, in array order, using the identifier as the stored
        	// value and the label as the displayed text, so the structured table is listed first.
        	return Arrays.stream(MAPPERS)
        			.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
        			.toList();
        }

	}

	private static final class ResponseMapperMigration
    	implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Settings saved without a resultFormat key load the literal "raw_response" instead of
			// the field default; getResponseMapper must find that identifier among the MAPPERS or
			// it throws.
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
						.withMatcher(t -> t.getString("resultFormat", null) == null)
						.build());			
		}

	}
	

	/**
	 * The id defaults to null and loads as the default when absent, so a fresh or older node fails
	 * validateSettings until an id is entered.
	 */
	@Widget(title = "Id", description = """
\n""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent unchanged as the revision request header; the default applies when the key is absent.
	 */
	@Widget(title = "Revision", description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * The initializer can read MAPPERS although it is declared later, because static fields are
	 * set up at class initialization, before any instance exists.
	 */
	@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
\t<li><b>Type:</b>\s</li>
\t<li><b>Id:</b> The message ID</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
\t<li><b>body:</b> Response body</li>
\t<li><b>status:</b> HTTP status code</li>
</ul>
""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * The Jolt shift copies the type and id of each element of the response's data array into row
	 * #2, which is that element's array index. For example, data
	 * [{"type":"t","id":"a"},{"type":"t","id":"b"}] becomes rows [["t","a"],["t","b"]], matching
	 * the Type and Id column order.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
    		    	.useJoltMapping("""
[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
    		    	.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
    		    	.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
    		    	.build(),
	    new SimpleResponseMapper.Builder().withBody().build()
    	};

	/**
	 * Returns the first mapper whose identifier equals resultFormat; a null or unknown value
	 * matches none, and orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
    	return Arrays.stream(MAPPERS)
    		    .filter(m -> m.identifier().equals(resultFormat))
    		    .findFirst()
    		    .orElseThrow();
	}
    
    /**
     * Checks run in field order, so only the first missing value is reported.
     */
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
     * The same constant JSON:API media type is used as the accept header and passed to the mapper
     * for both the spec and the table.
     */
    String getResponseType() {
    	return "application/vnd.api+json";
    }
}
