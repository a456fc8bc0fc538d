/*
 * Holds the user settings for the GET request and turns them into request parameters. There are
 * three optional query parameters, each hidden behind its own enable flag: sparse fields, filter
 * and page cursor. A revision header is always sent. A result format picks one of the response
 * mappers from a static list, which is sorted by priority. The platform calls validate before
 * getRequestParams, and getRequestParams adds only the query parameters whose flag is set.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjobs;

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
 * Node parameters for the "GetBulkCreateVariantsJobs" node.
 */
@SuppressWarnings("restriction")
final class GetBulkCreateVariantsJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field array as a plain string array under one settings key, instead of the
     * default per-element structure.
     */
    private static final class Fields_Catalog_Variant_Bulk_Create_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Create_Job[]> {
        
            /**
             * This resolves to "completed_at", the first allowed value. It is used both as the
             * fallback when loading and as the single preset element of a new array.
             */
            static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES[0];
        
            /**
             * Both load and save must use the same key, and getConfigPaths reports it, so renaming
             * it in only one place breaks reading saved settings.
             */
            static final String CONFIG_KEY = "fieldsCatalogVariantBulkCreateJob";
        
            /**
             * Reads the stored strings and wraps each one in an element object.
             */
            @Override
            public Fields_Catalog_Variant_Bulk_Create_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                // If the key is missing, the default varargs supply a one-element array holding
                // "completed_at". Absent settings therefore load as [completed_at], not as an
                // empty array.
                return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Catalog_Variant_Bulk_Create_Job::new)
                    .toArray(Fields_Catalog_Variant_Bulk_Create_Job[]::new);
            }
        
            /**
             * Writes only each element's text, in the same order as the array.
             */
            @Override
            public void save(final Fields_Catalog_Variant_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
                // An element whose text is null is written as a null array entry.
                final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
                // This overwrites any earlier value stored under the key.
                settings.addStringArray(CONFIG_KEY, stringArray);
            }
        
            /**
             * Reports the single settings path this persistor owns, so that flow-variable
             * overrides can target it.
             */
            @Override
            public String[][] getConfigPaths() {
                // There is one path with one segment: the key itself, at the top level.
                return new String[][]{{CONFIG_KEY}};
            }
        }
        
        /**
         * Wraps a single string so that the array widget can show each entry as its own dropdown
         * row.
         */
        @SuppressWarnings("restriction")
        static final class Fields_Catalog_Variant_Bulk_Create_Job implements WidgetGroup {
        
            /**
             * The empty title and description keep each row compact inside the horizontal
             * single-line array layout.
             */
            @Widget(title="", description="")
            @ChoicesProvider(Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider.class)
            String text;
        
            /**
             * Limits each row's dropdown to the allowed field names.
             */
            private static final class Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
                /**
                 * The context is not used, so the choices never depend on the node's inputs.
                 */
                @Override
                public List<String> choices(final NodeParametersInput context) {
                    // This wraps the shared static array in a fixed-size list view over that
                    // array, without copying it.
                    return Arrays.asList(GetBulkCreateVariantsJobsNodeParameters.FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES);
                }
            }
        
            /**
             * Constructor for WidgetGroup use.
             */
            Fields_Catalog_Variant_Bulk_Create_Job() {}
        
            /**
             * Used by the persistor when loading, and to build the default array.
             */
            Fields_Catalog_Variant_Bulk_Create_Job(final String text) {
                // The value is not checked against the allowed choices here.
                this.text = text;
            }
        }
        /**
         * Optional field <b>Fields[catalog Variant Bulk Create Job]</b>.<br/>
         * Controls whether the field <b>Fields[catalog Variant Bulk Create Job]</b> is set in the API request.
         */
        @Widget(title = "Set Fields[catalog Variant Bulk Create Job]",
            description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Create Job]</b>")
        @ValueReference(FieldsCatalogVariantBulkCreateJobEnabledRef.class)
        @Migrate(loadDefaultIfAbsent=true)
        boolean fieldsCatalogVariantBulkCreateJobEnabled = false;
    
        /**
         * Reference used to control effect of <b>Fields[catalog Variant Bulk Create Job]</b>.
         */
        private static final class FieldsCatalogVariantBulkCreateJobEnabledRef implements BooleanReference {}
    
        /**
         * Optional field <b>Fields[catalog Variant Bulk Create Job]</b>.
         *
         * @see #fieldsCatalogVariantBulkCreateJobEnabled
         */
        @Widget(title="Fields[catalog Variant Bulk Create Job]",
            description = """
        			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        			""")
        @Migrate(loadDefaultIfAbsent=true)
        @Effect(predicate = FieldsCatalogVariantBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
        @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
        @Persistor(Fields_Catalog_Variant_Bulk_Create_JobPersistor.class)
        Fields_Catalog_Variant_Bulk_Create_Job[] fieldsCatalogVariantBulkCreateJob = new Fields_Catalog_Variant_Bulk_Create_Job[] {
            new Fields_Catalog_Variant_Bulk_Create_Job(Fields_Catalog_Variant_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)
        };
    
        /**
         * These are the allowed sparse-field names, and their order matters. Index 0 becomes the
         * default element, and the dropdown lists them in this sequence.
         */
        private static final String[] FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES = {"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};
        
        /**
         * Optional field <b>Filter</b>.<br/>
         * Controls whether the field <b>Filter</b> is set in the API request.
         */
        @Widget(title = "Set Filter",
            description = "Enable to set the optional field <b>Filter</b>")
        @ValueReference(FilterEnabledRef.class)
        @Migrate(loadDefaultIfAbsent=true)
        boolean filterEnabled = false;
    
        /**
         * Reference used to control effect of <b>Filter</b>.
         */
        private static final class FilterEnabledRef implements BooleanReference {}
    
        /**
         * Optional field <b>Filter</b>.
         *
         * @see #filterEnabled
         */
        @Widget(title="Filter",
            description = """
        			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering\
        			<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
        			""")
        @Migrate(loadDefaultIfAbsent=true)
        @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
        String filter = null;
    
        /**
         * Optional field <b>Page[cursor]</b>.<br/>
         * Controls whether the field <b>Page[cursor]</b> is set in the API request.
         */
        @Widget(title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>")
        @ValueReference(PageCursorEnabledRef.class)
        @Migrate(loadDefaultIfAbsent=true)
        boolean pageCursorEnabled = false;
    
        /**
         * Reference used to control effect of <b>Page[cursor]</b>.
         */
        private static final class PageCursorEnabledRef implements BooleanReference {}
    
        /**
         * Optional field <b>Page[cursor]</b>.
         *
         * @see #pageCursorEnabled
         */
        @Widget(title="Page[cursor]",
            description = """
        			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
        			""")
        @Migrate(loadDefaultIfAbsent=true)
        @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
        String pageCursor = null;
    
        /**
         * There is no format check beyond being non-empty. Validate repeats the emptiness check so
         * that settings changed outside the dialog are also rejected.
         */
        @Widget(title = "Revision", description = """
                API endpoint revision (format: YYYY-MM-DD[.suffix])
                """)
        @Migrate(loadDefaultIfAbsent=true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        String revision = "2026-07-15";
     
        /**
         * The default is the identifier of the first mapper after the priority sort in the static
         * block. That sort runs before any instance is built, so the default is the
         * lowest-priority value in the list.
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
        @ChoicesProvider(GetBulkCreateVariantsJobsNodeParametersResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS.get(0).identifier();
    
        /**
         * This list is filled only in the static block below, and is then shared by the choices
         * provider and getRequestParams.
         */
        private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    
        static {
            // The shift spec sends each element of the response's data array to one row. #2 is
            // that element's index, so data[1].id becomes rows[1][1] and data[1].links becomes
            // rows[1][4]. The five column specs must stay in the same order as those positions.
            MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
            // Raw-response mapper, which returns the body (and status, per the format description)
            // in a single row.
            MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
            // Adds any extra mappers registered for this operation id. There may be none.
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_variants_jobs"));
            // Sorting by priority fixes the order of the choices and decides which mapper is
            // first, and so which one is the default result format.
            MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
        }
        /**
         * Gives the result-format dropdown the same mapper list that getRequestParams selects
         * from.
         */
        private static final class GetBulkCreateVariantsJobsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    
            /**
             * This returns the shared list itself, not a copy.
             */
            @Override
            public List<ResponseMapper> getResponseMappers() {
                // Changing this list would also change what getRequestParams can pick.
                return MAPPERS;
            }
    
        }
    
        /**
         * Checks only the two required values. The optional parameters are not checked, even when
         * they are enabled.
         */
        @Override
        public void validate() throws InvalidSettingsException {
            // Both null and empty are rejected, because the revision is always sent as a header.
            if (revision == null || revision.isEmpty()) {
                throw new InvalidSettingsException("Value for “Revision” is required.");
            }
            // An empty format would leave no mapper to pick when the request is built.
            if (resultFormat == null || resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
        }
    
        /**
         * Builds the request from the current settings. Each enabled optional value becomes a
         * query parameter, the revision becomes a header, and the chosen result format selects the
         * mapper.
         */
        @Override
        public HttpRequestParams getRequestParams() {
            // A new builder is created on each call, so parameters never carry over between calls.
            final var builder = new HttpRequestParams.Builder();
            // GET with no body. This matches the BodyType.NONE set below.
            builder.setMethod("GET");
            // The path has no placeholders, so no path parameters are needed.
            builder.setPath("/api/catalog-variant-bulk-create-jobs");
            
            // When the flag is off, the array is ignored completely, even if it has entries.
            if (fieldsCatalogVariantBulkCreateJobEnabled) {
                // Each array entry adds its own query parameter with the same name. For example,
                // [id, status] gives two parameters, fields[catalog-variant-bulk-create-job]=id
                // and fields[catalog-variant-bulk-create-job]=status.
                Arrays.stream(fieldsCatalogVariantBulkCreateJob)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-create-job]", value.text)));
            }
            // The filter text is passed on as entered. Allowed filters are limited to status
            // equals.
            if (filterEnabled) {
                // The parameter is added whenever the flag is on, whatever the filter value is.
                builder.addParam(new Param(ParamType.QUERY, "filter", filter));
            }
            // The cursor is usually copied from a previous response to fetch the next page.
            if (pageCursorEnabled) {
                // The value is passed through unchanged, like the filter.
                builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
            }
            // This header is added on every request, whatever the other settings are.
            builder.addParam(new Param(ParamType.HEADER, "revision", revision));
            // No request body is sent, because this is a GET request.
            builder.setBodyType(BodyType.NONE);
            // The response is expected in the JSON:API media type.
            builder.setResponseType("application/vnd.api+json");
            // Looks up the mapper in the shared list by the stored result-format identifier.
            builder.pickResponseMapper(MAPPERS, resultFormat);
            // Builds the request parameters that the shared HTTP model sends.
            return builder.build();
        }
    
    }
