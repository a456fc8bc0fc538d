/*
 * Holds the dialog settings for fetching one event and turns them into an HTTP request
 * description. The required id fills the path, and the revision is sent as a header. Each of the
 * five optional multi-value lists (four sparse-fieldset lists and the include list) is sent as
 * query parameters only when its paired boolean is on, and its widget is visible only then. Each
 * list has a persistor that stores the element texts as a string array under its own key, and a
 * choices provider that limits elements to a fixed value table. A static, priority-sorted list of
 * response mappers both feeds the Result Format choices and is passed to the request builder,
 * which uses the stored format identifier to select among them.
 */
package com.bratavan.nodes.klaviyo.operation.getevent;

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

final class GetEventNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the include selections as a plain string array under the key "include", so saved
	 * settings hold only the chosen texts, not element objects. The four fields persistors below
	 * follow the same pattern with their own key and value table.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
		/**
		 * The first entry of INCLUDE_VALUES serves two roles: it seeds the field's initial element
		 * and it fills in when the key is missing. Reordering that array therefore changes both.
		 */
		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, load returns a one-element array holding the default, so a
			// missing key yields ["attributions"] rather than an empty array. A stored empty array
			// is returned as stored.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			// Only each element's text is kept, in array order, which is also the order
			// getRequestParams later adds the query parameters in.
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single settings key this persistor reads and writes.
			return new String[][]{{CONFIG_KEY}};
		}
	}

	/**
	 * Wraps one selected value so the array widget can render each entry as its own dropdown row.
	 */
	static final class Include implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		/**
		 * Not called from this code; a no-argument constructor is available for the parameters
		 * framework to create elements.
		 */
		@SuppressWarnings("unused")
		Include() {}

		Include(final String text) {
			this.text = text;
		}

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// The dropdown offers exactly the entries of INCLUDE_VALUES, independent of the
				// input context.
				return Arrays.asList(INCLUDE_VALUES);
			}
		}
	}

	/**
	 * Same scheme as IncludePersistor for the profile field list, stored under "fieldsProfile",
	 * with "created" as the default element.
	 */
	private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];
		static final String CONFIG_KEY = "fieldsProfile";

		@Override
		public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Fields_Profile::new).toArray(Fields_Profile[]::new);
		}

		@Override
		public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	static final class Fields_Profile implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ProfileChoicesProvider.class)
		String text;

		@SuppressWarnings("unused")
		Fields_Profile() {}

		Fields_Profile(final String text) {
			this.text = text;
		}

		private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_PROFILE_VALUES);
			}
		}
	}

	/**
	 * Same scheme for the metric field list under "fieldsMetric"; its default element is also
	 * "created", the first metric value.
	 */
	private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];
		static final String CONFIG_KEY = "fieldsMetric";

		@Override
		public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Fields_Metric::new).toArray(Fields_Metric[]::new);
		}

		@Override
		public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	static final class Fields_Metric implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_MetricChoicesProvider.class)
		String text;

		@SuppressWarnings("unused")
		Fields_Metric() {}

		Fields_Metric(final String text) {
			this.text = text;
		}

		private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_METRIC_VALUES);
			}
		}
	}

	/**
	 * Same scheme for the event field list under "fieldsEvent", with "datetime" as the default
	 * element.
	 */
	private static final class Fields_EventPersistor implements NodeParametersPersistor<Fields_Event[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_EVENT_VALUES[0];
		static final String CONFIG_KEY = "fieldsEvent";

		@Override
		public Fields_Event[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Fields_Event::new).toArray(Fields_Event[]::new);
		}

		@Override
		public void save(final Fields_Event[] obj, final NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	static final class Fields_Event implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_EventChoicesProvider.class)
		String text;

		@SuppressWarnings("unused")
		Fields_Event() {}

		Fields_Event(final String text) {
			this.text = text;
		}

		private static final class Fields_EventChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_EVENT_VALUES);
			}
		}
	}

	/**
	 * Same scheme for the attribution field list under "fieldsAttribution"; its value table has
	 * one entry, so the default is "id".
	 */
	private static final class Fields_AttributionPersistor implements NodeParametersPersistor<Fields_Attribution[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_ATTRIBUTION_VALUES[0];
		static final String CONFIG_KEY = "fieldsAttribution";

		@Override
		public Fields_Attribution[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Fields_Attribution::new).toArray(Fields_Attribution[]::new);
		}

		@Override
		public void save(final Fields_Attribution[] obj, final NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	static final class Fields_Attribution implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_AttributionChoicesProvider.class)
		String text;

		@SuppressWarnings("unused")
		Fields_Attribution() {}

		Fields_Attribution(final String text) {
			this.text = text;
		}

		private static final class Fields_AttributionChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_ATTRIBUTION_VALUES);
			}
		}
	}


	/**
	 * The default null means a fresh node fails validate until an ID is entered.
	 * loadDefaultIfAbsent lets settings lacking this key load with that null instead of throwing.
	 */
	@Widget(title = "Id", description = "ID of the event\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
			minLengthValidation = IsNotEmptyValidation.class
	)
	String id = null;

	/**
	 * Linked to fieldsAttribution through FieldsAttributionEnabledRef. It controls both whether
	 * the list is shown and whether getRequestParams sends it. When off, the list keeps its values
	 * but none are sent.
	 */
	@Widget(title = "Set Fields[attribution]", description = "Enable to set the optional field <b>Fields[attribution]</b>")
	@ValueReference(FieldsAttributionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsAttributionEnabled = false;
	private static final class FieldsAttributionEnabledRef implements BooleanReference{ }

	/**
	 * Starts with one element, so switching the toggle on immediately sends fields[attribution]=id
	 * unless the list is edited.
	 */
	@Widget(title = "Fields[attribution]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsAttributionEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(
			elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
			addButtonText = "Add"
	)
	@Persistor(Fields_AttributionPersistor.class)
	Fields_Attribution[] fieldsAttribution = { new Fields_Attribution(Fields_AttributionPersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * Declared after the persistor that reads it. This causes no problem because the nested
	 * persistor class initializes only when first used, after this outer static field is set.
	 */
	private static final String[] FIELDS_ATTRIBUTION_VALUES = {"id"};

	/**
	 * Same toggle pattern as fieldsAttributionEnabled, gating the Fields[event] list.
	 */
	@Widget(title = "Set Fields[event]", description = "Enable to set the optional field <b>Fields[event]</b>")
	@ValueReference(FieldsEventEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsEventEnabled = false;
	private static final class FieldsEventEnabledRef implements BooleanReference{ }

	@Widget(title = "Fields[event]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsEventEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(
			elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
			addButtonText = "Add"
	)
	@Persistor(Fields_EventPersistor.class)
	Fields_Event[] fieldsEvent = { new Fields_Event(Fields_EventPersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * Entry order matters: the first value is the default element, and the same order is what the
	 * dropdown offers.
	 */
	private static final String[] FIELDS_EVENT_VALUES = {"datetime", "event_properties", "id", "timestamp", "uuid"};

	/**
	 * Same toggle pattern, gating the Fields[metric] list.
	 */
	@Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
	@ValueReference(FieldsMetricEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsMetricEnabled = false;
	private static final class FieldsMetricEnabledRef implements BooleanReference{ }

	@Widget(title = "Fields[metric]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(
			elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
			addButtonText = "Add"
	)
	@Persistor(Fields_MetricPersistor.class)
	Fields_Metric[] fieldsMetric = { new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * The first value, "created", is the default element for Fields[metric].
	 */
	private static final String[] FIELDS_METRIC_VALUES = {"created", "id", "integration", "name", "updated"};

	/**
	 * Same toggle pattern, gating the Fields[profile] list.
	 */
	@Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
	@ValueReference(FieldsProfileEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsProfileEnabled = false;
	private static final class FieldsProfileEnabledRef implements BooleanReference{ }

	@Widget(title = "Fields[profile]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(
			elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
			addButtonText = "Add"
	)
	@Persistor(Fields_ProfilePersistor.class)
	Fields_Profile[] fieldsProfile = { new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * Dotted entries such as "location.city" are offered as separate choices alongside the whole
	 * "location" entry.
	 */
	private static final String[] FIELDS_PROFILE_VALUES = {"created", "email", "external_id", "first_name", "id", "image", "last_event_date", "last_name", "locale", "location", "location.address1", "location.address2", "location.city", "location.country", "location.ip", "location.latitude", "location.longitude", "location.region", "location.timezone", "location.zip", "organization", "phone_number", "properties", "title", "updated"};

	/**
	 * Same toggle pattern, gating the Include list.
	 */
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;
	private static final class IncludeEnabledRef implements BooleanReference{ }

	/**
	 * Unlike the fields lists, each element here is sent under the plain query name "include".
	 */
	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(
			elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
			addButtonText = "Add"
	)
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * The first value, "attributions", is the default Include element.
	 */
	private static final String[] INCLUDE_VALUES = {"attributions", "metric", "profile"};

	/**
	 * Sent as the revision header on every request. Non-emptiness is checked both by the text
	 * widget and by validate.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
			minLengthValidation = IsNotEmptyValidation.class
	)
	String revision = "2026-07-15";


	/**
	 * Holds the identifier of the chosen mapper. Its default is the identifier of MAPPERS' first
	 * entry after sorting, which is the mapper with the smallest priority value.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The Event ID</li>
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
	@ChoicesProvider(GetEventNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once in the static block below, then shared by the choices provider and
	 * getRequestParams, so both always see the same mappers in the same order.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
		// data.links into cells 0 to 4 of row 0, giving a one-row table. The five columns follow
		// the addBodyColumn order: Type and Id as strings, the other three as JSON. Keys outside
		// these five are not copied.
		MAPPERS.add(
			new TransformToTableMapper.Builder()
				.useJoltMapping(
					"""
					[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build()
			);
		// Raw mapper with the body included. Per the Result Format description, it produces a
		// single row with body and status.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		// Appends mappers registered for the get_event operation id; this can add none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_event"));
		// Sorting runs after all additions, so priority rather than insertion order decides both
		// the list handed to the choices provider and the default resultFormat.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Supplies this node's shared mapper list to the common base provider that builds the Result
	 * Format choices.
	 */
	private static final class GetEventNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}


	@Override
	public void validate() throws InvalidSettingsException {
		// These checks repeat the widgets' non-empty rules but also catch null, such as an id
		// still at its default null.
		if(id == null || id.isEmpty()) throw new InvalidSettingsException("Value for “Id” is required.");
		if(revision == null || revision.isEmpty()) throw new InvalidSettingsException("Value for “Revision” is required.");
		if(resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	/**
	 * Builds a GET to /api/events/{id}. The id replaces the path placeholder, each enabled list
	 * adds one query parameter per element, and the revision header comes last.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var httpReqParamsBuilder = new HttpRequestParams.Builder();
		httpReqParamsBuilder.setMethod("GET");
		httpReqParamsBuilder.setPath("/api/events/{id}");
		httpReqParamsBuilder.addParam(new Param(ParamType.PATH, "id", id));

		// Example: with only fieldsEvent enabled and holding "datetime" and "uuid", exactly two
		// query parameters named fields[event] are added, in that order. Every disabled list adds
		// nothing, whatever it contains.
		if(fieldsAttributionEnabled) {Arrays.stream(fieldsAttribution).forEach(value -> httpReqParamsBuilder.addParam(new Param(ParamType.QUERY, "fields[attribution]", value.text)));}
		if(fieldsEventEnabled) {Arrays.stream(fieldsEvent).forEach(value -> httpReqParamsBuilder.addParam(new Param(ParamType.QUERY, "fields[event]", value.text)));}
		if(fieldsMetricEnabled) {Arrays.stream(fieldsMetric).forEach(value -> httpReqParamsBuilder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));}
		if(fieldsProfileEnabled) {Arrays.stream(fieldsProfile).forEach(value -> httpReqParamsBuilder.addParam(new Param(ParamType.QUERY, "fields[profile]", value.text)));}
		// Include elements are added under the name "include", not a bracketed fields name.
		if(includeEnabled) {Arrays.stream(include).forEach(value -> httpReqParamsBuilder.addParam(new Param(ParamType.QUERY, "include", value.text)));}

		httpReqParamsBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));

		// No request body is sent; the accepted response type is the JSON:API media type.
		httpReqParamsBuilder.setBodyType(BodyType.NONE);
		httpReqParamsBuilder.setResponseType("application/vnd.api+json");
		// The full mapper list and the stored identifier go to the builder, which selects the
		// mapper that shapes the result table.
		httpReqParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return httpReqParamsBuilder.build();
	}
}
