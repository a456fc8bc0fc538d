/*
 * Holds the dialog settings for the catalog category bulk delete request and turns them into HTTP
 * request parameters. The settings are an optional list of sparse field names, the revision
 * header, the JSON body and the result format. A custom persistor stores the field list as a plain
 * string array. validate checks the two required text settings. getRequestParams builds the POST
 * request and picks one of the static response mappers by the stored result format identifier.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeletecatalogcategories;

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

final class BulkDeleteCatalogCategoriesNodeParameters implements HttpRequestNodeParameters {

    // PARAMETERS

     private static final class Fields_Catalog_Category_Bulk_Delete_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Delete_Job[]> {

        /**
         * Used both when the key is missing on load and as the field's initial element, so a fresh
         * node starts with one entry holding the first allowed value, "completed_at".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogCategoryBulkDeleteJob";

        @Override
        public Fields_Catalog_Category_Bulk_Delete_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Maps each stored string back to a wrapper element; if the key is absent, the result
            // is a one-element array holding the default value rather than an empty one.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                                                                 new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Catalog_Category_Bulk_Delete_Job::new)
                .toArray(Fields_Catalog_Category_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Category_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
            // Stores only each element's text, in array order, so load rebuilds the same sequence;
            // an empty list is saved under the key and loads back empty, not as the default.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Tells the framework that this setting lives under the single config key used by load and
         * save.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wrapper for one array entry, giving the array widget one dropdown per element whose options
     * come from the fixed value list below.
     */
    static final class Fields_Catalog_Category_Bulk_Delete_Job implements WidgetGroup {

        private static final class Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {

            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider.class)
        String text;

        /**
         * Default constructor
         */
        Fields_Catalog_Category_Bulk_Delete_Job() {}

        /**
         * Constructor with value
         */
        Fields_Catalog_Category_Bulk_Delete_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Toggle gating the field list: the list widget is shown only while it is on, and
     * getRequestParams adds the query parameters only when it is true, so a hidden list keeps its
     * values but sends nothing.
     */
    @Widget(title = "Set Fields[catalog Category Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkDeleteJobEnabled = false;

    private static final class FieldsCatalogCategoryBulkDeleteJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Category Bulk Delete Job]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Category_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Category_Bulk_Delete_Job[] fieldsCatalogCategoryBulkDeleteJob = new Fields_Catalog_Category_Bulk_Delete_Job[]{new Fields_Catalog_Category_Bulk_Delete_Job(Fields_Catalog_Category_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed names for the sparse fieldset; index 0 is the default element, so reordering changes
     * what new nodes send.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES = {
        "completed_at",
        "completed_count",
        "created_at",
        "errors",
        "expires_at",
        "failed_count",
        "id",
        "status",
        "total_count"
    };

    /**
     * Sent as the revision header on every request; validate rejects null or empty, matching the
     * widget's non-empty check.
     */
    @Widget(title = "Revision", description = """
       API endpoint revision (format: YYYY-MM-DD[.suffix])
       """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged as the JSON request body; it starts as null until the user enters text.
     */
    @Widget(title = "Body", description = """

    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier; the default is whichever mapper sits first after the static
     * block's priority sort, so it depends on the priorities of all mappers, including contributed
     * ones.
     */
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
    @ChoicesProvider(BulkDeleteCatalogCategoriesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the dialog dropdown from the same MAPPERS list that getRequestParams picks from, so
     * the offered choices and the lookup share one list.
     */
    private static final class BulkDeleteCatalogCategoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // RESPONSE MAPPERS

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec copies the response's data.type, data.id, data.attributes,
        // data.relationships and data.links into row 0, columns 0 to 4, which must stay in the
        // same order as the five body columns added below; for instance, data.id lands in column
        // 1, the Id string column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Mapper that keeps the response body as it is instead of splitting it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers contributed for this operation id, the same id listed in the factory's
        // keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_delete_catalog_categories"));
        // Sorting after all additions fixes the order both for the dropdown and for the
        // resultFormat default taken from index 0.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only these two settings are checked here; each failing check stops with a message naming
        // the dialog field.
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/catalog-category-bulk-delete-jobs");

        // Each entry becomes its own query parameter under the same key; for example, entries id
        // and status add two fields[catalog-category-bulk-delete-job] parameters, and an empty
        // array adds none.
        if (fieldsCatalogCategoryBulkDeleteJobEnabled) {
            Arrays.stream(fieldsCatalogCategoryBulkDeleteJob).forEach(value -> builder.addParam(new Param(
                ParamType.QUERY, "fields[catalog-category-bulk-delete-job]", value.text)));
        }

        // The revision header is added whether or not the field list is enabled.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type expected in the response.
        builder.setResponseType("application/vnd.api+json");
        // Resolves the mapper for the identifier stored in resultFormat from the same sorted list
        // the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
