/*
 * Holds the dialog settings for the segment-tags request: the required id, an optional list of
 * fields[tag] values behind a toggle, the revision header value and the result format. The node
 * model reads these fields directly while building the request. It calls validateSettings during
 * configure and getResponseMapper in both configure and execute. The result format is stored as a
 * mapper identifier and resolved against a fixed static mapper array. A migration supplies a value
 * for saved settings that lack the format key, and a custom persistor flattens the field entries
 * to a plain string array.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforsegment;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetTagsForSegmentNodeSettings implements DefaultNodeSettings {
			
	/**
	 * Starts as null so validateSettings blocks execution until a value is entered;
	 * loadDefaultIfAbsent lets saved settings without this key load as that null default.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;
				
				
	/**
	 * The reference lets the Effect on fieldsTag show that list only when this is true; execute
	 * ignores the list while this stays false, even if it holds entries.
	 */
	@Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagEnabled = false;

	private static final class FieldsTagEnabledRef implements BooleanReference { }

	/**
	 * Defaults to one entry holding the first allowed value; the list may be emptied, which then
	 * adds no query parameter.
	 */
	@Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_TagPersistor.class)
	Fields_Tag[] fieldsTag = new Fields_Tag[]{new Fields_Tag(FIELDS_TAG_VALUES[0])};
		
	/**
	 * One row of the array widget, carrying a single value picked from FIELDS_TAG_VALUES.
	 */
	static final class Fields_Tag implements WidgetGroup {		
		Fields_Tag(String text) {
			this.text = text;
		}
		Fields_Tag() {}
		
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		String text;
		
		/**
		 * Offers exactly the entries of FIELDS_TAG_VALUES, so adding a value there extends the
		 * dialog choices.
		 */
		private static final class Fields_TagChoicesProvider implements StringChoicesProvider{
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_TAG_VALUES);	
			}
		}
	}
				
	/**
	 * Being static, this is set before any instance field initializer, such as the fieldsTag
	 * default, reads it.
	 */
	private static final String[] FIELDS_TAG_VALUES = new String[] {"name"}; 
	
	/**
	 * Stores the entries as a flat string array under one key instead of nested groups; load
	 * rebuilds one Fields_Tag per string, and a missing key makes getStringArray throw
	 * InvalidSettingsException.
	 */
	private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {
					
		static String CONFIG_KEY = "fieldsTag";
		
		public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
				.map(Fields_Tag::new)
				.toArray(Fields_Tag[]::new);
		}
		public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj)
				.map(s -> s.text)
				.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}
			
	/**
	 * Sent unchanged as the revision header; only emptiness is checked, not the format the
	 * description gives.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";
	
	/**
	 * Stores the identifier of one entry in MAPPERS; the default is the first entry, the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The Tag ID</li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
				<li><b>Relationships:</b> </li>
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

	/**
	 * Order matters: index 0 is the default format. The shift spec sends each element of the data
	 * array to its own row, with type, id, attributes, links and relationships at positions 0 to
	 * 4, matching the order of the body columns; a reply whose data holds two tags gives two rows.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
		    .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build(),
		   		
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
	};
	
	/**
	 * Builds one dialog choice per mapper from its identifier and label.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}
	
	/**
	 * Settings saved without a resultFormat key load as "raw_response"; if no mapper has that
	 * identifier, getResponseMapper throws.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
			);
		}
		
	}
	
	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; orElseThrow raises
		// NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	/**
	 * Checks only that the three text settings are non-null and non-empty; the fields[tag] entries
	 * are not validated.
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
	 * A fixed media type, used both as the accept header and as the mapper's response type.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
