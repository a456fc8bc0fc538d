/*
 * Holds the dialog settings for reading a catalog variant bulk delete job and turns them into one
 * HTTP request description. The job ID becomes a path parameter and the revision becomes a header.
 * The optional sparse-fieldset list becomes query parameters only while its enable switch is on.
 * The result format names one response mapper from a static list that is filled once, sorted by
 * priority, and shared by the dropdown and by request building. validate rejects empty required
 * values, while getRequestParams does no checks and passes the values as they are.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjob;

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

final class GetBulkDeleteVariantsJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validation until an ID is entered. loadDefaultIfAbsent
     * lets settings saved without this key load with that null default instead of failing.
     */
    @Widget( //
            title = "Job Id", //
            description = """
    ID of the job to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * This switch both shows the field list in the dialog, through the reference type below, and
     * decides in getRequestParams whether any fields query parameter is sent. It is off by
     * default, so no such parameter is sent.
     */
    @Widget( //
            title = "Set Fields[catalog Variant Bulk Delete Job]", //
            description = """
    Enable to set the optional field <b>Fields[catalog Variant Bulk Delete Job]</b>""")
    @ValueReference(FieldsCatalogVariantBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkDeleteJobEnabled = false;

    /**
     * Marker type that links the switch's value to the Effect on the field list; it has no members
     * of its own.
     */
    private static final class FieldsCatalogVariantBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding the first allowed name, so turning the switch on without
     * edits sends a single fields value of completed_at. Its own persistor stores it as a flat
     * string array rather than as nested element settings.
     */
    @Widget( //
            title = "Fields[catalog Variant Bulk Delete Job]", //
            description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Variant_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Delete_Job[] fieldsCatalogVariantBulkDeleteJob = new Fields_Catalog_Variant_Bulk_Delete_Job[] {
            new Fields_Catalog_Variant_Bulk_Delete_Job(Fields_Catalog_Variant_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Saves and loads the field list under one key as a string array of element texts. For
     * example, a stored value of {"id","status"} loads back as two elements in that order.
     */
    private static final class Fields_Catalog_Variant_Bulk_Delete_JobPersistor implements NodeParametersPersistor<GetBulkDeleteVariantsJobNodeParameters.Fields_Catalog_Variant_Bulk_Delete_Job[]> {

        /**
         * Reads the outer value table when this nested class loads; by then the outer class's
         * static array is already set.
         */
        static final String DEFAULT_ELEMENT_VALUE = GetBulkDeleteVariantsJobNodeParameters.FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariantBulkDeleteJob";

        @Override
        public GetBulkDeleteVariantsJobNodeParameters.Fields_Catalog_Variant_Bulk_Delete_Job[] load(
                final NodeSettingsRO settings) throws InvalidSettingsException {

            // When the key is absent, the varargs default yields a one-element array holding the
            // default name, which matches the field's initial value. An empty stored array loads
            // as zero elements.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(GetBulkDeleteVariantsJobNodeParameters.Fields_Catalog_Variant_Bulk_Delete_Job::new) //
                    .toArray(GetBulkDeleteVariantsJobNodeParameters.Fields_Catalog_Variant_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(final GetBulkDeleteVariantsJobNodeParameters.Fields_Catalog_Variant_Bulk_Delete_Job[] obj,
                final NodeSettingsWO settings) {
            // Keeps only each element's text, in array order.
            String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the array widget, holding a single string picked from the fixed list of field
     * names.
     */
    static final class Fields_Catalog_Variant_Bulk_Delete_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Offers the whole value table in its declared order, as a fixed-size list view
                // over the static array.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES);
            }
        }

        Fields_Catalog_Variant_Bulk_Delete_Job() {
        }

        Fields_Catalog_Variant_Bulk_Delete_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Allowed sparse-field names for the job resource; the first entry doubles as the default
     * element.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES = new String[] { "completed_at",
            "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count" };

    /**
     * Sent as the revision header on every request, and required to be non-empty by both the text
     * widget and validate.
     */
    @Widget( //
            title = "Revision", //
            description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of whichever mapper sorts first by priority. The static list
     * is complete before any instance exists, and it always holds at least two entries, so get(0)
     * in the initializer never fails.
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
    @ChoicesProvider(GetBulkDeleteVariantsJobNodeParameters.GetBulkDeleteVariantsJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled only in the static block, then read by the choices provider and by getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec copies the five members of the response's data object into row 0, columns
        // 0 to 4. For example, a body of {"data":{"type":"t","id":"7",...}} gives one row with
        // Type t and Id 7. The last three columns are typed as JSON, so the nested objects keep
        // their structure.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Adds a plain mapper that is built to include the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for this operation ID; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_delete_variants_job"));
        // Sorting by priority decides which mapper comes first and so becomes the default result
        // format. List.sort is stable, so mappers with equal priorities keep their insertion
        // order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetBulkDeleteVariantsJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the list itself, so the dropdown shows the same sorted mappers that
            // getRequestParams picks from.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // The checks run in field order and stop at the first failure. An empty job ID is
        // therefore reported even when the revision is empty too.
        if ((this.jobId == null) || this.jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Job Id” is required.");
        }

        if ((this.revision == null) || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // Set method
        builder.setMethod("GET");

        // Set path
        builder.setPath("/api/catalog-variant-bulk-delete-jobs/{job_id}");

        // Add path, query and header params
        builder.addParam(new Param(ParamType.PATH, "job_id", this.jobId));
        // While the switch is on, each element adds its own query parameter under the same name,
        // in array order, and an empty array adds none. While the switch is off, the stored list
        // is ignored entirely.
        if (this.fieldsCatalogVariantBulkDeleteJobEnabled) {
            Arrays.stream(this.fieldsCatalogVariantBulkDeleteJob) //
                    .forEach(value -> builder.addParam(
                            new Param(ParamType.QUERY, "fields[catalog-variant-bulk-delete-job]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        // Set body type
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);

        // Set response type
        builder.setResponseType("application/vnd.api+json");

        // Set response mapper
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
