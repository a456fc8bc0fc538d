/*
 * Holds the dialog settings of the catalog-items GET node and turns them into a request
 * description. Each optional query parameter is a pair: a boolean whose BooleanReference drives a
 * SHOW effect on the value widget, and the value itself. getRequestParams adds a value only when
 * its boolean is set. The array-valued settings are saved through small persistors as plain string
 * arrays, and each element becomes its own query parameter. The response mappers are built once in
 * a static initializer and sorted by priority, and the chosen result format picks one of them by
 * identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitems;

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

final class GetCatalogItemsNodeParameters implements HttpRequestNodeParameters {
    /**
     * The fields of a catalog-item object that Klaviyo should return for the requested
     * object(s). Defaults: created, custom_metadata, description, external_id, id,
     * image_full_url, image_thumbnail_url, images, price, published, title, updated, url
     *
     */
    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    /**
     * Marker type that links the boolean above to the SHOW effect on the catalog-item fields
     * array, so the array is visible only while the box is ticked.
     */
    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {}

    /**
     * The fields of a catalog-item object that Klaviyo should return for the requested
     * object(s). Defaults: created, custom_metadata, description, external_id, id,
     * image_full_url, image_thumbnail_url, images, price, published, title, updated, url
     *
     */
    @Widget(title = "Fields[catalog Item]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[] { new Fields_Catalog_Item(Fields_Catalog_ItemPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed choices for one catalog-item field; element 0, "created", is also the value of a
     * newly defaulted array element.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = {"created", "custom_metadata", "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images", "price", "published", "title", "updated", "url"};

    /**
     * Wraps one string so the array widget can show a single dropdown per row; its text becomes
     * one fields[catalog-item] query value.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the constructor taking a string is the one used by the persistor and
         * the field initializer.
         */
        Fields_Catalog_Item() { }

        /**
         * Offers the full FIELDS_CATALOG_ITEM_VALUES list to every row, so the same field can be
         * chosen in more than one row.
         */
        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }
        }

        Fields_Catalog_Item(String text) {
            this.text = text;
        }
    }

    /**
     * Saves the wrapper array as a flat string array under one key instead of a nested group per
     * element.
     */
    private static final class Fields_Catalog_ItemPersistor implements NodeParametersPersistor<Fields_Catalog_Item[]> {
        /**
         * Read from the outer class's static array, so that array must stay non-empty or class
         * initialisation fails.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_VALUES[0];

        /**
         * Changing this key would make settings saved earlier fall back to the default on load.
         */
        static final String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields a one-element array holding "created"; a saved array such as
            // ["id","price"] comes back as two wrappers in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Fields_Catalog_Item::new).toArray(Fields_Catalog_Item[]::new);
        }

        @Override
        public void save(Fields_Catalog_Item[] obj, NodeSettingsWO settings) {
            // Copies each element's text in order; the reverse of load, so a save followed by a
            // load returns the same strings.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings path this persistor writes, matching the key used in load
         * and save.
         */
        public String[][] getConfigPaths() {
            return new String[][] { new String[] {CONFIG_KEY} };
        }
    }

    /**
     * The fields of a catalog-variant object that Klaviyo should return for the requested
     * object(s). Defaults: created, custom_metadata, description, external_id, id,
     * image_full_url, image_thumbnail_url, images, inventory_policy, inventory_quantity,
     * price, published, sku, title, updated, url
     *
     */
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    /**
     * Links the catalog-variant boolean to the SHOW effect on its array, as the catalog-item
     * reference does for its own.
     */
    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {}

    /**
     * The fields of a catalog-variant object that Klaviyo should return for the requested
     * object(s). Defaults: created, custom_metadata, description, external_id, id,
     * image_full_url, image_thumbnail_url, images, inventory_policy, inventory_quantity,
     * price, published, sku, title, updated, url
     *
     */
    @Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] { new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed choices for one catalog-variant field; element 0, "created", is the default element
     * value.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = {"created", "custom_metadata", "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images", "inventory_policy", "inventory_quantity", "price", "published", "sku", "title", "updated", "url"};

    /**
     * One dropdown row of the variant fields array; its text becomes one fields[catalog-variant]
     * query value.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the string constructor below sets it.
         */
        Fields_Catalog_Variant() { }

        /**
         * Gives every row the full variant field list.
         */
        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant(String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array storage as the catalog-item persistor, under its own key.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Absent key gives a single "created" element; otherwise one wrapper per stored
            // string.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Fields_Catalog_Variant::new).toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant[] obj, NodeSettingsWO settings) {
            // Writes each row's text in row order.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Single settings path for the variant fields.
         */
        public String[][] getConfigPaths() {
            return new String[][] { new String[] {CONFIG_KEY} };
        }
    }

    /**
     * Filter results based on certain fields and operations. For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering
     * Allowed field(s)/operator(s):
     * <tt>ids</tt>: <tt>any</tt>
     * <tt>category.id</tt>: <tt>equals</tt>
     * <tt>title</tt>: <tt>contains</tt>
     * <tt>published</tt>: <tt>equals</tt>
     *
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Shows the free-text filter only while its boolean is set.
     */
    private static final class FilterEnabledRef implements BooleanReference {}

    /**
     * Filter results based on certain fields and operations. For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering
     * Allowed field(s)/operator(s):
     * <tt>ids</tt>: <tt>any</tt>
     * <tt>category.id</tt>: <tt>equals</tt>
     * <tt>title</tt>: <tt>contains</tt>
     * <tt>published</tt>: <tt>equals</tt>
     *
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>category.id</tt>: <tt>equals</tt><br/><tt>title</tt>: <tt>contains</tt><br/><tt>published</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Related resources can be included in your request using the <tt>include</tt> query
     * parameter. For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
     *
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Shows the include array only while its boolean is set.
     */
    private static final class IncludeEnabledRef implements BooleanReference {}

    /**
     * Related resources can be included in your request using the <tt>include</tt> query
     * parameter. For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
     *
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * "variants" is the only choice, so it is both the default and the sole value any row can
     * hold.
     */
    private static final String[] INCLUDE_VALUES = {"variants"};

    /**
     * One row of the include array; its text becomes one include query value.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the string constructor is used elsewhere.
         */
        Include() { }

        /**
         * Every row offers the same one-entry list.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Stores the include rows as a string array, with one "variants" entry when the key is
     * missing.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Maps each stored string to a row, keeping order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Writes each row's text in row order.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Single settings path for include.
         */
        public String[][] getConfigPaths() {
            return new String[][] { new String[] {CONFIG_KEY} };
        }
    }

    /**
     * For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
     *
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Shows the cursor text box only while its boolean is set.
     */
    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
     *
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Default: 100 Min: 1 Max: 100
     *
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * Shows the page-size number box only while its boolean is set.
     */
    private static final class PageSizeEnabledRef implements BooleanReference {}

    /**
     * Default: 100 Min: 1 Max: 100
     *
     */
    @Widget(title = "Page[size]", description = "Default: 100. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 100;

    /**
     * Lower dialog bound of 1 for page size.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper dialog bound of 100, the same as the field's initial value, so the default sits at the
     * top of the range.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        public double getMax() {
            return 100;
        }
    }

    /**
     * For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
     *
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /**
     * Shows the sort dropdown only while its boolean is set.
     */
    private static final class SortEnabledRef implements BooleanReference {}

    /**
     * For more information please visit
     * https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
     *
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Supplies the two sort options to the dropdown.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * "created" sorts ascending and "-created" descending, following the JSON:API leading-minus
     * convention; element 0 is the initial sort value.
     */
    private static final String[] SORT_VALUES = {"created", "-created"};

    /**
     * Always sent as the revision header, whatever the booleans say; the dialog rejects an empty
     * value and validate repeats the check for saved settings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * <p>Specify how the response should be mapped to the table output. The following formats are
     * available:</p>
     * <p><b>Structured Table:</b> Returns a parsed table with data split into rows
     * and columns.</p>
     * <ul>
     * 	<li><b>Type:</b> </li>
     * 	<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
     * 	<li><b>Attributes:</b> </li>
     * 	<li><b>Relationships:</b> </li>
     * 	<li><b>Links:</b> </li>
     * </ul>
     * <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
     * <ul>
     * 	<li><b>body:</b> Response body</li>
     * 	<li><b>status:</b> HTTP status code</li>
     * </ul>
     *
     */ 
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Relationships:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCatalogItemsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Lets the Result Format dropdown list exactly the mappers in MAPPERS, in their sorted order.
     */
    private static final class GetCatalogItemsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override public List<ResponseMapper> getResponseMappers() { return MAPPERS; }
    }

    /**
     * Filled only by the static block below; resultFormat's initial value reads element 0, which
     * is safe because static initialisation finishes before any instance is built.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec sends each element of the response's data array to one row, and #2
        // takes that element's index. For example, data[3].id lands at rows[3][1], and type, id,
        // attributes, relationships and links fill cells 0 to 4. The five body columns are added
        // in that same order, so the cell index and the column position must stay aligned.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Second choice: the raw response, built with the body included.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody().build());
        // Adds any extra mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_catalog_items"));
        // Orders by priority ascending; List.sort is stable, so mappers of equal priority keep
        // their insertion order, table mapper first.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only checks that the two always-required values are present; optional values are not checked
     * here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Covers null as well as empty, since a saved setting can hold null even though the dialog
        // blocks an empty entry.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // A null or empty format would leave no mapper to pick in getRequestParams.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request description from the current settings; disabled optional values are left
     * out even when they hold data.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-items");
        // One query parameter per row with the same name, e.g. rows "created" and "price" give
        // fields[catalog-item]=created and fields[catalog-item]=price.
        if (fieldsCatalogItemEnabled) {
            Arrays.stream(fieldsCatalogItem).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item]", value.text)));
        }
        if (fieldsCatalogVariantEnabled) {
            Arrays.stream(fieldsCatalogVariant).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", value.text)));
        }
        // The filter string goes out unchanged, so its syntax must already match the API's filter
        // grammar.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (includeEnabled) {
            // One include parameter per row, each necessarily "variants".
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        if (pageCursorEnabled) {
            // The cursor is passed through as typed.
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Sent as an int; the dialog keeps it between 1 and 100.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Added unconditionally, unlike the query parameters above.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // GET carries no body; the JSON:API media type names the expected response content.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Selects the mapper whose identifier equals resultFormat from the same list the dropdown
        // shows.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
