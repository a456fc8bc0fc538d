/*
 * Holds the dialog settings for listing one catalog item's variants and turns them into a single
 * HTTP request description. Each optional query value is paired with a Set toggle that both shows
 * its input in the dialog and decides whether getRequestParams sends it. validate checks only the
 * required text values. getRequestParams then builds a GET with path, query and header params, and
 * picks from MAPPERS the response mapper whose identifier equals resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getvariantsforcatalogitem;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

// spotless:off
@SuppressWarnings("restriction")
final class GetVariantsForCatalogItemNodeParameters implements HttpRequestNodeParameters {

	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput ctx) {
			// Returns the fixed SORT_VALUES list, ascending and descending on created, as the Sort
			// dropdown choices.
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Stores the array of wrappers as a plain string array under one key, so the saved setting is
	 * a list of field names rather than nested groups.
	 */
	private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogVariant";

		@Override
		public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key falls back to a one-element array holding the first listed field name,
			// so older settings load as ["created"], the same as the field's declared default.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Catalog_Variant::new)
					.toArray(Fields_Catalog_Variant[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
			// Only each wrapper's text is written, one string per array row and in the same order.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one key this persistor writes, so the framework can map this field to
			// its settings path.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one field name so the array widget can show each entry as its own dropdown row. The
	 * empty title and description leave the rows unlabeled.
	 */
	static final class Fields_Catalog_Variant implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput ctx) {
				return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
			}
		}

		/**
		 * Leaves text null until a choice is set on the row.
		 */
		Fields_Catalog_Variant() {
		}

		Fields_Catalog_Variant(final String text) {
			this.text = text;
		}
	}

	/**
	 * Required: validate rejects null or empty, and the text widget also flags an empty value in
	 * the dialog.
	 */
	@Widget(title = "Id", description = """
			The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. \
			Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * The ValueReference exposes this toggle to the SHOW effect on fieldsCatalogVariant and is
	 * read again in getRequestParams.
	 */
	@Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
	@ValueReference(FieldsCatalogVariantEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantEnabled = false;

	private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
	}

	/**
	 * Visible only while its toggle is on. It starts with one row holding the persistor's default
	 * name, so a fresh node and an old one without this key agree.
	 */
	@Widget(title = "Fields[catalog Variant]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_VariantPersistor.class)
	Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] {
			new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE) };
	/**
	 * Static, so it is set before any instance field initializer runs even though it is declared
	 * later. Index 0 is the default element.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] { "created", "custom_metadata", "description", "external_id",
			"id", "image_full_url", "image_thumbnail_url", "images", "inventory_policy", "inventory_quantity", "price", "published", "sku",
			"title", "updated", "url" };

	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Sent unchanged as the filter query value when filterEnabled is set. The dialog does not
	 * check its syntax.
	 */
	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering\
			<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>sku</tt>: \
			<tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * Sent unchanged as the page[cursor] query value when its toggle is on.
	 */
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
	 * Kept between 1 and 100 by the two validation classes below. The default of 100 equals the
	 * upper bound.
	 */
	@Widget(title = "Page[size]", description = """
			Default: 100. Min: 1. Max: 100.
			""")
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

	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {
	}

	@Widget(title = "Sort", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];
	/**
	 * Static, so it is ready before the sort default reads index 0, which is "created".
	 */
	private static final String[] SORT_VALUES = new String[] { "created", "-created" };

	/**
	 * Required and always sent as a header. Settings saved without this key load the default shown
	 * here.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores the identifier of one MAPPERS entry, not the mapper itself. The default is whichever
	 * mapper sorts first by priority, not necessarily the table mapper.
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
	@ChoicesProvider(GetVariantsForCatalogItemNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	/**
	 * Filled once by the static block below and then shared by the dropdown provider, the
	 * resultFormat default and getRequestParams.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift sends each element of the data array to its own row, with #2 taking that
		// element's index. For example, data[1].id lands in rows[1][1], the Id column. Positions 0
		// to 4 must match the order of the addBodyColumn calls.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("""
						[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers that extensions register for this operation id. This may add nothing.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_variants_for_catalog_item"));
		// Sorts by priority so the dropdown order and the default follow it. List.sort is stable,
		// so ties keep the order in which they were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetVariantsForCatalogItemNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Hands the same static list to the Result Format dropdown, so choices and lookup stay
			// in step.
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only these three values are checked. Enabled optional values pass through unchecked.
		if (id == null || id.isEmpty())
			throw new InvalidSettingsException("Value for “Id” is required.");
		if (revision == null || revision.isEmpty())
			throw new InvalidSettingsException("Value for “Revision” is required.");
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	// spotless:on
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-items/{id}/variants");
		// The param is named to match the {id} placeholder in the path and is always added.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		if (fieldsCatalogVariantEnabled) {
			// Adds one query param per row, all under the same name. For example, rows created and
			// sku give two fields[catalog-variant] params with those values.
			Arrays.stream(fieldsCatalogVariant)
					.forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", v.text)));
		}
		// A disabled toggle drops its value entirely, even if one was entered in the dialog.
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			// pageSize goes in as an int, already limited to 1 to 100 by the dialog validations.
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}
		// The revision header is sent on every request, whatever the toggles say.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Chooses the mapper from the sorted MAPPERS list whose identifier equals the stored
		// resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
