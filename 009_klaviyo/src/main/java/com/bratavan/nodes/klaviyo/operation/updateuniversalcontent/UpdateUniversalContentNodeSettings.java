/*
 * Holds the dialog settings for the universal content update: the content id, the API revision,
 * the JSON body and the result format. The result format picks one of two response mappers in
 * MAPPERS, a Jolt-based structured table or a raw body mapper. getResponseMapper resolves the
 * saved identifier back to its mapper for the node model. ResponseMapperChoicesProvider fills the
 * dialog's choice list from the same array, and ResponseMapperMigration supplies a value for saved
 * settings that lack the field. The node model calls validateSettings and getResponseType during
 * configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.updateuniversalcontent;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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

class UpdateUniversalContentNodeSettings implements DefaultNodeSettings {

	/**
	 * The dialog refuses an empty id; loadDefaultIfAbsent makes settings without this key load the
	 * null default.
	 */
	@Widget(title = "Id", description = """
		The ID of the template universal content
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
				
	/**
	 * The text is sent as the PATCH body as given; validateSettings does not check it, so a null
	 * body reaches execute, which then sends an empty body.
	 */
	@Widget(title = "Body", description = """
		Update a universal content by ID
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;
				
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> The ID of the universal content</li>
			<li><b>Attributes:</b> </li>
			<li><b>Links:</b> </li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			// One choice per mapper, in array order, with the identifier as the stored value and
			// the label as the shown text.
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
    }
	
	// Settings saved without a result format fall back to the raw response
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// getResponseMapper looks this value up among the mapper identifiers and throws if
			// none matches, so the string must equal an identifier in MAPPERS.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
		
	}
	
	/**
	 * Index 0 is the default result format. The Jolt shift moves data.type, data.id,
	 * data.attributes and data.links into row 0 at columns 0 to 3, matching the order of the four
	 * body columns, so {"data":{"type":"t","id":"7",...}} yields one row with Type "t" and Id "7".
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder().useJoltMapping("""
			[
			    {
			        "operation": "shift",
			        "spec": {
			            "data": {
			                "type": "rows[0][0]",
			                "id": "rows[0][1]",
			                "attributes": "rows[0][2]",
			                "links": "rows[0][3]"
			            }
			        }
			    }
			]
		""")
		.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
		.build(),
		new SimpleResponseMapper.Builder()
		.withBody()
		.build()
	};
	
	ResponseMapper getResponseMapper() {
		// findFirst returns the first mapper whose identifier equals resultFormat; orElseThrow
		// raises NoSuchElementException when none does, for example for a null or unknown value.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

    void validateSettings() throws InvalidSettingsException {
		// Checks run in the order id, revision, result format, and only the first missing value is
		// reported; an empty string counts as missing.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		} else if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		} else if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }
    
    String getResponseType() {
		// Constant JSON:API media type, used both as the Accept header and as the content type
		// handed to the mapper.
		return "application/vnd.api+json";
    }
}
