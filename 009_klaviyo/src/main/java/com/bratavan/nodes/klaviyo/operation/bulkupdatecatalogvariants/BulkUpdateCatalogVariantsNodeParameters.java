/*
 * Holds the dialog settings for the bulk update request and turns them into request parameters for
 * the shared HTTP model. Settings cover an optional sparse-fieldset list gated by a toggle, a
 * revision header, a JSON body, and a result format that names one response mapper. The static
 * MAPPERS list is filled and sorted by priority when the class loads, before any instance exists,
 * so its first entry can supply the default result format. validate() checks the required text
 * settings, and getRequestParams() assembles method, path, query, header, body and mapper.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogvariants;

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

final class BulkUpdateCatalogVariantsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Controls both whether the fields list is shown in the dialog and whether its entries are
     * sent; settings saved without this key load as false.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Update Job]", description="Enable to set the optional field <b>Fields[catalog Variant Bulk Update Job]</b>")
    @ValueReference(FieldsCatalogVariantBulkUpdateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkUpdateJobEnabled = false;
    /**
     * Marker reference that links the toggle to the Effect on the fields array.
     */
    private static final class FieldsCatalogVariantBulkUpdateJobEnabledRef implements BooleanReference {
    }

    /**
     * Stores the array as one flat string array under a single key; if the key is absent, load
     * yields one element holding the default value. Example: stored {"id","status"} loads as two
     * elements with texts "id" and "status".
     */
    private static final class Fields_Catalog_Variant_Bulk_Update_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Update_Job[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCatalogVariantBulkUpdateJob";
        @Override
        public Fields_Catalog_Variant_Bulk_Update_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Catalog_Variant_Bulk_Update_Job::new)
                .toArray(s -> new Fields_Catalog_Variant_Bulk_Update_Job[s]);
        }

        @Override
        public void save(final Fields_Catalog_Variant_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
            // Keeps only each element's text, in array order, so load can rebuild the same
            // elements.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(s -> new String[s]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one settings key that this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the array widget, holding a single value picked from the fixed list of fieldset
     * names.
     */
    static final class Fields_Catalog_Variant_Bulk_Update_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {
            /**
             * Offers the same fixed list that supplies the default value.
             */
            @Override public List<String> choices(final NodeParametersInput context) { return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES); }
        }

        /**
         * Leaves text null until a choice is set.
         */
        Fields_Catalog_Variant_Bulk_Update_Job() {
            this(null);
        }

        Fields_Catalog_Variant_Bulk_Update_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Starts with one element holding the first allowed value; it is shown only while the toggle
     * is on and is saved through the custom persistor.
     */
    @Widget(title = "Fields[catalog Variant Bulk Update Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Variant_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Update_Job[] fieldsCatalogVariantBulkUpdateJob = new Fields_Catalog_Variant_Bulk_Update_Job[]{new Fields_Catalog_Variant_Bulk_Update_Job(Fields_Catalog_Variant_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Allowed values for the fields query parameter; index 0 serves as the default element value.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES = new String[] {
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
     * Sent as the revision header; the widget rejects an empty value and validate() rejects null
     * or empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged as the JSON request body; it starts null, so the dialog opens empty.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier, not the mapper itself. The default is read when an instance is
     * created, after the static block has filled and sorted MAPPERS, so it is the identifier of
     * the highest-ranked mapper. Older settings are converted by ResponseMapperMigration.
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
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkUpdateCatalogVariantsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Shared by all instances and by the choices provider; filled only in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec moves the five keys under data into cells 0 to 4 of a single row,
        // matching the five columns added in the same order. Example:
        // {"data":{"type":"t","id":"7",...}} yields one row with Type "t" and Id "7".
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .build());
        // Raw mapper that keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_update_catalog_variants"));
        // List.sort is stable, so mappers with equal priority keep their insertion order; after
        // sorting, index 0 sets the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    /**
     * Exposes MAPPERS as the choices for the result format widget.
     */
    private static final class BulkUpdateCatalogVariantsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() { return MAPPERS; }
    }
    
    /**
     * Rejects a null or empty revision or result format with a message naming the dialog field; no
     * other setting is checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required."); // NOSONAR
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required."); // NOSONAR
        }
    }

    /**
     * The path text block strips its common indentation, so the path starts with the slash and has
     * no leading spaces.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams(){
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("""
   /api/catalog-variant-bulk-update-jobs""");
        // Each array element becomes its own query parameter with the same name, in array order;
        // for example, {"id","status"} sends fields[catalog-variant-bulk-update-job] twice. When
        // the toggle is off, no fields parameter is sent, even if the array has entries.
        if(fieldsCatalogVariantBulkUpdateJobEnabled) {
            Arrays.stream(fieldsCatalogVariantBulkUpdateJob).forEach(p -> {
                builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[catalog-variant-bulk-update-job]", p.text));
            });
        }
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
        builder.setJsonBody(body);
        // Expects the JSON:API media type in the response.
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper from MAPPERS whose identifier matches the stored result format.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
