/*
 * Holds the node's dialog settings and turns them into a description of one HTTP request. The
 * annotated fields are rendered as widgets and persisted, and validate rejects empty required
 * values before a request is built. getRequestParams assembles the request from these fields: the
 * path parameter, optional repeated query parameters and a revision header. It then selects, from
 * the static MAPPERS list, the response mapper whose identifier equals resultFormat. MAPPERS is
 * filled and sorted by priority in a static block, and its first entry supplies the default result
 * format.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjob;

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
 * Package-private, so only code in this package, such as the factory, can reference it.
 */
final class GetBulkDeleteCategoriesJobNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Job Id", //
            description = """
            ID of the job to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Controls two things: whether the field-list widget is shown, and whether its values are sent
     * at all.
     */
    @Widget(title = "Set Fields[catalog Category Bulk Delete Job]", //
            description = "Enable to set the optional field <b>Fields[catalog Category Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkDeleteJobEnabled = false;

    private static final class FieldsCatalogCategoryBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "completed_at", the first allowed name. Even if the array is
     * filled in, nothing is sent unless the toggle is on.
     */
    @Widget(title = "Fields[catalog Category Bulk Delete Job]", //
            description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Category_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Category_Bulk_Delete_Job[] fieldsCatalogCategoryBulkDeleteJob = new Fields_Catalog_Category_Bulk_Delete_Job[]{
        new Fields_Catalog_Category_Bulk_Delete_Job(Fields_Catalog_Category_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * Stores the array as a flat string array under one key, not as nested per-element settings.
     */
    private static final class Fields_Catalog_Category_Bulk_Delete_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Delete_Job[]> {

        /**
         * Resolves to "completed_at", index 0 of the allowed-values array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogCategoryBulkDeleteJob";

        @Override
        public Fields_Catalog_Category_Bulk_Delete_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, load falls back to a one-element array holding the default,
            // and then wraps each stored string in an element object.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Catalog_Category_Bulk_Delete_Job::new)
                .toArray(Fields_Catalog_Category_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category_Bulk_Delete_Job[] array, final NodeSettingsWO settings) {
            // Unwraps each element to its text, keeping the array order.
            var stringArray = Arrays.stream(array).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key that load and save both use.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Each array entry is wrapped in a group so the array widget can render it as a dropdown.
     */
    static final class Fields_Catalog_Category_Bulk_Delete_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider.class)
        String text;

        /**
         * The dropdown offers the same fixed list for every context; the input is ignored.
         */
        private static final class Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES);
            }
        }

        /**
         * Leaves text null.
         */
        Fields_Catalog_Category_Bulk_Delete_Job() {
        }

        Fields_Catalog_Category_Bulk_Delete_Job(final String text) {
            this.text = text;
        }
    }
    /**
     * The sparse-fieldset names a user may pick. Index 0 also serves as the default element value.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES = new String[] {"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count",
        "id", "status", "total_count"};

    /**
     * Sent as the "revision" header on every request, and validate rejects it when empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n") //
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS. Its default is the entry that sorts first by
     * priority, read when the instance is created, after the static block has run.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
	<li><b>Attributes:</b> </li>
	<li><b>Relationships:</b> </li>
	<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""") //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetBulkDeleteCategoriesJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 through 4 of row 0. This matches the order in which the five
        // body columns are added: two string columns, then three JSON columns.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw-response mapper that includes the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for this operation ID. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_delete_categories_job"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetBulkDeleteCategoriesJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        /**
         * Returns the shared list itself, so the dialog choices and the mapper lookup in
         * getRequestParams see the same entries.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or an empty string fails here; a value made of spaces passes.
        if (jobId == null || jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Job Id” is required.");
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
        var b = new HttpRequestParams.Builder();

        b.setMethod("GET");
        // The {job_id} placeholder is filled by the PATH parameter named "job_id" below.
        b.setPath("/api/catalog-category-bulk-delete-jobs/{job_id}");

        b.addParam(new Param(ParamType.PATH, "job_id", jobId));

        if (fieldsCatalogCategoryBulkDeleteJobEnabled) {
            // Each element adds its own query parameter under the same name. For example, elements
            // "id" and "status" produce two "fields[catalog-category-bulk-delete-job]" parameters.
            Arrays.stream(fieldsCatalogCategoryBulkDeleteJob).forEach(value -> b.addParam(new Param(ParamType.QUERY, "fields[catalog-category-bulk-delete-job]", value.text)));
        }

        b.addParam(new Param(ParamType.HEADER, "revision", revision));

        b.setBodyType(BodyType.NONE);

        b.setResponseType("application/vnd.api+json");
        // The mapper is chosen by matching resultFormat against the identifiers in MAPPERS.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }
}
