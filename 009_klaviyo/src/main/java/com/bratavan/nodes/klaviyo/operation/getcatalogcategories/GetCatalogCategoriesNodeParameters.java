/*
 * Defines the dialog settings for a GET request to the catalog-categories endpoint and turns them
 * into a request description. Each optional query setting pairs a boolean toggle with a value
 * widget, and the toggle's reference shows or hides that widget. Only values whose toggle is on
 * reach getRequestParams. The sparse-fieldset list is stored through its own persistor as a plain
 * string array. The static MAPPERS list is filled and sorted once, and its first entry both
 * supplies the default for resultFormat and, together with the others, is searched by resultFormat
 * when the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategories;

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
 * This is the node parameter class of the <b>Get Catalog Categories</b> node.
 */
final class GetCatalogCategoriesNodeParameters implements HttpRequestNodeParameters {

	// PARAMETERS ==========================================================================================================================

	@Widget(title = "Set Fields[catalog Category]",
			description = 
				"Enable to set the optional field <b>Fields[catalog Category]</b>")
	@ValueReference(FieldsCatalogCategoryEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryEnabled = false;

	/**
	 * Marker type that lets the fieldset widget's Effect read this toggle's current value and show
	 * the list only while it is true.
	 */
	private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference { }

	/**
	 * The default holds a single element preset to the first allowed value, so switching the
	 * toggle on already sends one field name.
	 */
	@Widget(title = "Fields[catalog Category]",
			description = 
				"For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_CategoryPersistor.class)
	Fields_Catalog_Category[] fieldsCatalogCategory = new Fields_Catalog_Category[] {new Fields_Catalog_Category(Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Wraps one list entry so the array widget can render it as a single dropdown row.
	 */
	final static class Fields_Catalog_Category implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
		String text;

		/**
		 * Offers the same fixed list for every row; the context argument is not consulted.
		 */
		private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
			}

		}

		/**
		 * Leaves text null until a value is chosen.
		 */
		Fields_Catalog_Category() {
		}

		Fields_Catalog_Category(final String text) {
			this.text = text;
		}

	}

	/**
	 * Allowed field names; index 0 doubles as the persistor's default element, so reordering this
	 * array changes that default.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[] {"external_id", "id", "name", "updated"};

	/**
	 * Saves the array as one flat string array under a single key instead of one nested entry per
	 * element.
	 */
	private static final class Fields_Catalog_CategoryPersistor implements NodeParametersPersistor<Fields_Catalog_Category[]> {

		/**
		 * Evaluated when the nested class is initialized, after the outer static array exists, so
		 * it resolves to the first allowed name.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogCategory";

		@Override
		public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, the varargs default yields a one-element array, so an old
			// settings file loads as the same single preset entry as a new node.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Catalog_Category::new)
					.toArray(Fields_Catalog_Category[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
			// Each element's text is copied in order; an element whose text was never set is
			// written as null.
			final String[] stringArray = Arrays.stream(obj).map(value -> value.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one key this persistor writes, matching CONFIG_KEY used in load and
			// save.
			return new String[][] {{CONFIG_KEY}};
		}

	}

	@Widget(title = "Set Filter",
			description = 
				"Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference { }

	/**
	 * The filter text is passed to the query unchanged; no syntax check is done here.
	 */
	@Widget(title = "Filter",
			description = 
				"For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt>\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Page[cursor]",
			description = 
				"Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference { }

	@Widget(title = "Page[cursor]",
			description = 
				"For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Set Page[size]",
			description = 
				"Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference { }

	/**
	 * Bounded to 1..100 by the two validation classes below; validate() does not recheck this
	 * range.
	 */
	@Widget(title = "Page[size]",
			description = 
				"Default: 100. Min: 1. Max: 100.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 100;

	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1;
		}
	}

	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	@Widget(title = "Set Sort",
			description = 
				"Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference { }

	@Widget(title = "Sort",
			description = 
				"For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

	/**
	 * Index 0 is the ascending choice and is the field's default; the minus-prefixed entry is its
	 * descending counterpart.
	 */
	private static final String[] SORT_VALUES = new String[] {"created", "-created"};

	private static final class SortChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Sent as a request header on every call, whether or not any toggle is on.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Result Format",
			description = 
				"<p>Specify how the response should be mapped to the table output. The following "
				+ "formats are available:</p>\n"
				+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
				+ "and columns.</p>\n"
				+ "<ul>\n"
				+ "	<li><b>Type:</b> </li>\n"
				+ "	<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: "
				+ "<tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported "
				+ "integration type is <tt>$custom</tt>, and the only supported catalog is "
				+ "<tt>$default</tt>.</li>\n"
				+ "	<li><b>Attributes:</b> </li>\n"
				+ "	<li><b>Relationships:</b> </li>\n"
				+ "	<li><b>Links:</b> </li>\n"
				+ "</ul>\n"
				+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following "
				+ "columns:</p>\n"
				+ "<ul>\n"
				+ "	<li><b>body:</b> Response body</li>\n"
				+ "	<li><b>status:</b> HTTP status code</li>\n"
				+ "</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCatalogCategoriesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Feeds the dialog the same MAPPERS list that getRequestParams later searches, so every choice
	 * offered can be resolved.
	 */
	private static final class GetCatalogCategoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	// VALIDATION ==========================================================================================================================

	@Override
	public void validate() throws InvalidSettingsException {
		// Only these two settings are required; each optional value is checked only by its widget.
		if(revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// REQUEST =============================================================================================================================

	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		// Parameters are added in a fixed order: fieldset, filter, cursor, size, sort, then the
		// header.
		HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-categories");
		// Adds one query parameter per list entry under the same name, so two selected fields, say
		// name and id, produce two separate fields[catalog-category] parameters.
		if (fieldsCatalogCategoryEnabled) {
			Arrays.stream(fieldsCatalogCategory).forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "fields[catalog-category]", value.text)));
		}
		if (filterEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new HttpRequestNodeParameters.Param(
					HttpRequestNodeParameters.ParamType.QUERY, "sort", sort));
		}
		// Added unconditionally, unlike the query parameters above.
		builder.addParam(new HttpRequestNodeParameters.Param(
				HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
		// Declares the expected content type of the reply, which is JSON:API rather than plain
		// JSON.
		builder.setResponseType("application/vnd.api+json");
		// Resolves the stored identifier against the same list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	// RESULT FORMAT =======================================================================================================================

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift walks each element of data and writes its five members to row #2, the
		// element's index, at columns 0 to 4, matching the five body columns in the order they are
		// added. For example, data[1].id lands at rows[1][1], the Id cell of the second row.
		MAPPERS.add(
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":"
					+ "\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\","
					+ "\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
					.createSpec())
				.build()
		);
		// The raw option keeps the whole body in a single row instead of splitting it.
		MAPPERS.add(
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
		);
		// Appends any extra mappers returned for this operation id after the two built-in ones.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_catalog_categories"));
		// Sorts ascending by priority; List.sort is stable, so equal priorities keep insertion
		// order. The entry at index 0 after sorting becomes the resultFormat default, because
		// instance fields are initialized only after this static block has run.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
}
