/*
 * Holds the settings of the catalog-item lookup node and turns them into one GET request. The ID,
 * revision and result format are plain text fields. Three optional repeated lists (item fields,
 * variant fields and include) each pair with an on/off flag that shows the list in the dialog.
 * Each list element wraps one string and is saved through its own persistor. validate() rejects
 * empty required values, and getRequestParams() assembles the path, query and header parameters
 * together with the response mapper chosen from MAPPERS, which the static block fills and sorts
 * once.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitem;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The flags named ...Enabled only decide whether the matching list is shown and sent; switching a
 * flag off does not clear the list.
 */
final class GetCatalogItemNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the include list as one string array under the key "include", one entry per element in
     * order, and rebuilds the elements from that array on load.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * The first allowed value; it seeds both the field default and the fallback used when the
         * settings key is absent.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, the default vararg yields a one-element array, so older
            // settings load as ["variants"] rather than as an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Order is kept, so the query parameters later come out in the same order in which the
            // user listed them.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, which is the only stored location of
            // the field.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One element of the include list, with a dropdown per row. The empty constructor leaves text
     * null; the other constructor is used by the persistor and by the field default.
     */
    static final class Include implements WidgetGroup {

        /**
         * Offers exactly the INCLUDE_VALUES entries, whatever the node input holds.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

        /**
         * Blank title and description, so each row shows only the dropdown.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * Same scheme as IncludePersistor, but under the key "fieldsCatalogVariant", with "created" as
     * the fallback element.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {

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
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One variant-field element; its choices are limited to FIELDS_CATALOG_VARIANT_VALUES.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(final String text) {
            this.text = text;
        }

    }

    /**
     * Same scheme, under the key "fieldsCatalogItem". This key differs from the query name
     * "fields[catalog-item]" used in getRequestParams, so renaming one does not change the other.
     */
    private static final class Fields_Catalog_ItemPersistor implements NodeParametersPersistor<Fields_Catalog_Item[]> {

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
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One item-field element; its text becomes one value of the fields[catalog-item] query
     * parameter.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;

        Fields_Catalog_Item() {
        }

        Fields_Catalog_Item(final String text) {
            this.text = text;
        }

    }

    /**
     * Required, because it fills the {id} path segment: the dialog blocks empty input and
     * validate() rejects null or empty values. If the value is absent from older settings, it
     * loads as the declared default, which is null here.
     */
    @Widget(title = "Id", description = """
        The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;

    /**
     * Only when this is true is fieldsCatalogItem shown and sent. FieldsCatalogItemEnabledRef
     * exposes this value to the Effect on that array.
     */
    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to a single "created" entry. Duplicates are not filtered out, so a value listed
     * twice is sent twice.
     */
    @Widget(title = "Fields[catalog Item]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[]{new Fields_Catalog_Item(Fields_Catalog_ItemPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The allowed item field names, in dropdown order; index 0 is the default for the list.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = {
            "created",
            "custom_metadata",
            "description",
            "external_id",
            "id",
            "image_full_url",
            "image_thumbnail_url",
            "images",
            "price",
            "published",
            "title",
            "updated",
            "url",
        };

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
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[]{new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The variant fields are the item list plus inventory_policy, inventory_quantity and sku.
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

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * "variants" is the only choice, so it is both the default and the only value that can be
     * requested.
     */
    private static final String[] INCLUDE_VALUES = {
            "variants",
        };

    /**
     * Sent as the revision header on every request. It must not be empty, and the field starts
     * with a fixed revision string.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper in MAPPERS. The default is whichever mapper sorts first
     * by priority, which need not be the structured-table mapper if a registered extension mapper
     * ranks ahead of it.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetCatalogItemNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the dropdown from the same MAPPERS list that getRequestParams picks from, so the
     * offered choices and the lookup share one list.
     */
    private static final class GetCatalogItemNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled once in the static block below and shared by all instances. It must be complete and
     * sorted before resultFormat reads MAPPERS.get(0); this holds because static initialization
     * finishes before any instance field initializer runs.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift copies data.type, id, attributes, relationships and links into cells 0 to
        // 4 of one row, matching the five body columns in order. For example, a body
        // {"data":{"type":"X","id":"$custom:::$default:::42",...}} gives one row with Type X and
        // Id $custom:::$default:::42, and the last three values go into JSON cells. Changing the
        // column order without also changing the spec would put values in the wrong columns.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build()
        );
        // The raw alternative, which keeps the response body unparsed.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered elsewhere for this operation ID; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_catalog_item"));
        // Sorted ascending by priority, which decides the default in resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the three text values are checked. The arrays are not checked, so an enabled list
        // may be empty and then adds no query parameters.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds the request in a fixed order: the path ID, the optional query lists, the revision
     * header, no body and the JSON:API media type as the expected response, and last the result
     * format with the mapper list.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-items/{id}");
        // Fills the {id} placeholder given in the path above.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
        // Each element becomes its own query parameter with the same name: for ["price","title"],
        // two fields[catalog-item] entries are added in list order. When the flag is false, the
        // list is skipped whatever it holds.
        if (fieldsCatalogItemEnabled) {
            Arrays.stream(fieldsCatalogItem).forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[catalog-item]", value.text)));
        }
        if (fieldsCatalogVariantEnabled) {
            Arrays.stream(fieldsCatalogVariant).forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[catalog-variant]", value.text)));
        }
        // Same per-element rule; with the default list this adds include=variants once.
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "include", value.text)));
        }
        // Added after the query parameters, whatever the toggles are set to.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        // No request body is sent for this GET.
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the full sorted mapper list together with the chosen identifier; the builder
        // makes the actual selection.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
