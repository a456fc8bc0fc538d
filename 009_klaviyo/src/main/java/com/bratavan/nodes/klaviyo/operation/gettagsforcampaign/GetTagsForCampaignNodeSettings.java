/*
 * Holds the dialog settings for the campaign tags request and the response mappers that the node
 * model uses. The fields hold the campaign id, an optional list of tag fields behind a toggle, the
 * revision header and the result format. The result format stores a mapper identifier, which
 * getResponseMapper resolves against MAPPERS. A custom persistor saves the field list as a plain
 * string array. A migration fills in a result format for settings saved without one.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforcampaign;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetTagsForCampaignNodeSettings implements DefaultNodeSettings {
	
	@Widget(title = "Id", description = "\n")	
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
	@ValueReference(FieldsTagEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagEnabled = false;

	private static final class FieldsTagEnabledRef implements BooleanReference {}

	@Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")	
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_TagPersistor.class)
	Fields_Tag[] fieldsTag = { new Fields_Tag(FIELDS_TAG_VALUES[0]) };
	/**
	 * Although declared after fieldsTag, this static array is set at class initialization, before
	 * any instance initializer reads FIELDS_TAG_VALUES[0], which is "name".
	 */
	private static final String[] FIELDS_TAG_VALUES = { "name" };
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")		@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n	<li><b>Type:</b> </li>\n	<li><b>Id:</b> The Tag ID</li>\n	<li><b>Attributes:</b> </li>\n	<li><b>Links:</b> </li>\n	<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n	<li><b>body:</b> Response body</li>\n	<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build()
		,new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			
			// Each choice stores the mapper identifier as its value and shows the mapper label, in
			// MAPPERS order.
			return Arrays.stream(MAPPERS)
			.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
			.toList();
		}
	}
	/**
	 * Saves each entry's text under the key "fieldsTag" as a string array, and on load wraps each
	 * stored string in a new Fields_Tag, so the count and order of entries are kept.
	 */
	private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

		static String CONFIG_KEY = "fieldsTag";

	    @Override
		public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
			.map(Fields_Tag::new)
			.toArray(Fields_Tag[]::new);
		}

		@Override
		public void save(final Fields_Tag [] obj, final NodeSettingsWO settings) {
			// An entry with a null text is saved as a null element.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework can match dialog
			// settings to it.
			return new String[][] {{ CONFIG_KEY }};
		}
	}

	/**
	 * Each array entry is one text field whose choices are limited to FIELDS_TAG_VALUES; the
	 * no-argument constructor has no caller in the code here.
	 */
	static final class Fields_Tag implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TagChoicesProvider.class)
		String text;

		@SuppressWarnings("unused")
		Fields_Tag() {
		}

		Fields_Tag(final String text) {
			this.text = text;
		}

		private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_TAG_VALUES);
			}
		}
	}
	
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Settings saved without a resultFormat key load as "raw_response" instead of the
			// structured default. A mapper with that identifier must exist, or getResponseMapper
			// throws.
			return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
			.withMatcher(t -> t.getString("resultFormat", null) == null)
			.build());
		}
		
	}

	ResponseMapper getResponseMapper() {
		// If identifiers repeat, the first match wins; if none matches, orElseThrow throws
		// NoSuchElementException, which fails both configure and execute.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	/**
	 * Checks only that the required text values are present. Contents such as the revision format
	 * and the fieldsTag entries are not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}

		if(revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}

		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String getResponseType() {
		// Every request sends this JSON:API media type as accept, and the model passes the same
		// value to the mapper.
		return "application/vnd.api+json";
	}

}
