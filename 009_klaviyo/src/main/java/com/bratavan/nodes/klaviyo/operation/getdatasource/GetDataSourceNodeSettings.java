/*
 * Holds the dialog settings for the data-source fetch: the required ID, an optional
 * sparse-fieldset selection switched on by a boolean, the revision header value, and the result
 * format. Widget annotations build the dialog, and a boolean reference shows the field array only
 * while the toggle is on. A custom persistor stores that array as a flat string array, and a
 * migration gives settings that lack a result format the value "raw_response". The node model
 * reads these settings through `validateSettings`, `getResponseMapper` and `getResponseType`.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasource;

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

class GetDataSourceNodeSettings implements DefaultNodeSettings {

	/**
	 * When the key is absent on load, the default null is used, which `validateSettings` then
	 * rejects.
	 */
	@Widget(title = "Id", description = "The ID of the data source\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;


	/**
	 * Wraps one string so the array widget can show each entry as its own row with a dropdown; the
	 * no-argument constructor leaves `text` null, while the persistor and the default use the
	 * one-argument form.
	 */
	static final class Fields_Data_Source implements WidgetGroup {
		Fields_Data_Source(){}
		Fields_Data_Source(String text){
			this.text = text;
		}
	    
	    @Widget(title = "", description = "")
	    @ChoicesProvider(Fields_Data_SourceChoicesProvider.class)

	    String text;

		/**
		 * Offers the three fixed values from `FIELDS_DATA_SOURCE_VALUES` as dropdown choices.
		 */
		private static final class Fields_Data_SourceChoicesProvider implements StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_DATA_SOURCE_VALUES);
			}
		}
	}

	/**
	 * Saves the wrapper array as a plain string array under one key and rebuilds it on load, so
	 * ["title","description"] is stored as two strings and loads back as two wrappers.
	 */
	private static final class Fields_Data_SourcePersistor implements NodeSettingsPersistor<Fields_Data_Source[]> {

		static String CONFIG_KEY="fieldsDataSource";

		@Override
		public Fields_Data_Source[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Data_Source::new)
					.toArray(Fields_Data_Source[]::new);
		}

		@Override
		public void save(final Fields_Data_Source[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Names the single config key this persistor reads and writes.
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Links the toggle below to the `Effect` that shows or hides the field array.
	 */
	private static final class FieldsDataSourceEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Fields[data Source]", description = "Enable to set the optional field <b>Fields[data Source]</b>")
	@ValueReference(FieldsDataSourceEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsDataSourceEnabled = false;

	/**
	 * The default holds one entry, "title", the first value of `FIELDS_DATA_SOURCE_VALUES`.
	 */
	@Widget(title = "Fields[data Source]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsDataSourceEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Data_SourcePersistor.class)
	Fields_Data_Source[] fieldsDataSource = new Fields_Data_Source[] {
		new Fields_Data_Source(FIELDS_DATA_SOURCE_VALUES[0])};
	/**
	 * Static fields are set when the class loads, before any instance initializer runs, so the
	 * default above can index this array even though it is declared later.
	 */
	private static final String[] FIELDS_DATA_SOURCE_VALUES = {
		"title", "visibility", "description"};

	/**
	 * Sent as the revision request header, and only checked for being non-empty.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	//Response Type
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		/**
		 * Each mapper's identifier becomes the stored value and its label becomes the text shown.
		 */
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the data source</li>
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

	/**
	 * The order matters because index 0 is the default result format. The Jolt shift moves
	 * data.type, id, attributes and links into columns 0 to 3 of row 0, matching the four body
	 * columns added in that order. The second mapper returns the raw body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Settings whose `resultFormat` is missing or null load as "raw_response" instead of the
	 * structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Looks up the mapper by identifier and throws `NoSuchElementException` when no identifier
	 * equals `resultFormat`.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Checks only that each required text value is present, not its format.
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
	 * The same media type is sent as the accept header and handed to the mapper, both for the spec
	 * and for parsing.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
