/*
 * Holds the dialog settings for the GET request on the catalog item bulk delete job endpoint and
 * turns them into request parameters. The job ID becomes a path parameter and the revision becomes
 * a header. An optional list of field names, chosen from a fixed set, becomes repeated query
 * parameters, but only when its toggle is on. A sorted, static list of response mappers supplies
 * the "Result Format" choices. getRequestParams uses it to pick the mapper whose identifier
 * matches the stored format, and validate rejects missing job ID, revision or format first.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjob;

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
 * Node parameters for "GetBulkDeleteCatalogItemsJob" (GET /api/catalog-item-bulk-delete-jobs/{job_id}).
 *
 * <p>Get a catalog item bulk delete job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:read</tt></p>\n<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_delete_catalog_items_job.json">OpenAPI Spec</a></p>\n</p>
 */
@SuppressWarnings("restriction")
final class GetBulkDeleteCatalogItemsJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field selection as a plain string array under one settings key, rather than as
     * nested per-element settings, and rebuilds the wrapper objects on load.
     */
    private static final class Fields_Catalog_Item_Bulk_Delete_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Delete_Job[]> {

        /**
         * The first allowed value, "completed_at", which is used when no array is stored and as
         * the single element of the default selection.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogItemBulkDeleteJob";

        @SuppressWarnings("deprecation")
        @Override
        public Fields_Catalog_Item_Bulk_Delete_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                // If the key is absent, getStringArray returns the given default, so older
                // settings load as a one-element array holding DEFAULT_ELEMENT_VALUE instead of
                // failing.
                return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Catalog_Item_Bulk_Delete_Job::new) //
                    .toArray(Fields_Catalog_Item_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
            // Only each element's text is persisted; load wraps each string back into a new
            // element, so the round trip keeps order and duplicates.
            final var stringArray = Arrays
                .stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
                // Reports the single key this persistor writes, so the framework knows which
                // settings path backs the field.
                return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the array widget, holding one field name picked from the fixed list of values.
     */
    static final class Fields_Catalog_Item_Bulk_Delete_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider.class)
        String text;

        /**
         * Offers the same fixed list for every row, whatever the input context is.
         */
        private static final class Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES);
            }
        }

        Fields_Catalog_Item_Bulk_Delete_Job() {
        }

        Fields_Catalog_Item_Bulk_Delete_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Sent as the job_id path parameter. A null default together with loadDefaultIfAbsent means
     * old settings without this key load as empty, and validate then rejects them.
     */
    @Widget(title = "Job Id", description = """
			ID of the job to retrieve.
			""" )
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Controls both the visibility of the field list, through the reference below, and whether
     * getRequestParams sends it at all.
     */
    @Widget(title = "Set Fields[catalog Item Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogItemBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent=true)
    boolean fieldsCatalogItemBulkDeleteJobEnabled = false;

    private static final class FieldsCatalogItemBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * Stays hidden while the toggle is off. Its default of one "completed_at" element is only sent
     * once the toggle is enabled.
     */
    @Widget(title = "Fields[catalog Item Bulk Delete Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""" )
    @Migrate(loadDefaultIfAbsent=true)
    @Effect(predicate=FieldsCatalogItemBulkDeleteJobEnabledRef.class, type=Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Item_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Delete_Job[] fieldsCatalogItemBulkDeleteJob = { //
        new Fields_Catalog_Item_Bulk_Delete_Job(Fields_Catalog_Item_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE), //
    };
    /**
     * The allowed names for the fields query parameter, used by the choices provider and for the
     * default element.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES = { "completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count", }; //

    /**
     * Sent as the "revision" header on every request. It must be non-empty, but its format is not
     * checked here.
     */
    @Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""" )
    @Migrate(loadDefaultIfAbsent=true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after MAPPERS is sorted by priority. This
     * works because the static list is filled before any instance field runs.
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
			""" )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = GetBulkDeleteCatalogItemsJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances and filled once in the static block below. Its order after sorting
     * decides the default format and the order of the choices.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into columns 0
        // to 4 of row 0. Those positions must match the order of the five body columns added
        // below.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")

            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build()
        );
        // The raw-response option, which returns the body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build()
        );
        // Adds any mappers registered for this operation ID, so extra formats can join without
        // editing this list.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_delete_catalog_items_job"));
        // Sorted by ascending priority; List.sort is stable, so mappers with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes MAPPERS to the shared choices logic in NodeParametersUtils.
     */
    private static final class GetBulkDeleteCatalogItemsJobNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string counts as missing. The checks run in order, so only the first missing
        // value is reported.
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

    /**
     * Builds the request in a fixed sequence: method and path, then parameters, then body and
     * response settings, then the mapper choice.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-item-bulk-delete-jobs/{job_id}");
        // Fills the {job_id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
        // Adds one query parameter per selected row, all under the same name. For example, rows
        // "id" and "status" give two fields[catalog-item-bulk-delete-job] parameters. An empty
        // array adds none.
        if (fieldsCatalogItemBulkDeleteJobEnabled) {
            Arrays
                .stream(fieldsCatalogItemBulkDeleteJob)
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item-bulk-delete-job]", value.text)));
        }
        // Added after the query parameters, so the header does not depend on the field toggle.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Matches resultFormat against the identifiers in MAPPERS to choose how the response
        // becomes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
