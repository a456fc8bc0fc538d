/*
 * Holds the dialog settings for the mapped-metric request: an id from a fixed list, four optional
 * multi-value query groups, a revision header and a result format. Each group follows one pattern.
 * A static string array feeds a choices provider, and a WidgetGroup wraps one chosen string. A
 * persistor stores the array as a flat string array under its own key, and a BooleanReference
 * toggle shows the array widget only while the toggle is on. MAPPERS defines the output formats:
 * resultFormat stores an identifier, getResponseMapper resolves it, and validateSettings checks
 * the required strings. Absent keys load defaults, and settings saved without resultFormat are
 * migrated to "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetric;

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

@SuppressWarnings({"restriction"})
class GetMappedMetricNodeSettings implements DefaultNodeSettings {

	// Stores the Include array as a plain string array and drops the wrapper objects; load builds
	// one Include per stored string, so {"metric"} round-trips to a single Include with text
	// "metric".
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

		/**
		 * The key written to node settings; changing it stops previously saved settings from
		 * loading into this field.
		 */
		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// getStringArray throws InvalidSettingsException when the key is missing, which is the
			// case @Migrate(loadDefaultIfAbsent) covers on the field.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	// Offers every INCLUDE_VALUES entry, in array order, as a choice for each Include element.
	private static final class IncludeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(GetMappedMetricNodeSettings.INCLUDE_VALUES);
		}
	}

	// One element of the include array widget; the empty title and description leave each
	// element's dropdown unlabeled.
	static final class Include implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(value = IncludeChoicesProvider.class)
		String text;

		Include() {
			// For deserialization
		}

		Include(String text) {
			this.text = text;
		}
	}

	private static final class IdChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(GetMappedMetricNodeSettings.ID_VALUES);
		}
	}

	// Same scheme as IncludePersistor under the key fieldsMetric. An empty array saves an empty
	// string array, which loads back as an empty Fields_Metric array.
	private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

		static String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(GetMappedMetricNodeSettings.FIELDS_METRIC_VALUES);
		}
	}

	static final class Fields_Metric implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_MetricChoicesProvider.class)
		String text;

		Fields_Metric() {
			// For deserialization
		}

		Fields_Metric(String text) {
			this.text = text;
		}
	}

	// Same scheme as IncludePersistor under the key fieldsMappedMetric.
	private static final class Fields_Mapped_MetricPersistor implements NodeSettingsPersistor<Fields_Mapped_Metric[]> {

		static String CONFIG_KEY = "fieldsMappedMetric";

		@Override
		public Fields_Mapped_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Mapped_Metric::new).toArray(Fields_Mapped_Metric[]::new);
		}

		@Override
		public void save(final Fields_Mapped_Metric[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	private static final class Fields_Mapped_MetricChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(GetMappedMetricNodeSettings.FIELDS_MAPPED_METRIC_VALUES);
		}
	}

	static final class Fields_Mapped_Metric implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_Mapped_MetricChoicesProvider.class)
		String text;

		Fields_Mapped_Metric() {
			// For deserialization
		}

		Fields_Mapped_Metric(String text) {
			this.text = text;
		}
	}

	// Same scheme as IncludePersistor under the key fieldsCustomMetric.
	private static final class Fields_Custom_MetricPersistor implements NodeSettingsPersistor<Fields_Custom_Metric[]> {

		static String CONFIG_KEY = "fieldsCustomMetric";

		@Override
		public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Custom_Metric::new).toArray(Fields_Custom_Metric[]::new);
		}

		@Override
		public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(GetMappedMetricNodeSettings.FIELDS_CUSTOM_METRIC_VALUES);
		}
	}

	static final class Fields_Custom_Metric implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_Custom_MetricChoicesProvider.class)
		String text;

		Fields_Custom_Metric() {
			// For deserialization
		}

		Fields_Custom_Metric(String text) {
			this.text = text;
		}
	}

	// Defaults to the first ID_VALUES entry, "added_to_cart". This works because static arrays are
	// initialized when the class loads, before any instance initializer reads ID_VALUES[0].
	@Widget(title = "Id", description = "The type of mapping.\n")
	@ChoicesProvider(value = IdChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = ID_VALUES[0];

	// Index 0 supplies the default id, so reordering this array changes what new nodes request.
	// The dialog offers only these values, but validateSettings checks only that the id is
	// non-empty.
	private static final String[] ID_VALUES = {

			"added_to_cart",

			"cancelled_sales",

			"ordered_product",

			"refunded_sales",

			"revenue",

			"started_checkout",

			"viewed_product",

	};

	// The ValueReference binds this toggle to FieldsCustomMetricEnabledRef, which the array widget
	// below uses as its SHOW predicate; execute reads the same flag to decide whether to send the
	// group.
	@Widget(title = "Set Fields[custom Metric]", description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
	@ValueReference(GetMappedMetricNodeSettings.FieldsCustomMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCustomMetricEnabled = false;

	private static final class FieldsCustomMetricEnabledRef implements BooleanReference{}

	// Starts with one entry, "name", the first choice. The value is still saved while the widget
	// is hidden, but execute ignores it unless the toggle is on.
	@Widget(title = "Fields[custom Metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget()
	@Persistor(value = GetMappedMetricNodeSettings.Fields_Custom_MetricPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	GetMappedMetricNodeSettings.Fields_Custom_Metric[] fieldsCustomMetric = { new Fields_Custom_Metric(FIELDS_CUSTOM_METRIC_VALUES[0])};

	private static final String[] FIELDS_CUSTOM_METRIC_VALUES = {

			"name",

			"created",

			"updated",

			"definition",

			"definition.aggregation_method",

			"definition.metric_groups",

	};

	@Widget(title = "Set Fields[mapped Metric]", description = "Enable to set the optional field <b>Fields[mapped Metric]</b>")
	@ValueReference(GetMappedMetricNodeSettings.FieldsMappedMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMappedMetricEnabled = false;

	private static final class FieldsMappedMetricEnabledRef implements BooleanReference{}

	@Widget(title = "Fields[mapped Metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsMappedMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget()
	@Persistor(value = GetMappedMetricNodeSettings.Fields_Mapped_MetricPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	GetMappedMetricNodeSettings.Fields_Mapped_Metric[] fieldsMappedMetric = { new Fields_Mapped_Metric(FIELDS_MAPPED_METRIC_VALUES[0])};

	// Holds a single value, so every mapped-metric field entry can only be "updated".
	private static final String[] FIELDS_MAPPED_METRIC_VALUES = {

			"updated",

	};

	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(GetMappedMetricNodeSettings.FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	private static final class FieldsMetricEnabledRef implements BooleanReference{}

	@Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget()
	@Persistor(value = GetMappedMetricNodeSettings.Fields_MetricPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	GetMappedMetricNodeSettings.Fields_Metric[] fieldsMetric = { new Fields_Metric(FIELDS_METRIC_VALUES[0])};

	private static final String[] FIELDS_METRIC_VALUES = {

			"name",

			"created",

			"updated",

			"integration",

	};

	// Gates the include widget and the include query parameters together, in the same way as the
	// fields toggles.
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(GetMappedMetricNodeSettings.IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference{}

	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget()
	@Persistor(value = GetMappedMetricNodeSettings.IncludePersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	GetMappedMetricNodeSettings.Include[] include = { new Include(INCLUDE_VALUES[0])};

	// The include array defaults to its first entry, "custom-metric".
	private static final String[] INCLUDE_VALUES = {

			"custom-metric",

			"metric",

	};

	// The dialog rejects empty text, and validateSettings repeats that check for settings set
	// outside the dialog. The text is sent verbatim as the revision header.
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";

	// Defaults to the identifier of MAPPERS[0], the structured-table mapper.
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The "
			+ "following formats are available:</p>\n"
			+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>Type:</b> </li>\n"
			+ "\t<li><b>Id:</b> The type of mapping.</li>\n"
			+ "\t<li><b>Attributes:</b> </li>\n"
			+ "\t<li><b>Links:</b> </li>\n"
			+ "\t<li><b>Relationships:</b> </li>\n"
			+ "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>body:</b> Response body</li>\n"
			+ "\t<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	@ChoicesProvider(value = GetMappedMetricNodeSettings.ResponseMapperChoicesProvider.class)
	@Migration(value = GetMappedMetricNodeSettings.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	// The Jolt shift copies data.type, id, attributes, links and relationships into row 0, columns
	// 0 to 4, and the five body columns are declared in the same order. For example,
	// {"data":{"type":"t","id":"revenue"}} yields one row with Type "t" and Id "revenue".
	// Reordering either list without the other mislabels the columns. The second mapper returns
	// the raw body.
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()};

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			// Builds the choices in MAPPERS order; the dialog shows each label and stores the
			// identifier that getResponseMapper later matches.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// The migration applies only when the stored settings have no resultFormat string; it
			// ignores the stored contents and sets "raw_response" instead of the structured-table
			// default.
			return Arrays.asList(
					ConfigMigration.builder(contents -> "raw_response")
					.withMatcher(nodeSettings -> nodeSettings.getString("resultFormat", null) == null)
					.build()
					);
		}
	}

	// Searches MAPPERS linearly for the stored identifier. An identifier that matches no mapper
	// throws NoSuchElementException from orElseThrow in both configure and execute.
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	// Checks only that the values are present, in order: id, then revision, then result format.
	// The first missing value is the one reported.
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

	// A fixed JSON:API media type, used as the Accept header and passed to the mapper for both the
	// spec and the table.
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
