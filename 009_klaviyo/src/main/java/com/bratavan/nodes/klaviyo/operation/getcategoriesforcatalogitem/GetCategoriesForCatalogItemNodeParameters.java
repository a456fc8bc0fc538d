/*
 * Holds the dialog settings of the catalog-item categories node and turns them into an HTTP
 * request description. Each optional query parameter is paired with a boolean toggle that does two
 * jobs: through @ValueReference and @Effect it shows or hides the input in the dialog, and in
 * getRequestParams it decides whether the parameter is sent at all. validate rejects empty
 * required values before a request is built. The list of response mappers is filled and sorted
 * once in a static initializer; resultFormat stores one mapper's identifier, and getRequestParams
 * uses it to choose the mapper for the output table.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoriesforcatalogitem;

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

final class GetCategoriesForCatalogItemNodeParameters implements HttpRequestNodeParameters {

    @Widget( //
        title = "Id", //
        description = """
            The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. \
            Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    String id = null;

    @Widget(title = "Set Fields[catalog Category]", description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true) //
    boolean fieldsCatalogCategoryEnabled = false;

    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
    };

    /**
     * Defaults to a single element holding the first allowed value, "external_id".
     * getRequestParams adds one query parameter per element, so the array order is kept in the
     * request.
     */
    @Widget( //
        title = "Fields[catalog Category]", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW) //
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add") //
    @Persistor(Fields_Catalog_CategoryPersistor.class) //
    Fields_Catalog_Category[] fieldsCatalogCategory = { new Fields_Catalog_Category(Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Shared by the choices provider, the element default in the persistor and the field
     * initializer; index 0 is the default element value.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = { "external_id", "id", "name", "updated" };

    /**
     * Wraps each array entry as a widget group so the array widget can render it as a single
     * dropdown on one line.
     */
    static final class Fields_Catalog_Category implements WidgetGroup {

        /**
         * The title and description are blank because the element sits inline in the array row.
         */
        @Widget( //
            title = "", //
            description = "" //
        ) //
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class) //
        String text;

        private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
            }

        }

        /**
         * Leaves text null until a value is set.
         */
        Fields_Catalog_Category() {
        }

        Fields_Catalog_Category(final String text) {
            this.text = text;
        }

    }

    /**
     * Stores the array as one flat string array under a single key, not as nested per-element
     * settings.
     */
    private static final class Fields_Catalog_CategoryPersistor
        implements NodeParametersPersistor<Fields_Catalog_Category[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, this falls back to a one-element array, so settings without
            // it load as ["external_id"] rather than as an empty array.
            return Arrays.stream(
                settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Catalog_Category::new).toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
            // Each element is reduced to its text and the array order is kept, so load rebuilds
            // the same sequence.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, matching what save and load use.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true) //
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    };

    /**
     * Sent as written; nothing here or in validate checks the filter syntax.
     */
    @Widget( //
        title = "Filter", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed \
            field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt>
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW) //
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true) //
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    };

    /**
     * Sent only when the toggle is on; validate does not check it.
     */
    @Widget( //
        title = "Page[cursor]", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW) //
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true) //
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    };

    /**
     * Kept as an int, so it is sent as a number, not as text.
     */
    @Widget( //
        title = "Page[size]", //
        description = """
            Default: 100. Min: 1. Max: 100.
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW) //
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class) //
    int pageSize = 100;

    /**
     * Lower bound of 1, checked by the dialog widget; validate does not check this range again.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            return 1;
        }

    };

    /**
     * Upper bound of 100, matching the default, so the default page size is the largest one
     * allowed.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 100;
        }

    };

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true) //
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    };

    /**
     * The default is "created", which sorts ascending; the alternative "-created" sorts the same
     * field descending.
     */
    @Widget( //
        title = "Sort", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW) //
    @ChoicesProvider(SortChoicesProvider.class) //
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }

    }

    /**
     * This array is used in the instance field initializer above, which runs only after class
     * initialization, so SORT_VALUES is already set by then.
     */
    private static final String[] SORT_VALUES = { "created", "-created" };

    /**
     * Sent on every request as the "revision" header; validate rejects an empty value.
     */
    @Widget( //
        title = "Revision", //
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """ ///
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, not a mapper. The default is the first entry of MAPPERS after the
     * priority sort. ResponseMapperMigration handles settings saved in older forms.
     */
    @Widget( //
        title = "Result Format", //
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """ ///
    ) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    @ChoicesProvider(GetCategoriesForCatalogItemNodeParametersResponseMapperChoicesProvider.class) //
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetCategoriesForCatalogItemNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled by the static block below; the resultFormat initializer reads it only when an
     * instance is created, after the block has run.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift operation sends each element of the response's data array to its own row: #2
        // is that element's index, so for two data entries the type, id, attributes, relationships
        // and links of the first go to rows[0][0] through rows[0][4], and those of the second to
        // rows[1]. The column specs are added in the same order as those indices.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Raw mapper that keeps the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Appends any extra mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_categories_for_catalog_item"));
        // Sorted ascending by priority; List.sort is stable, so mappers with equal priority keep
        // their insertion order. The first entry becomes the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are treated alike, and the checks run in field order, so only the first
        // missing value is reported.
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
        // The toggles are checked in a fixed order, so the query parameters are always added in
        // the same sequence.
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-items/{id}/categories");
        // Supplies the value for the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsCatalogCategoryEnabled) {
            // Adds one parameter per element under the same name; for elements "id" and "name",
            // two fields[catalog-category] entries are added.
            Arrays.stream(fieldsCatalogCategory)
                .forEach(value -> builder.addParam(
                    new Param(ParamType.QUERY, "fields[catalog-category]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Added whether or not any optional parameter is enabled.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses the output mapping from MAPPERS using the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
