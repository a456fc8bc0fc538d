/*
 * Holds the dialog settings for fetching one event and the rules that turn them into request parts
 * and an output format. Each optional list (event, metric and profile fields, and include) pairs a
 * boolean toggle, whose reference drives a SHOW effect, with an array of single-string wrappers
 * offered from a fixed value list, stored as a flat string array by its own persistor. The model
 * reads these fields directly, calls validateSettings and getResponseMapper from both configure
 * and execute, and uses getResponseType for the accept header and the mapper. resultFormat selects
 * one entry of MAPPERS by identifier, and a migration fills it for settings saved without that
 * key.
 */
package com.bratavan.nodes.klaviyo.operation.getevent;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * This class holds the settings of the node used to automatically derive the UI.
 */
class GetEventNodeSettings implements DefaultNodeSettings {

	/**
	 * Starts null, and loadDefaultIfAbsent also yields null when the key is missing; the dialog's
	 * not-empty check and validateSettings both reject that.
	 */
	@Widget(title = "Id", description = """
			ID of the event
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * The reference lets the Effect on fieldsEvent show the list only while this is true; execute
	 * likewise sends the list only when it is true.
	 */
	@Widget(title = "Set Fields[event]", description = "Enable to set the optional field <b>Fields[event]</b>")
	@ValueReference(FieldsEventEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsEventEnabled = false;

	private static final class FieldsEventEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry holding the first allowed value, "timestamp".
	 */
	@Widget(title = "Fields[event]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsEventEnabledRef.class, type = EffectType.SHOW)
	@org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget
	@Persistor(Fields_EventPersistor.class)
	Fields_Event[] fieldsEvent = { new Fields_Event(FIELDS_EVENT_VALUES[0]) };

	/**
	 * Saves the wrappers as a plain string array under "fieldsEvent" instead of nested group
	 * settings, and getConfigPaths reports that single key.
	 */
	private static final class Fields_EventPersistor implements NodeSettingsPersistor<Fields_Event[]> {
		static String CONFIG_KEY = "fieldsEvent";

		@Override
		public Fields_Event[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A stored array {"timestamp", "uuid"} loads as two wrappers with those texts; an
			// empty array loads as an empty list, so no parameter is sent.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Event::new).toArray(Fields_Event[]::new);
		}

		@Override
		public void save(final Fields_Event[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the array widget: a dropdown whose chosen string is the query parameter value;
	 * the no-argument constructor leaves text null.
	 */
	static final class Fields_Event implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_EventChoicesProvider.class)
		String text;

		private static final class Fields_EventChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_EVENT_VALUES);
			}
		}

		Fields_Event() {

		}

		Fields_Event(final String text) {
			this.text = text;
		}
	}

	/**
	 * Static constants initialise at class load, before any instance, so the field initialisers
	 * above can read index 0 although this appears later.
	 */
	private static final String[] FIELDS_EVENT_VALUES = { "timestamp", //
			"event_properties", //
			"datetime", //
			"uuid" };

	/**
	 * Same toggle and list pairing as the event fields, feeding fields[metric].
	 */
	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	private static final class FieldsMetricEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = EffectType.SHOW)
	@org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = { new Fields_Metric(FIELDS_METRIC_VALUES[0]) };

	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {
		static String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one Fields_Metric in the same order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Single-string row for the metric list, offered from FIELDS_METRIC_VALUES.
	 */
	static final class Fields_Metric implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;

		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}

		Fields_Metric() {

		}

		Fields_Metric(final String text) {
			this.text = text;
		}
	}

	/**
	 * Index 0, "name", is the default list entry.
	 */
	private static final String[] FIELDS_METRIC_VALUES = { "name", //
			"created", //
			"updated", //
			"integration" };

	/**
	 * Toggle for the profile field list; the list's SHOW effect and execute both read it.
	 */
	@Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
	@ValueReference(FieldsProfileEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsProfileEnabled = false;

	private static final class FieldsProfileEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[profile]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsProfileEnabledRef.class, type = EffectType.SHOW)
	@org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget
	@Persistor(Fields_ProfilePersistor.class)
	Fields_Profile[] fieldsProfile = { new Fields_Profile(FIELDS_PROFILE_VALUES[0]) };

	private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {
		static String CONFIG_KEY = "fieldsProfile";

		@Override
		public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one Fields_Profile in the same order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Profile::new).toArray(Fields_Profile[]::new);
		}

		@Override
		public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Single-string row for the profile list, offered from FIELDS_PROFILE_VALUES.
	 */
	static final class Fields_Profile implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ProfileChoicesProvider.class)
		String text;

		private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_PROFILE_VALUES);
			}
		}

		Fields_Profile() {

		}

		Fields_Profile(final String text) {
			this.text = text;
		}
	}

	/**
	 * Dotted entries such as location.city are separate choices, each sent as its own
	 * fields[profile] value; index 0, "email", is the default.
	 */
	private static final String[] FIELDS_PROFILE_VALUES = { "email", //
			"phone_number", //
			"external_id", //
			"first_name", //
			"last_name", //
			"organization", //
			"locale", //
			"title", //
			"image", //
			"created", //
			"updated", //
			"last_event_date", //
			"location", //
			"location.address1", //
			"location.address2", //
			"location.city", //
			"location.country", //
			"location.latitude", //
			"location.longitude", //
			"location.region", //
			"location.zip", //
			"location.timezone", //
			"location.ip", //
			"properties" };

	/**
	 * Toggle for the include list, read by its SHOW effect and by execute.
	 */
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as repeated include parameters; defaults to one entry, "attributions".
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(INCLUDE_VALUES[0]) };

	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one Include in the same order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Single-string row for the include list, offered from INCLUDE_VALUES.
	 */
	static final class Include implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		Include() {

		}

		Include(final String text) {
			this.text = text;
		}
	}

	private static final String[] INCLUDE_VALUES = { "attributions", "metric", "profile" };

	/**
	 * Sent unchanged as the revision header on every request; both the dialog check and
	 * validateSettings reject an empty value.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier, not a label; the default is the identifier of MAPPERS[0], the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The Event ID</li>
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
	 * Array order sets the default and the dialog order. The first mapper's Jolt shift moves
	 * data.type, data.id, data.attributes, data.links and data.relationships to row 0, columns 0
	 * to 4, matching the five body columns added in that order: two string columns, then three
	 * JSON columns. The second mapper keeps the response body as is.
	 */
	private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Builds the dropdown from each mapper's identifier and label in MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}

	}

	/**
	 * Settings lacking a resultFormat key load the string "raw_response" instead of the field
	 * default; getResponseMapper later matches it against mapper identifiers.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {

			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());

		}

	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; with no match orElseThrow
	 * throws NoSuchElementException, which configure and execute pass on.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only for null or empty strings; the revision format and whether resultFormat names a
	 * known mapper are not checked here.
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
	 * Fixed JSON:API media type, used as the accept header and passed to the mapper for both the
	 * spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
