/*
 * Holds the settings of the reviews GET request and turns them into an HttpRequestParams object
 * for the shared HTTP node model. Each optional query value is paired with a boolean toggle: the
 * toggle shows the value's widget through an Effect, and getRequestParams sends the value only
 * when the toggle is set. The three multi-value fields are arrays of one-string widget groups,
 * stored by their persistors as plain string arrays, with choices drawn from fixed static arrays.
 * A static list of response mappers is filled and sorted when the class loads; it supplies the
 * Result Format choices, the default format and the mapper that the request uses. validate checks
 * the two values that every request needs.
 */
package com.bratavan.nodes.klaviyo.operation.getreviews;

import static com.bratavan.nodes.klaviyo.HttpRequestNodeParameters.BodyType.NONE;
import static com.bratavan.nodes.klaviyo.HttpRequestNodeParameters.ParamType.HEADER;
import static com.bratavan.nodes.klaviyo.HttpRequestNodeParameters.ParamType.QUERY;
import static java.util.Comparator.comparing;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Field initializers are the defaults; every field but resultFormat is marked to load its default
 * when its key is absent from saved settings.
 */
@SuppressWarnings("restriction")
final class GetReviewsNodeParameters
	implements HttpRequestNodeParameters {

	/**
	 * Query parameters are added in a fixed order (fields[event], fields[review], filter, include,
	 * page[cursor], page[size], sort), followed by the revision header.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var requestParamsBuilder = new HttpRequestParams.Builder();
		requestParamsBuilder.setMethod("GET");
		requestParamsBuilder.setPath("/api/reviews");
		// Each array element adds its own parameter under the same name, so the entries "author"
		// and "rating" in Fields[review] give two fields[review] parameters; an empty array adds
		// none even when its toggle is on.
		if (fieldsEventEnabled) {
			Arrays.stream(fieldsEvent).forEach(param -> {
				requestParamsBuilder.addParam(new Param(QUERY,
					"fields[event]", param.text));
			});
		}
		if (fieldsReviewEnabled) {
			Arrays.stream(fieldsReview).forEach(param -> {
				requestParamsBuilder.addParam(new Param(QUERY,
					"fields[review]", param.text));
			});
		}
		// The stored string is passed as is, so turning the toggle on without editing the value
		// passes the null default; the same holds for page[cursor].
		if (filterEnabled) {
			requestParamsBuilder.addParam(new Param(QUERY, "filter", filter));
		}
		if (includeEnabled) {
			Arrays.stream(include).forEach(param -> {
				requestParamsBuilder.addParam(new Param(QUERY, "include", param.text));
			});
		}
		if (pageCursorEnabled) {
			requestParamsBuilder.addParam(new Param(QUERY, "page[cursor]", pageCursor));
		}
		// The int comes from a widget bounded to 1..100, defaulting to 20.
		if (pageSizeEnabled) {
			requestParamsBuilder.addParam(new Param(QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			requestParamsBuilder.addParam(new Param(QUERY, "sort", sort));
		}
		// Sent on every request whatever the toggles say; validate rejects a null or empty value
		// before this point is meant to be reached.
		requestParamsBuilder.addParam(new Param(HEADER, "revision", revision));
		// No request body for a GET; the expected response is the JSON:API media type.
		requestParamsBuilder.setBodyType(NONE);
		requestParamsBuilder.setResponseType("application/vnd.api+json");
		// resultFormat holds the identifier of one entry in MAPPERS, and that entry is used to
		// turn the response into the output table.
		requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return requestParamsBuilder.build();
	}

	/**
	 * @throws InvalidSettingsException If the validation of the settings failed.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// The widget's non-empty validation acts in the dialog; this check runs on the settings
		// object itself, so null is rejected as well as "".
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		// resultFormat has no load-default marker like the other fields, so this also catches a
		// missing or empty identifier.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * API endpoint revision (format: YYYY-MM-DD[.suffix])
	 */
	@Widget(title = "Revision", //
		description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * The toggle's ValueReference is the predicate of the Effect on pageSize, so the number widget
	 * is shown only while this is true; getRequestParams reads the same flag to decide whether to
	 * send page[size].
	 */
	@Widget(title = "Set Page[size]", //
		description = """
			Enable to set the optional field <b>Page[size]</b>""")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	/**
	 * Default: 20. Min: 1. Max: 100.
	 */
	@Widget(title = "Page[size]", //
		description = """
			Default: 20. Min: 1. Max: 100.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget(
		minValidation = Page_SizeMinValidation.class,
		maxValidation = Page_SizeMaxValidation.class
	)
	int pageSize = 20;

	/**
	 * Sort defaults to the first entry of SORT_VALUES, "created"; following the JSON:API
	 * convention, a value with a leading minus such as "-rating" sorts in descending order.
	 */
	@Widget(title = "Set Sort", //
		description = """
			Enable to set the optional field <b>Sort</b>""")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
	 */
	@Widget(title = "Sort", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(value = SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	/**
	 * The cursor is free text with a null default and no choices.
	 */
	@Widget(title = "Set Page[cursor]", //
		description = """
			Enable to set the optional field <b>Page[cursor]</b>""")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
	 */
	@Widget(title = "Page[cursor]", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	String pageCursor = null;

	/**
	 * When enabled, Fields[event] starts with one element holding the first entry of
	 * FIELDS_EVENT_VALUES, "datetime"; more elements can be added through the array widget.
	 */
	@Widget(title = "Set Fields[event]", //
		description = """
			Enable to set the optional field <b>Fields[event]</b>""")
	@ValueReference(FieldsEventEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsEventEnabled = false;

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
	 */
	@Widget(title = "Fields[event]", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsEventEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(
		elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
		addButtonText = "Add"
	)
	@Persistor(value = Fields_EventPersistor.class)
	Fields_Event[] fieldsEvent = new Fields_Event[] { new Fields_Event(Fields_EventPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Fields[review] defaults to a single element holding "author", the first entry of
	 * FIELDS_REVIEW_VALUES.
	 */
	@Widget(title = "Set Fields[review]", //
		description = """
			Enable to set the optional field <b>Fields[review]</b>""")
	@ValueReference(FieldsReviewEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsReviewEnabled = false;

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
	 */
	@Widget(title = "Fields[review]", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsReviewEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(
		elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
		addButtonText = "Add"
	)
	@Persistor(value = Fields_ReviewPersistor.class)
	Fields_Review[] fieldsReview = new Fields_Review[] { new Fields_Review(Fields_ReviewPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * The filter is free text; the allowed fields and operators appear only in the widget
	 * description and are not checked here.
	 */
	@Widget(title = "Set Filter", //
		description = """
			Enable to set the optional field <b>Filter</b>""")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>rating</tt>: <tt>any</tt>, <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>item.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>content</tt>: <tt>contains</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>review_type</tt>: <tt>equals</tt><br/><tt>verified</tt>: <tt>equals</tt>
	 */
	@Widget(title = "Filter", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>rating</tt>: <tt>any</tt>, <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>item.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>content</tt>: <tt>contains</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>review_type</tt>: <tt>equals</tt><br/><tt>verified</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
	String filter = null;

	/**
	 * Include defaults to a single element holding "events", the only entry of INCLUDE_VALUES.
	 */
	@Widget(title = "Set Include", //
		description = """
			Enable to set the optional field <b>Include</b>""")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
	 */
	@Widget(title = "Include", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(
		elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
		addButtonText = "Add"
	)
	@Persistor(value = IncludePersistor.class)
	Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Filled in the static block in this order: a table mapper, the raw body mapper, then any
	 * extension mappers registered for "get_reviews", after which the whole list is sorted by
	 * priority. The table mapper's Jolt shift turns each element of the response's data array into
	 * one row, with type, id, attributes, relationships and links in columns 0 to 4, matching the
	 * order of the five addBodyColumn calls; a data array of two elements gives two rows.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	/**
	 * <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	 * <p><b>Structured Table:</b> Returns a parsed table with data split into rows
	 * and columns.</p>
	 * <ul>
	 * 	<li><b>Type:</b> </li>
	 * 	<li><b>Id:</b> The ID of the review</li>
	 * 	<li><b>Attributes:</b> </li>
	 * 	<li><b>Relationships:</b> </li>
	 * 	<li><b>Links:</b> </li>
	 * </ul>
	 * <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	 * <ul>
	 * 	<li><b>body:</b> Response body</li>
	 * 	<li><b>status:</b> HTTP status code</li>
	 * </ul>
	 */
	@Widget(title = "Result Format", //
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the review</li>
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
	@Migration(value = ResponseMapperMigration.class)
	@ChoicesProvider(value = GetReviewsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Offers the same list that getRequestParams picks from, so the dialog choices and the lookup
	 * agree. List.sort is stable, so mappers with equal priority keep their insertion order, and
	 * the first entry after sorting becomes resultFormat's default; that initializer is safe
	 * because instance fields are set only after the static block has run.
	 */
	private static final class GetReviewsNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
	 */
	private static final String[] FIELDS_EVENT_VALUES = {
		"datetime", //
		"event_properties", //
		"id", //
		"timestamp", //
		"uuid"
	};

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
	 */
	private static final String[] FIELDS_REVIEW_VALUES = {
		"author", //
		"content", //
		"created", //
		"email", //
		"id", //
		"images", //
		"product", //
		"product.external_id", //
		"product.image_url", //
		"product.name", //
		"product.url", //
		"public_reply", //
		"public_reply.author", //
		"public_reply.content", //
		"public_reply.updated", //
		"rating", //
		"review_type", //
		"smart_quote", //
		"status", //
		"status.rejection_reason", //
		"status.rejection_reason.reason", //
		"status.rejection_reason.status_explanation", //
		"status.value", //
		"title", //
		"updated", //
		"verified"
	};

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
	 */
	private static final String[] SORT_VALUES = {
		"created", //
		"-created", //
		"rating", //
		"-rating", //
		"updated", //
		"-updated"
	};

	/**
	 * For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
	 */
	private static final String[] INCLUDE_VALUES = {
		"events"
	};

	static {
		// Table
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());

		// Raw Response
		MAPPERS.add(new SimpleResponseMapper.Builder() //
			.withBody() //
			.build());

		// Other/Legacy Response Mappers
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_reviews"));

		// Sort Response Mappers by priority
		MAPPERS.sort(comparing(ResponseMapper::priority));
	}

	/**
	 * Page size bounds: values below 1 or above 100, such as 0 or 101, fail the widget validation.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation { @Override public double getMin() { return 1; } }
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation { @Override public double getMax() { return 100; } }

	private static final class FieldsReviewEnabledRef implements BooleanReference {}
	private static final class FilterEnabledRef implements BooleanReference {}
	private static final class PageSizeEnabledRef implements BooleanReference {}
	private static final class SortEnabledRef implements BooleanReference {}
	private static final class FieldsEventEnabledRef implements BooleanReference {}
	private static final class PageCursorEnabledRef implements BooleanReference {}
	private static final class IncludeEnabledRef implements BooleanReference {}

	/**
	 * Returns the six sort values as a list backed by the static array.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Stores the Include array as a plain string array under the key "include", one string per
	 * element's text.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is missing, a single "events" element is returned; when the key holds
			// an empty array, the result is an empty array, so saving zero elements and loading
			// them again keeps zero.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Include::new) //
					.toArray(Include[]::new);
		}

		@Override
		public void save(Include[] obj, NodeSettingsWO settings) {
			// Only each element's text is kept; loading rebuilds elements through the one-argument
			// constructor, so a save followed by a load round-trips the values.
			final String[] stringArray = Arrays.stream(obj) //
					.map(e -> e.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single settings key this persistor reads and writes.
		 */
		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One element of the Include array: a single untitled string widget whose choices are
	 * INCLUDE_VALUES.
	 */
	static final class Include implements WidgetGroup {

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		/**
		 * Leaves text null; the persistor always uses the one-argument constructor instead.
		 */
		@SuppressWarnings("unused")
		Include() {}

		Include(String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(value = IncludeChoicesProvider.class)
		String text;
	}

	/**
	 * Same scheme as IncludePersistor under the key "fieldsReview", with "author" as the single
	 * default element when the key is missing.
	 */
	private static final class Fields_ReviewPersistor implements NodeParametersPersistor<Fields_Review[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_REVIEW_VALUES[0];
		static final String CONFIG_KEY = "fieldsReview";

		@Override
		public Fields_Review[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Review::new) //
					.toArray(Fields_Review[]::new);
		}

		@Override
		public void save(Fields_Review[] obj, NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj) //
					.map(e -> e.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One element of the Fields[review] array, with choices from the 26 entries of
	 * FIELDS_REVIEW_VALUES.
	 */
	static final class Fields_Review implements WidgetGroup {

		private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_REVIEW_VALUES);
			}
		}

		@SuppressWarnings("unused")
		Fields_Review() {}

		Fields_Review(String text) {
			this.text = text;
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_ReviewChoicesProvider.class)
		String text;
	}

	/**
	 * Same scheme as IncludePersistor under the key "fieldsEvent", with "datetime" as the single
	 * default element when the key is missing.
	 */
	private static final class Fields_EventPersistor implements NodeParametersPersistor<Fields_Event[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_EVENT_VALUES[0];
		static final String CONFIG_KEY = "fieldsEvent";

		@Override
		public Fields_Event[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Event::new) //
					.toArray(Fields_Event[]::new);
		}

		@Override
		public void save(Fields_Event[] obj, NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj) //
					.map(e -> e.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One element of the Fields[event] array, with choices from the five entries of
	 * FIELDS_EVENT_VALUES.
	 */
	static final class Fields_Event implements WidgetGroup {

		private static final class Fields_EventChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_EVENT_VALUES);
			}
		}

		@SuppressWarnings("unused")
		Fields_Event() {}

		Fields_Event(String text) {
			this.text = text;
		}

		/**
		 * Sent as the value of one fields[event] query parameter per element when the
		 * Fields[event] toggle is on.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(value = Fields_EventChoicesProvider.class)
		String text;
	}

}
