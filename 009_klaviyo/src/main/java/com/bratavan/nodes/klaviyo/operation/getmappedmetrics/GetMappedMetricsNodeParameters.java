/*
 * Holds the dialog settings for the mapped-metrics GET request and turns them into request
 * parameters. Four optional query settings follow one pattern. Each has a boolean toggle that
 * shows its array in the dialog and gates whether its values are sent. Each array holds string
 * elements picked from a fixed list, and a custom persistor saves it as one plain string array. A
 * required revision header and a result format complete the settings; the result format is the
 * identifier of one entry in the statically built MAPPERS list. validate() rejects empty required
 * values, and getRequestParams() assembles method, path, query parameters, header and the chosen
 * response mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getmappedmetrics;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetMappedMetricsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * The toggle both reveals the array widget and decides in getRequestParams whether its values
	 * are sent. Settings saved without this key load as false.
	 */
	@Widget(title = "Set Fields[custom Metric]", description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
	@ValueReference(FieldsCustomMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCustomMetricEnabled = false;

	/**
	 * Marker type that links the toggle's value to the SHOW effect on the array field.
	 */
	private static final class FieldsCustomMetricEnabledRef implements BooleanReference {
	}

	/**
	 * Each element becomes its own fields[custom-metric] query parameter. The default holds one
	 * element with the first allowed value, "created". Values stay saved while the toggle is off;
	 * they are only hidden and not sent.
	 */
	@Widget(title = "Fields[custom Metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Custom_MetricPersistor.class)
	Fields_Custom_Metric[] fieldsCustomMetric = { new Fields_Custom_Metric(Fields_Custom_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Stores the element objects as a flat string array under one key instead of as nested groups.
	 */
	private static final class Fields_Custom_MetricPersistor implements NodeParametersPersistor<Fields_Custom_Metric[]> {
		/**
		 * Taken from the first allowed value, so reordering that list changes the default.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CUSTOM_METRIC_VALUES[0];
		static final String CONFIG_KEY = "fieldsCustomMetric";

		@Override
		public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, the varargs default yields a one-element array, for example
			// ["created"], so older settings still load.
			final String[] configVal = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);
			return Arrays.stream(configVal).map(Fields_Custom_Metric::new).toArray(Fields_Custom_Metric[]::new);
		}

		@Override
		public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {
			// Writes the element texts in widget order.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Declares that this field owns exactly the one settings key.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the array widget, holding a single chosen string. The no-argument constructor
	 * leaves text null; load and the field default use the one-argument form.
	 */
	static final class Fields_Custom_Metric implements WidgetGroup {

		Fields_Custom_Metric() {
			// empty constructor
		}

		Fields_Custom_Metric(final String item) {
			this.text = item;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
		String text;

		/**
		 * Ignores the context, so the dropdown always offers the same fixed list.
		 */
		private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
			}
		}

	}

	/**
	 * Allowed values for the custom-metric sparse fieldset; entry 0 is the default element.
	 */
	private static final String[] FIELDS_CUSTOM_METRIC_VALUES = {
		"created",
		"definition",
		"definition.aggregation_method",
		"definition.metric_groups",
		"id",
		"name",
		"updated"};

	/**
	 * Toggle for the mapped-metric fieldset. It follows the same rules as the custom-metric
	 * toggle.
	 */
	@Widget(title = "Set Fields[mapped Metric]", description = "Enable to set the optional field <b>Fields[mapped Metric]</b>")
	@ValueReference(FieldsMappedMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMappedMetricEnabled = false;

	private static final class FieldsMappedMetricEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as fields[mapped-metric] parameters, with a hyphen, while the settings key is camel
	 * case. The default element is "id".
	 */
	@Widget(title = "Fields[mapped Metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMappedMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Mapped_MetricPersistor.class)
	Fields_Mapped_Metric[] fieldsMappedMetric = { new Fields_Mapped_Metric(Fields_Mapped_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Same flattening as the custom-metric persistor, but under the key "fieldsMappedMetric".
	 */
	private static final class Fields_Mapped_MetricPersistor implements NodeParametersPersistor<Fields_Mapped_Metric[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_MAPPED_METRIC_VALUES[0];
		static final String CONFIG_KEY = "fieldsMappedMetric";

		@Override
		public Fields_Mapped_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			final String[] configVal = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);
			return Arrays.stream(configVal).map(Fields_Mapped_Metric::new).toArray(Fields_Mapped_Metric[]::new);
		}

		@Override
		public void save(final Fields_Mapped_Metric[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Single-value row for the mapped-metric array. Its choices come from
	 * FIELDS_MAPPED_METRIC_VALUES.
	 */
	static final class Fields_Mapped_Metric implements WidgetGroup {

		Fields_Mapped_Metric() {
			// empty constructor
		}

		Fields_Mapped_Metric(final String item) {
			this.text = item;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Mapped_MetricChoicesProvider.class)
		String text;

		private static final class Fields_Mapped_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_MAPPED_METRIC_VALUES);
			}
		}

	}

	/**
	 * Only two allowed values; the first, "id", is the default.
	 */
	private static final String[] FIELDS_MAPPED_METRIC_VALUES = {
		"id",
		"updated"};

	/**
	 * Toggle for the metric fieldset; when it is false, fieldsMetric is ignored in the request.
	 */
	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	private static final class FieldsMetricEnabledRef implements BooleanReference {
	}

	/**
	 * Each element is sent as a fields[metric] query parameter. The default is one element,
	 * "created".
	 */
	@Widget(title = "Fields[metric]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = { new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Persists the metric array under "fieldsMetric". Missing settings load as one default
	 * element.
	 */
	private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];
		static final String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			final String[] configVal = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);
			return Arrays.stream(configVal).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	static final class Fields_Metric implements WidgetGroup {

		Fields_Metric() {
			// empty constructor
		}

		Fields_Metric(final String item) {
			this.text = item;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;

		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}

	}

	/**
	 * Allowed metric field names; entry 0 is the default.
	 */
	private static final String[] FIELDS_METRIC_VALUES = {
		"created",
		"id",
		"integration",
		"name",
		"updated"};

	/**
	 * Toggle for the include parameter.
	 */
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Each element is sent as a separate include query parameter. The default is "custom-metric".
	 */
	@Widget(title = "Include", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Persists the include array under the key "include".
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			final String[] configVal = settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE);
			return Arrays.stream(configVal).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	static final class Include implements WidgetGroup {

		Include() {
			// empty constructor
		}

		Include(final String item) {
			this.text = item;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

	}

	/**
	 * Related resources that can be requested; entry 0 is the default.
	 */
	private static final String[] INCLUDE_VALUES = {
		"custom-metric",
		"metric"};

	/**
	 * Always sent as the revision header. The widget blocks an empty value in the dialog, and
	 * validate() checks it again for settings that reach the node another way.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores the identifier of one entry in MAPPERS. The default is read at construction, after
	 * the static block has sorted the list, so it is the mapper with the lowest priority value.
	 * The migration converts older saved forms of this setting.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The type of mapping.</li>
				<li><b>Attributes:</b> </li>
				<li><b>Relationships:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetMappedMetricsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Feeds the Result Format dropdown from the same MAPPERS list that getRequestParams picks
	 * from, so every offered identifier can be matched.
	 */
	private static final class GetMappedMetricsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Shared, mutable list filled once in the static block below. Its order after sorting fixes
	 * the default result format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift copies each item of the response's data array into one row. "#2" is the
		// item's index in data, so data[1].id goes to rows[1][1]. The column slots 0 to 4 match
		// the five addBodyColumn calls in order: type and id become string cells, and the three
		// objects become JSON cells.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// The raw-response mapper, built with the body included.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_mapped_metrics"));
		// Sorts by ascending priority. Ties keep insertion order because List.sort is stable.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks the required settings; the optional arrays are not checked here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds a fresh request on each call. Each enabled array adds one query parameter per
	 * element, in array order. For example, with fieldsMetricEnabled and ["name", "id"], two
	 * fields[metric] parameters with the values name and id are added. Disabled arrays add
	 * nothing, even if they hold values.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/mapped-metrics");
		if (fieldsCustomMetricEnabled) {
			Arrays.stream(fieldsCustomMetric).forEach(value ->
				builder.addParam(new Param(ParamType.QUERY, "fields[custom-metric]", value.text)));
		}
		if (fieldsMappedMetricEnabled) {
			Arrays.stream(fieldsMappedMetric).forEach(value ->
				builder.addParam(new Param(ParamType.QUERY, "fields[mapped-metric]", value.text)));
		}
		if (fieldsMetricEnabled) {
			Arrays.stream(fieldsMetric).forEach(value ->
				builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
		}
		if (includeEnabled) {
			Arrays.stream(include).forEach(value ->
				builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
		}
		// Added on every request, whatever the toggles are set to.
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		// A GET here carries no body.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Selects the mapper whose identifier matches the saved resultFormat.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}

}
