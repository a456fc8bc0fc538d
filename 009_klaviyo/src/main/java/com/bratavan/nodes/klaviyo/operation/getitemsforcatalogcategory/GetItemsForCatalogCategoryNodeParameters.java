/*
 * Holds the dialog settings of the catalog-category items request and turns them into the HTTP
 * request description that the shared request model receives. Each optional query parameter pairs
 * a boolean toggle, exposed through a BooleanReference, with a value field the dialog shows only
 * while the toggle is on, and getRequestParams adds that parameter only when its toggle is true.
 * Multi-valued fields are arrays of one-string WidgetGroup wrappers, which custom persistors save
 * as flat string arrays under one key each. The result format names one of the response mappers
 * collected in MAPPERS, and validate checks the three required values.
 */
package com.bratavan.nodes.klaviyo.operation.getitemsforcatalogcategory;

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

final class GetItemsForCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Returns a fixed-size list view backed by SORT_VALUES, so the dropdown offers exactly that
     * array in its order.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Stores the Include array under one settings key as plain strings instead of nested groups,
     * mapping each wrapper to its text on save and wrapping each string back on load.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * The first allowed include value; it serves both as the load fallback and as the field's
         * initial single element.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        /**
         * When the key is absent, getStringArray returns the varargs default, so loading yields
         * one element holding DEFAULT_ELEMENT_VALUE, here variants; a saved empty array loads back
         * as an empty array.
         */
        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        /**
         * Writes each element's text in array order, so a save and load round trip keeps both
         * order and duplicates.
         */
        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor writes, tying that settings entry to the field.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one include value so the array widget can render each element as its own dropdown; the
     * empty title and description leave each row unlabeled.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as IncludePersistor for the catalog-variant fieldset: one key, strings in array
     * order, and a one-element fallback of FIELDS_CATALOG_VARIANT_VALUES[0], created, when the key
     * is missing.
     */
    private static final class Fields_Catalog_VariantPersistor
            implements
                NodeParametersPersistor<Fields_Catalog_Variant[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Catalog_Variant::new) //
                    .toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One catalog-variant field name chosen from FIELDS_CATALOG_VARIANT_VALUES; the no-argument
     * constructor leaves text null.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(String text) {
            this.text = text;
        }
    }

    /**
     * Persists the catalog-item fieldset array the same way under fieldsCatalogItem, falling back
     * to one element holding created when the key is absent.
     */
    private static final class Fields_Catalog_ItemPersistor
            implements
                NodeParametersPersistor<Fields_Catalog_Item[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Catalog_Item::new) //
                    .toArray(Fields_Catalog_Item[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One catalog-item field name chosen from FIELDS_CATALOG_ITEM_VALUES; the one-argument
     * constructor is what the persistor uses when loading.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }
        }

        Fields_Catalog_Item() {
        }

        Fields_Catalog_Item(String text) {
            this.text = text;
        }
    }

    /**
     * Required path value: it starts null, the text widget rejects an empty entry, and validate
     * throws until it is set; loadDefaultIfAbsent lets settings lacking this key load with the
     * field default instead of failing.
     */
    @Widget(title = "Id", description = """
            The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Toggle for the catalog-item fieldset; its BooleanReference drives the SHOW effect on the
     * array below, and getRequestParams sends the array only while this is true.
     */
    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element, created; values kept here while the toggle is off are still saved
     * but not sent.
     */
    @Widget(title = "Fields[catalog Item]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[]{
            new Fields_Catalog_Item(Fields_Catalog_ItemPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Static, so it is filled when the outer class initializes, before any instance initializer
     * reads index 0 through the persistor's DEFAULT_ELEMENT_VALUE; the dropdowns list the names in
     * this order.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = new String[]{"created", "custom_metadata",
            "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images", "price",
            "published", "title", "updated", "url",};

    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Variant]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[]{
            new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Catalog-variant field names; unlike the item list, this one also offers the inventory and
     * sku entries.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[]{"created", "custom_metadata",
            "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images",
            "inventory_policy", "inventory_quantity", "price", "published", "sku", "title", "updated", "url",};

    /**
     * Toggle for the filter string; while false the filter text is kept but not sent.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free-text filter expression passed unchanged as the filter query value while its toggle is
     * on; this class applies no syntax check to it.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>category.id</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Relationship names to include; each element becomes its own include query parameter.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Only one include value is offered, so the default element and the single dropdown option are
     * the same string.
     */
    private static final String[] INCLUDE_VALUES = new String[]{"variants"};

    /**
     * Toggle for the pagination cursor; the cursor text is sent only while this is true.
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

    /**
     * Toggle for page size; while false no page[size] parameter is added and the stored value is
     * not sent.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Bounded by the two validation classes below; the default of 100 equals the upper bound.
     */
    @Widget(title = "Page[size]", description = """
            Default: 100. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 100;

    /**
     * Supplies the lower bound 1 to the number widget, so a size of 0 or below is flagged in the
     * dialog.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Supplies the upper bound 100, so for example 150 is flagged in the dialog.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * Toggle for sorting; when off, the sort choice is kept but no sort parameter is added.
     */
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
     * Two spellings for the created field, the second with a leading minus; index 0 seeds the sort
     * default.
     */
    private static final String[] SORT_VALUES = new String[]{"created", "-created"};

    /**
     * Added as a header on every request regardless of the toggles; both the widget and validate
     * reject an empty value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier rather than a label; its default is the identifier of whichever
     * mapper sorts first in MAPPERS, and getRequestParams resolves the mapper from this string.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
    @ChoicesProvider(GetItemsForCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Response mappers offered as result formats, filled once by the static block below. In the
     * structured mapper's Jolt shift spec, * walks the elements of data and [#2] puts each
     * element's index into the row position, so data[1].id lands in rows[1][1]; the five slots per
     * row line up with the five body columns added in the same order, so changing one side alone
     * misplaces values. Mappers returned for this operation id are appended, then the whole list
     * is sorted by ascending priority.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Structured table
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping( //
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());

        // Raw Response
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Binding to extensions matching the operationId
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_items_for_catalog_category"));

        // Sorted by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the result-format choices from the same MAPPERS list that getRequestParams picks from,
     * so the offered choices and the lookup share one list.
     */
    private static final class GetItemsForCatalogCategoryNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the three required values and leaves the optional fields unchecked whether or
     * not their toggles are on; an empty string counts as missing, so an id of "" fails just like
     * null.
     */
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

    /**
     * Builds the GET request description: the path template keeps {id} as a placeholder and the id
     * is passed as a PATH parameter, and each optional query parameter is added only when its
     * toggle is true.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-categories/{id}/items");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each array element becomes a separate parameter under the same name, so selecting title
        // and price adds two fields[catalog-item] entries.
        if (fieldsCatalogItemEnabled) {
            Arrays.stream(fieldsCatalogItem).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item]", value.text)));
        }
        if (fieldsCatalogVariantEnabled) {
            Arrays.stream(fieldsCatalogVariant).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (includeEnabled) {
            Arrays.stream(include)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // pageSize is passed as an int, while every other parameter value here is a string.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // The revision goes out as a header rather than a query parameter and is added whatever
        // the toggles are.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET carries no request body, hence NONE, and the response is declared as the JSON:API
        // media type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the full mapper list together with the chosen identifier, so the Result Format
        // choice is resolved against the same list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
