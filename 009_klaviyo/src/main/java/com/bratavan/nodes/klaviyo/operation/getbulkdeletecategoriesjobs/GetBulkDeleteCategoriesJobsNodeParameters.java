/*
 * Holds the dialog settings for the bulk delete jobs request and turns them into HTTP request
 * parameters. Each optional query value sits behind a boolean flag that both shows its widget and
 * decides whether getRequestParams adds it. The sparse fieldset list uses a custom persistor so
 * the array is stored under a single string-array key. A static list of response mappers, sorted
 * by priority, supplies both the Result Format choices and the default. At request time,
 * pickResponseMapper selects the mapper whose identifier matches the saved format.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjobs;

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

final class GetBulkDeleteCategoriesJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the element array as a plain string array rather than as nested element objects, so
     * each element's text is written under one config key.
     */
    private static final class Fields_Catalog_Category_Bulk_Delete_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Delete_Job[]> {

        /**
         * Resolves to the first entry of the shared values array, "completed_at", and is used both
         * as the load fallback and in the field's initial value.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogCategoryBulkDeleteJob";

        @Override
        public Fields_Catalog_Category_Bulk_Delete_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, load returns a one-element array holding the default.
            // Otherwise each stored string is wrapped in a new element in the same order, so
            // duplicates and an empty array load back as they were saved.
            return Arrays
                    .stream(
                            settings
                                    .getStringArray(
                                            CONFIG_KEY,
                                            new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Catalog_Category_Bulk_Delete_Job::new)
                    .toArray(Fields_Catalog_Category_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Category_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
            // Writes back only each element's text. This is the exact inverse of load, so a save
            // followed by a load keeps order and length.
            var stringArray = Arrays
                    .stream(obj)
                    .map(value -> value.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key the persistor writes, so the framework can map this setting
            // to its stored config path.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One row of the array widget; the empty title and description leave the array widget's own
     * label to describe it.
     */
    static final class Fields_Catalog_Category_Bulk_Delete_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // Every element offers the same fixed list of field names from the shared values
                // array.
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES);
            }

        }

        Fields_Catalog_Category_Bulk_Delete_Job() {
        }

        Fields_Catalog_Category_Bulk_Delete_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Checked in getRequestParams, where it gates the fields query parameter; through the
     * reference below it also shows or hides the list widget.
     */
    @Widget(title = "Set Fields[catalog Category Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkDeleteJobEnabled = false;

    private static final class FieldsCatalogCategoryBulkDeleteJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Category Bulk Delete Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Category_Bulk_Delete_JobPersistor.class)

    Fields_Catalog_Category_Bulk_Delete_Job[] fieldsCatalogCategoryBulkDeleteJob = new Fields_Catalog_Category_Bulk_Delete_Job[] {
            new Fields_Catalog_Category_Bulk_Delete_Job(
                    Fields_Catalog_Category_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The single source for both the dropdown choices and the default element, so changing its
     * order changes the default.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES = { "completed_at", "completed_count",
            "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count" };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the text typed here; the widget does no syntax check on it.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as a header on every request, whatever flags are set; the empty check here and in
     * validate both reject a blank value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n" + "<ul>\n" + "\t<li><b>Type:</b> </li>\n"
            + "\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>\n"
            + "\t<li><b>Attributes:</b> </li>\n" + "\t<li><b>Relationships:</b> </li>\n"
            + "\t<li><b>Links:</b> </li>\n" + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n" + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetBulkDeleteCategoriesJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();

    static {
        // Each element of the response's data array becomes one row, and #2 takes that element's
        // index. For example, data[1].id lands in rows[1][1], the Id column, and data[1].links
        // lands in rows[1][4], the Links column. Column order must match the five addBodyColumn
        // calls below.
        MAPPERS.add(
                new TransformToTableMapper.Builder()
                        .useJoltMapping(
                                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                        .addBodyColumn(
                                new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                        .build());
        // The raw mapper emits the body together with the status code in a single row.
        MAPPERS.add(
                new SimpleResponseMapper.Builder()
                        .withBody()
                        .build());
        // Extension mappers registered for this operation id join the list, and sorting by
        // priority then fixes the dropdown order and the default, so built-in mappers are not
        // guaranteed to be first.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_delete_categories_jobs"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetBulkDeleteCategoriesJobsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, so the dialog and the request builder see the
            // same mappers.
            return MAPPERS;
        }

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only these two settings are checked; the optional query values are sent as they are when
        // enabled.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        // method and path
        builder.setMethod("GET");
        builder.setPath("/api/catalog-category-bulk-delete-jobs");

        // query and header params and body type
        if (this.fieldsCatalogCategoryBulkDeleteJobEnabled) {
            // Adds one query parameter per array element, all under the same name. Two elements,
            // id and status, produce the parameter twice, and duplicates are sent twice.
            Arrays.stream(this.fieldsCatalogCategoryBulkDeleteJob)
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[catalog-category-bulk-delete-job]", value.text)));
        }
        if (this.filterEnabled) {
            // The filter is added whenever its flag is on, even if the text is null or empty.
            builder.addParam(new Param(ParamType.QUERY, "filter", this.filter));
        }
        if (this.pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", this.pageCursor));
        }
        // The revision header is added unconditionally, unlike the flagged query values above.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        // GET carries no request body, so the body type is set to none.
        builder.setBodyType(BodyType.NONE);

        // response type
        builder.setResponseType("application/vnd.api+json");

        // response mapper
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }

}
