/*
 * Holds the settings of a node that reads one custom metric by its ID with an HTTP GET and turns
 * them into request parameters. Dialog annotations drive editing, while the custom persistors
 * store each multi-value list under one key as a flat string array. Three optional query lists are
 * each gated by a boolean toggle, and their entries are limited to fixed value lists. A
 * result-format choice selects one of the response mappers built in the static block, which
 * getRequestParams hands to the request builder together with the path, query and header values.
 */
package com.bratavan.nodes.klaviyo.operation.getcustommetric;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Instances are mutable holders filled by the framework; validate and getRequestParams are the two
 * interface hooks implemented here, and both read the same fields.
 */
final class GetCustomMetricNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Wraps one string so the array widget can render each entry as its own row with a dropdown.
	 */
	static final class Include implements WidgetGroup {

		@ChoicesProvider(IncludeChoicesProvider.class)
		@Widget(title = "", description = "")
		String text;

		/**
		 * Leaves text null, and the persistor's save then writes that entry as a null array
		 * element.
		 */
		Include() {
			this(null);
		}

		Include(String text) {
			this.text = text;
		}

		private static final class IncludeChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				// The dropdown offers exactly the entries of INCLUDE_VALUES, currently a single
				// option.
				return Arrays.asList(INCLUDE_VALUES);
			}

		}

	}

	/**
	 * Stores the whole array under one key as a string array instead of nested per-element
	 * settings.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		/**
		 * The default element is the first allowed value, so new settings start with one entry.
		 */
		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

		static final String CONFIG_KEY = "include";

		IncludePersistor() {
		}

		@Override
		public String[][] getConfigPaths() {
			// Must name the same key that save writes, so the framework can map this field to its
			// stored path.
			return new String[][] {{CONFIG_KEY}};
		}

		@Override
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one element, in order; when the key is absent, the
			// default yields a one-element array, so missing settings load as a single entry
			// holding "metrics".
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(s -> new Include(s))
					.toArray(i -> new Include[i]);
		}

		@Override
		public void save(Include[] obj, NodeSettingsWO settings) {
			// Element order is kept, and an entry with null text is stored as a null string.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

	}

	/**
	 * Has no default; old settings without this key load as null, which validate then rejects.
	 */
	@Widget(title = "Id", description = "The ID of the custom metric\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Its reference drives the SHOW effect on the array below; when false, the array keeps its
	 * stored values but getRequestParams adds none of them.
	 */
	@Widget(title = "Set Fields[custom Metric]",
			description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
	@ValueReference(FieldsCustomMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCustomMetricEnabled = false;

	@Widget(title = "Fields[custom Metric]",
			description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCustomMetricEnabledRef.class, type = EffectType.SHOW)
	@Persistor(Fields_Custom_MetricPersistor.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	Fields_Custom_Metric[] fieldsCustomMetric = new Fields_Custom_Metric[] {
			new Fields_Custom_Metric(Fields_Custom_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Allowed values for the custom-metric fieldset; index 0 doubles as the default element of its
	 * persistor.
	 */
	private static final String[] FIELDS_CUSTOM_METRIC_VALUES = {"created", "definition",
			"definition.aggregation_method", "definition.metric_groups", "id", "name", "updated"};

	@Widget(title = "Set Fields[metric]",
			description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;

	@Widget(title = "Fields[metric]",
			description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = EffectType.SHOW)
	@Persistor(Fields_MetricPersistor.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	Fields_Metric[] fieldsMetric = new Fields_Metric[] {
			new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Allowed values for the metric fieldset; index 0, "created", is the default element.
	 */
	private static final String[] FIELDS_METRIC_VALUES = {"created", "id", "integration", "name", "updated"};

	@Widget(title = "Set Include",
			description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	@Widget(title = "Include",
			description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@Persistor(IncludePersistor.class)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	Include[] include = new Include[] {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Single allowed value for the include list, also used as its default element.
	 */
	private static final String[] INCLUDE_VALUES = {"metrics"};

	@Widget(title = "Revision",
			description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCustomMetricNodeParametersResponseMapperChoicesProvider.class)
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the custom metric</li>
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
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Built once in the static block and shared by the choices provider and every request built by
	 * getRequestParams.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec moves data.type, data.id, data.attributes, data.relationships and
		// data.links into row 0, columns 0 to 4, which must match the order of the five
		// addBodyColumn calls below; Type and Id become strings, the other three JSON cells.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Maps the response without parsing it; it offers the raw body as the alternative format.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id as further choices.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_custom_metric"));
		// Sorting by ascending priority fixes which mapper sits at index 0 and therefore which
		// format is the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Feeds the Result Format dropdown from the same list used when building the request.
	 */
	private static final class GetCustomMetricNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public void validate() throws InvalidSettingsException {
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

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/custom-metrics/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		if (fieldsCustomMetricEnabled) {
			for (final var value : fieldsCustomMetric) {
				builder.addParam(new Param(ParamType.QUERY, "fields[custom-metric]", value.text));
			}
		}
		if (fieldsMetricEnabled) {
			for (final var value : fieldsMetric) {
				builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text));
			}
		}
		if (includeEnabled) {
			for (final var value : include) {
				builder.addParam(new Param(ParamType.QUERY, "include", value.text));
			}
		}
		// Unlike the query lists, the revision header is added unconditionally.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the stored identifier and the full mapper list, so the builder picks the mapper
		// matching resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

	/**
	 * Same shape as Include, with choices drawn from FIELDS_METRIC_VALUES.
	 */
	static final class Fields_Metric implements WidgetGroup {

		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		@Widget(title = "", description = "")
		String text;

		Fields_Metric() {
			this(null);
		}

		Fields_Metric(String text) {
			this.text = text;
		}

		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}

		}

	}

	/**
	 * Same scheme as IncludePersistor, stored under its own key so the lists do not overwrite each
	 * other.
	 */
	private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

		static final String CONFIG_KEY = "fieldsMetric";

		Fields_MetricPersistor() {
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}

		@Override
		public Fields_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// With the key absent, this loads as a single Fields_Metric holding "created".
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(s -> new Fields_Metric(s))
					.toArray(i -> new Fields_Metric[i]);
		}

		@Override
		public void save(Fields_Metric[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

	}

	/**
	 * Member-less marker type whose identity links the toggle's ValueReference to the Effect
	 * predicate on its array.
	 */
	private static final class FieldsCustomMetricEnabledRef implements BooleanReference {

	}

	private static final class FieldsMetricEnabledRef implements BooleanReference {

	}

	private static final class IncludeEnabledRef implements BooleanReference {

	}

	/**
	 * Same shape as Include, with choices drawn from FIELDS_CUSTOM_METRIC_VALUES.
	 */
	static final class Fields_Custom_Metric implements WidgetGroup {

		@ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
		@Widget(title = "", description = "")
		String text;

		Fields_Custom_Metric() {
			this(null);
		}

		Fields_Custom_Metric(String text) {
			this.text = text;
		}

		private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
			}

		}

	}

	/**
	 * Persists the custom-metric fieldset array as one string array under its own key.
	 */
	private static final class Fields_Custom_MetricPersistor
			implements NodeParametersPersistor<Fields_Custom_Metric[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CUSTOM_METRIC_VALUES[0];

		static final String CONFIG_KEY = "fieldsCustomMetric";

		Fields_Custom_MetricPersistor() {
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}

		@Override
		public Fields_Custom_Metric[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// With the key absent, this loads as a single Fields_Custom_Metric holding "created".
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(s -> new Fields_Custom_Metric(s)).toArray(i -> new Fields_Custom_Metric[i]);
		}

		@Override
		public void save(Fields_Custom_Metric[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

	}

}
