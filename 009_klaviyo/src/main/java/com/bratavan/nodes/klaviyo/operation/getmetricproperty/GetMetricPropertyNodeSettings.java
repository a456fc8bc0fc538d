/*
 * Holds the dialog settings for the metric-property request and decides how its reply becomes a
 * table. Each optional query list pairs a Set checkbox with an array of single-string wrappers.
 * The checkbox's BooleanReference drives an Effect that shows the list widget only while it is
 * ticked. Each wrapper's value is picked from a fixed choice array, and a custom persistor stores
 * the list as a plain string array. The node model reads the flags and lists to build query
 * parameters, calls validateSettings in configure, and uses getResponseMapper and getResponseType
 * both for the output spec and for parsing the reply.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricproperty;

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

@SuppressWarnings("restriction")
class GetMetricPropertyNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one dropdown entry per mapper in MAPPERS, storing its identifier and showing its
	 * label; the stored identifier is what getResponseMapper later matches.
	 */
	private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}

	}

	/**
	 * Saves the Include array as a string array under the key include and, on load, rebuilds one
	 * Include per stored string, so an empty list round-trips as empty; getConfigPaths reports
	 * that single key.
	 */
	private final static class IncludePersistor implements NodeSettingsPersistor<Include[]> {

		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new)
					.toArray(i -> new Include[i]);
		}

		@Override
		public void save(Include[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one string so the array widget can show each list entry as its own row with a
	 * dropdown; the no-argument constructor leaves text null.
	 */
	static final class Include implements WidgetGroup {

		/**
		 * Limits each entry's choices to INCLUDE_VALUES.
		 */
		private final static class IncludeChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(INCLUDE_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		Include() {
		}

		Include(String text) {
			this.text = text;
		}

	}

	/**
	 * Same string-array scheme as IncludePersistor, under the key fieldsMetricProperty.
	 */
	private final static class Fields_Metric_PropertyPersistor implements NodeSettingsPersistor<Fields_Metric_Property[]> {

		static String CONFIG_KEY = "fieldsMetricProperty";

		@Override
		public Fields_Metric_Property[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric_Property::new)
					.toArray(i -> new Fields_Metric_Property[i]);
		}

		@Override
		public void save(Fields_Metric_Property[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One entry of the fields[metric-property] list, chosen from FIELDS_METRIC_PROPERTY_VALUES.
	 */
	static final class Fields_Metric_Property implements WidgetGroup {

		private final static class Fields_Metric_PropertyChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_PROPERTY_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Metric_PropertyChoicesProvider.class)
		String text;

		Fields_Metric_Property() {
		}

		Fields_Metric_Property(String text) {
			this.text = text;
		}

	}

	/**
	 * Same string-array scheme as IncludePersistor, under the key fieldsMetric.
	 */
	private final static class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]> {

		static String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Metric::new)
					.toArray(i -> new Fields_Metric[i]);
		}

		@Override
		public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One entry of the fields[metric] list, chosen from FIELDS_METRIC_VALUES.
	 */
	static final class Fields_Metric implements WidgetGroup {

		private final static class Fields_MetricChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;

		Fields_Metric() {
		}

		Fields_Metric(String text) {
			this.text = text;
		}

	}

	/**
	 * Same string-array scheme as IncludePersistor, under the key additionalFieldsMetricProperty.
	 */
	private final static class Additional_Fields_Metric_PropertyPersistor implements NodeSettingsPersistor<Additional_Fields_Metric_Property[]> {

		static String CONFIG_KEY = "additionalFieldsMetricProperty";

		@Override
		public Additional_Fields_Metric_Property[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Additional_Fields_Metric_Property::new)
					.toArray(i -> new Additional_Fields_Metric_Property[i]);
		}

		@Override
		public void save(Additional_Fields_Metric_Property[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One entry of the additional-fields[metric-property] list, chosen from
	 * ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES.
	 */
	static final class Additional_Fields_Metric_Property implements WidgetGroup {

		private final static class Additional_Fields_Metric_PropertyChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_Metric_PropertyChoicesProvider.class)
		String text;

		Additional_Fields_Metric_Property() {
		}

		Additional_Fields_Metric_Property(String text) {
			this.text = text;
		}

	}

	/**
	 * These four member-less marker types let each Set checkbox be referenced as the predicate of
	 * the Effect on its matching list.
	 */
	private final static class AdditionalFieldsMetricPropertyEnabledRef implements BooleanReference {

	}

	private final static class FieldsMetricPropertyEnabledRef implements BooleanReference {

	}

	private final static class FieldsMetricEnabledRef implements BooleanReference {

	}

	private final static class IncludeEnabledRef implements BooleanReference {

	}

	/**
	 * Required value; the empty-length check here and validateSettings both reject an empty Id.
	 * The model passes it through Utils.encodeUrlPathComponent before placing it in the path.
	 */
	@Widget(title = "Id", description = "The ID of the metric property\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Its value, through the reference, shows or hides the list below and tells the model whether
	 * to send that list.
	 */
	@Widget(title = "Set Additional Fields[metric Property]", description = "Enable to set the optional field <b>Additional Fields[metric Property]</b>")
	@ValueReference(AdditionalFieldsMetricPropertyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean additionalFieldsMetricPropertyEnabled = false;

	@Widget(title = "Additional Fields[metric Property]", description = "Request additional fields not included by default in the response. Supported values: 'sample_values'\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AdditionalFieldsMetricPropertyEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Additional_Fields_Metric_PropertyPersistor.class)
	Additional_Fields_Metric_Property[] additionalFieldsMetricProperty = { new Additional_Fields_Metric_Property(ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES[0]) };
	/**
	 * Declared after the field that indexes it, but static arrays are set up when the class loads,
	 * before any instance initialiser runs, so index 0 is already available.
	 */
	private final static String[] ADDITIONAL_FIELDS_METRIC_PROPERTY_VALUES = {
			"sample_values" };

	@Widget(title = "Set Fields[metric Property]", description = "Enable to set the optional field <b>Fields[metric Property]</b>")
	@ValueReference(FieldsMetricPropertyEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricPropertyEnabled = false;

	@Widget(title = "Fields[metric Property]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricPropertyEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Metric_PropertyPersistor.class)
	Fields_Metric_Property[] fieldsMetricProperty = { new Fields_Metric_Property(FIELDS_METRIC_PROPERTY_VALUES[0]) };
	/**
	 * The list starts with one entry, label, taken from index 0.
	 */
	private final static String[] FIELDS_METRIC_PROPERTY_VALUES = { "label", "property", "inferred_type", "sample_values" };

	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	@Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = { new Fields_Metric(FIELDS_METRIC_VALUES[0]) };
	/**
	 * The list starts with one entry, name, taken from index 0.
	 */
	private final static String[] FIELDS_METRIC_VALUES = { "name", "created", "updated", "integration" };

	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(INCLUDE_VALUES[0]) };
	/**
	 * The only choice, so the Include list starts as [metric].
	 */
	private final static String[] INCLUDE_VALUES = { "metric" };

	/**
	 * Sent as the revision request header; it must be non-empty.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the metric property</li>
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
	 * Index 0 applies a Jolt shift that moves data.type, data.id, data.attributes, data.links and
	 * data.relationships into columns 0 to 4 of row 0. Those columns match the five body columns
	 * in order, so a single-resource reply gives one row with Type and Id as strings and the other
	 * three as JSON cells. Index 1 returns the raw body. Index 0 is also the default resultFormat.
	 */
	private final static ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Settings saved without a resultFormat key load the identifier raw_response instead of
	 * MAPPERS[0]'s identifier.
	 */
	private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> {
				return "raw_response";
			}).withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}

	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
	 * throws NoSuchElementException, so resultFormat must hold one of the MAPPERS identifiers.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks the three required strings in this order and reports only the first missing one; the
	 * optional lists and their flags are not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cId\u201d is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Fixed JSON:API media type, used both as the accept header and as the type the mapper builds
	 * its spec and table for.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}

}
