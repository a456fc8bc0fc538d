/*
 * Holds the node's editable settings and turns them into a description of an HTTP request. Each
 * optional query parameter is paired with a boolean toggle, and that toggle does two jobs: through
 * a BooleanReference and an Effect it shows or hides the input widget, and in getRequestParams it
 * decides whether the parameter is sent at all. The fields list is saved as a flat string array by
 * its own persistor. One static list of response mappers, sorted by priority, supplies both the
 * Result Format choices and the mapper chosen when the request is built. validate only enforces
 * that a revision and a result format are present.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjobs;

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

/**
 * Node parameters for Get Bulk Update Categories Jobs
 */
@SuppressWarnings("restriction")
final class GetBulkUpdateCategoriesJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to false, so the fields parameter is left out. loadDefaultIfAbsent makes older
     * settings that lack this key load as false instead of failing.
     */
    @Widget(title = "Set Fields[catalog Category Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Update Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkUpdateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkUpdateJobEnabled = false;

    /**
     * Marker type that links the toggle above to the Effect on the fields array.
     */
    private static final class FieldsCatalogCategoryBulkUpdateJobEnabledRef implements BooleanReference {}

    /**
     * Shown only while the toggle is on. The default is a single entry holding the first allowed
     * value, which is the same default the persistor uses when the key is missing.
     */
    @Widget(title = "Fields[catalog Category Bulk Update Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Category_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Category_Bulk_Update_Job[] fieldsCatalogCategoryBulkUpdateJob = new Fields_Catalog_Category_Bulk_Update_Job[] {
            new Fields_Catalog_Category_Bulk_Update_Job(
                    Fields_Catalog_Category_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each entry's dropdown. Element 0 is also the default entry value, so
     * reordering this array changes that default.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES = new String[] {"completed_at",
            "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};

    /**
     * Wraps one string so the array widget can render each entry as its own single-line dropdown.
     */
    static final class Fields_Catalog_Category_Bulk_Update_Job implements WidgetGroup {

        /**
         * The settings framework needs a no-argument constructor to create entries.
         */
        Fields_Catalog_Category_Bulk_Update_Job() {
            // Empty constructor for NodeParameters framework
        }

        /**
         * Used both by the persistor when loading and by the field's default initializer.
         */
        Fields_Catalog_Category_Bulk_Update_Job(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Update_JobChoicesProvider.class)
        String text;

        /**
         * Every entry offers the same fixed choices, read straight from the static array.
         */
        private static final class Fields_Catalog_Category_Bulk_Update_JobChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES);
            }
        }
    }

    /**
     * Stores the whole array under a single key as a plain string array rather than as nested
     * per-element settings.
     */
    private static final class Fields_Catalog_Category_Bulk_Update_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Update_Job[]> {

        @Override
        public Fields_Catalog_Category_Bulk_Update_Job[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            // A missing key yields a one-element array with the default value, matching the field
            // initializer. For example, a stored {"id","status"} loads as two entries in that same
            // order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Catalog_Category_Bulk_Update_Job::new)
                    .toArray(Fields_Catalog_Category_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Category_Bulk_Update_Job[] obj, NodeSettingsWO settings) {
            // Order is kept, so saving and then loading restores the same list.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the framework can tie the setting
            // to its config path.
            return new String[][] {{CONFIG_KEY}};
        }

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogCategoryBulkUpdateJob";

    }

    /**
     * When off, no filter query parameter is added.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Marker type that links the filter toggle to its Effect.
     */
    private static final class FilterEnabledRef implements BooleanReference {}

    /**
     * Sent exactly as typed as the filter query value. Per the description, only status with
     * equals is allowed, and this code does not check it.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * When off, no page[cursor] parameter is sent, so the request does not select a page by
     * cursor.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Marker type that links the cursor toggle to its Effect.
     */
    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * The cursor value is sent exactly as entered.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as a header on every request. Both the widget validation and validate reject an empty
     * value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    ////////////////////////////////////
    // Response mappers

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetBulkUpdateCategoriesJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier(); // default to the mapper with the highest priority

    /**
     * Sorted ascending by priority, and index 0 supplies the resultFormat default. The structured
     * mapper's shift spec sends each element of data to one row, using the element's index in data
     * as the row number (#2). Its type, id, attributes, relationships and links fields go to
     * columns 0 to 4, in the same order as the body columns. For example, data[1].id ends up in
     * the Id column of the second row. Extension mappers registered for this operation id are
     * added before sorting, so their priority can place them first.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Format: Structured Table
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        """
                                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // Add Format: Raw Response
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Add extension response mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_update_categories_jobs"));
        // Sort all
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list that getRequestParams uses, so every identifier offered in the
     * dropdown can be found again when the mapper is picked.
     */
    private static final class GetBulkUpdateCategoriesJobsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetBulkUpdateCategoriesJobsNodeParameters.MAPPERS;
        }
    }

    ////////////////////////////////////

    @Override
    public void validate() throws InvalidSettingsException {
        // Revision is checked here as well as by the widget, because settings can be loaded
        // without passing through the dialog.
        if (revision == null || revision.isEmpty())
            throw new InvalidSettingsException("Value for “Revision” is required.");
        // The mapper is looked up by this identifier in getRequestParams, so it must be present.
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // The method and path are always the same. Query parameters are added only for enabled
        // toggles, in this order: fields, filter, cursor. The revision header is added last.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-category-bulk-update-jobs");
        if (fieldsCatalogCategoryBulkUpdateJobEnabled) {
            // Each entry becomes its own query parameter with the same name. For example, entries
            // "id" and "status" produce two fields[catalog-category-bulk-update-job] parameters.
            for (var value : fieldsCatalogCategoryBulkUpdateJob)
                builder.addParam(
                        new Param(ParamType.QUERY, "fields[catalog-category-bulk-update-job]", value.text));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper whose identifier equals resultFormat from the same sorted list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
