/*
 * Holds the dialog settings for a GET request on the catalog variants path and turns them into
 * request parameters. Each optional query parameter pairs a boolean switch with its value; the
 * switch's reference shows or hides the value widget, and getRequestParams adds the parameter only
 * when the switch is on. The revision header and the result format are always sent, and validate
 * checks both. A static list of response mappers is built and sorted when the class loads. That
 * list feeds both the Result Format choices and the mapper picked for the request.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariants;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for Get Catalog Variants.
 */
@SuppressWarnings("restriction")
final class GetCatalogVariantsNodeParameters implements HttpRequestNodeParameters { // NOSONAR

	/**
	 * Offers the fixed sort values, ascending or descending by creation time; the input context is
	 * not used.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Stores the field array as a plain string array under one key, because the element type is a
	 * widget group and not a single value.
	 */
	private static final class FieldsCatalogVariantPersistor implements NodeParametersPersistor<FieldsCatalogVariant[]> { // NOSONAR

		/**
		 * The first allowed field, "created", which is used both for the initial array and when
		 * loading settings that lack the key.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogVariant";

		@Override
		public FieldsCatalogVariant[] load(final NodeSettingsRO settings) throws InvalidSettingsException { // NOSONAR
			// If the key is absent, this yields a one-element array holding the default. If the
			// key is present but empty, it yields an empty array.
			return Arrays.stream(
					settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(FieldsCatalogVariant::new)
					.toArray(FieldsCatalogVariant[]::new);
		}

		@Override
		public void save(final FieldsCatalogVariant[] obj, final NodeSettingsWO settings) { // NOSONAR
			// Only each element's text is written, so saving and then loading returns the same
			// values in the same order.
			final String[] stringArray = Arrays.stream(obj)
					.map(v -> v.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the single key this persistor owns, so the framework can map that settings
			// path to this field.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the Fields array widget; the text is limited to the allowed field names by its
	 * choices provider.
	 */
	static final class FieldsCatalogVariant implements WidgetGroup {

		private static final class FieldsCatalogVariantChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(FieldsCatalogVariantChoicesProvider.class)
		String text;

		/**
		 * The no-argument constructor lets the framework create an empty row, for example when the
		 * user presses Add.
		 */
		FieldsCatalogVariant() {
		}

		FieldsCatalogVariant(final String text) {
			this.text = text;
		}

	}

	/**
	 * When this is off, the field list below is hidden and no fields parameter is sent.
	 */
	@Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
	@ValueReference(FieldsCatalogVariantEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantEnabled = false;

	private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one element so that switching the option on already sends a valid field.
	 */
	@Widget(title = "Fields[catalog Variant]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(FieldsCatalogVariantPersistor.class)
	FieldsCatalogVariant[] fieldsCatalogVariant = {
			new FieldsCatalogVariant(FieldsCatalogVariantPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * @noreference
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_VALUES = {
			"created",
			"custom_metadata",
			"description",
			"external_id",
			"id",
			"image_full_url",
			"image_thumbnail_url",
			"images",
			"inventory_policy",
			"inventory_quantity",
			"price",
			"published",
			"sku",
			"title",
			"updated",
			"url",
	};

	/**
	 * The filter expression is sent as written; this class does not check it against the allowed
	 * fields and operators.
	 */
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>sku</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	/**
	 * Page cursor is hidden and left out of the request until this switch is on.
	 */
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	/**
	 * The widget limits entry to 1 through 100. While the switch is off, no page size is sent at
	 * all.
	 */
	@Widget(title = "Page[size]", description = """
			Default: 100. Min: 1. Max: 100.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = PageSizeMinValidation.class, maxValidation = PageSizeMaxValidation.class)
	int pageSize = 100;

	/**
	 * Lower bound for the page size widget.
	 */
	private static final class PageSizeMinValidation extends NumberInputWidgetValidation.MinValidation {

		@Override
		public double getMin() {
			return 1;
		}

	}

	/**
	 * Upper bound for the page size widget, which matches the per-request maximum.
	 */
	private static final class PageSizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

		@Override
		public double getMax() {
			return 100;
		}

	}

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to the first sort value, ascending by creation time. A leading minus, as in the
	 * second value, means descending.
	 */
	@Widget(title = "Sort", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	/**
	 * @noreference
	 */
	private static final String[] SORT_VALUES = {
			"created",
			"-created",
	};

	/**
	 * Sent as a header on every request. The widget rejects an empty value, and validate checks it
	 * again.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * The stored value is a mapper identifier. The migration handles settings saved in older
	 * formats.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
	@ChoicesProvider(GetCatalogVariantsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled only by the static block below. Because that block runs when the class loads, the
	 * list is ready before any field initializer calls MAPPERS.get(0).
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	private static final class GetCatalogVariantsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	static {
		// The Jolt shift turns each element of the top-level data array into one row with five
		// cells: type, id, attributes, relationships and links. Their order must match the order
		// of the columns added next. For example, a response whose data array holds two variants
		// gives two rows.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// This mapper returns the raw response as one row holding the body and the status.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id, so the choice list can grow
		// without changes here.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_catalog_variants"));
		// Sorted by priority in ascending order, so the default result format is whichever mapper
		// has the lowest priority value, which is not always the table mapper.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Only the two settings that are always sent are checked; the optional parameters are not
	 * validated here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if ((revision == null || revision.isEmpty())) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if ((resultFormat == null || resultFormat.isEmpty())) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Builds the request in a set order: method and path, then any optional query parameters
		// whose switch is on, then the revision header, body type, accepted response type and
		// mapper.
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-variants");
		// Each selected field becomes its own query parameter with the same name. For example, the
		// fields id and sku produce two fields[catalog-variant] parameters.
		if (fieldsCatalogVariantEnabled) {
			Arrays.stream(fieldsCatalogVariant)
					.forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", v.text)));
		}
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			// The page size is passed as an int; the 1 to 100 range comes only from the widget.
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}
		// The revision header is added whether or not any optional parameter is set.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Looks up the mapper whose identifier matches resultFormat in the same sorted list that
		// the dialog offers.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
