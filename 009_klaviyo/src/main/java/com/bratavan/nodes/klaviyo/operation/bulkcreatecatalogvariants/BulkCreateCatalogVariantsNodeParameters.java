/*
 * Holds the dialog settings for the bulk-create catalog variants POST and turns them into request
 * parameters. The fields query values are kept as an array of single-text groups, saved through a
 * custom persistor as a plain string array. A toggle shows or hides that array and decides whether
 * it is sent. A static, priority-sorted list of response mappers supplies both the Result Format
 * choices and the default. getRequestParams builds the request from the current settings after
 * validate has checked the required values.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogvariants;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class BulkCreateCatalogVariantsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the element array under a single key as plain strings, so the saved settings hold
     * only the chosen texts.
     */
    private static final class Fields_Catalog_Variant_Bulk_Create_JobPersistor
            implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Create_Job[]> {
        /**
         * The first allowed value, "completed_at", used both for a missing key and for the initial
         * one-element array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariantBulkCreateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Create_Job[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            // If the key is absent, the default argument makes this return a one-element array, so
            // load yields a single "completed_at" element. Otherwise each stored string becomes
            // one element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Catalog_Variant_Bulk_Create_Job::new)
                .toArray(Fields_Catalog_Variant_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant_Bulk_Create_Job[] obj, NodeSettingsWO settings) {
            // Only each element's text is kept; a null text is stored as null.
            final var stringArray = Arrays.stream(obj).map(s->s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the array widget, holding a single text value.
     */
    static final class Fields_Catalog_Variant_Bulk_Create_Job implements WidgetGroup {

        /**
         * Its choices are the fixed list of allowed fields below.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider
                implements StringChoicesProvider {
            @SuppressWarnings("unused")
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES);
            }
        }

        Fields_Catalog_Variant_Bulk_Create_Job() {
        }

        Fields_Catalog_Variant_Bulk_Create_Job(String text) {
            this.text = text;
        }

    }

    /**
     * When false, the array is hidden and getRequestParams adds no fields query parameters.
     * Settings saved without this key load as false.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Create Job]", description = """
        Enable to set the optional field <b>Fields[catalog Variant Bulk Create Job]</b>""")
    @ValueReference(FieldsCatalogVariantBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkCreateJobEnabled = false;

    private static final class FieldsCatalogVariantBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own query parameter with the same name. For example, the elements
     * "id" and "status" give two fields parameters, in array order.
     */
    @Widget(title = "Fields[catalog Variant Bulk Create Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Variant_Bulk_Create_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Create_Job[] fieldsCatalogVariantBulkCreateJob = new Fields_Catalog_Variant_Bulk_Create_Job[] { new Fields_Catalog_Variant_Bulk_Create_Job(Fields_Catalog_Variant_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The allowed field names offered in each element's drop-down.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES = {"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};

    /**
     * Sent as the "revision" request header. Empty or null is rejected by validate.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged to the request as its JSON body. It starts as null until the user enters
     * text.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds the identifier of one entry in MAPPERS. The default is the first entry after the
     * priority sort.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. \
        The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Relationships:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the \
        following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkCreateCatalogVariantsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers exactly the mappers in MAPPERS, so the dialog choices and pickResponseMapper see the
     * same list.
     */
    private static final class BulkCreateCatalogVariantsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return BulkCreateCatalogVariantsNodeParameters.MAPPERS;
        }
    }

    /**
     * Filled and sorted once in the static block before any instance exists, which the
     * resultFormat default relies on.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into row 0,
        // columns 0 to 4. That order matches the five body columns added next, so one response
        // gives one row: Type and Id as strings, the others as JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw mapper, which returns the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_create_catalog_variants"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added. The smallest priority value becomes index 0.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Revision is required because it is always sent as a header.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // An empty format would leave pickResponseMapper with no identifier to match.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var b = new HttpRequestParams.Builder();
        b.setMethod("POST");
        b.setPath("/api/catalog-variant-bulk-create-jobs");
        // The fields query parameters come before the revision header in the parameter list.
        if (fieldsCatalogVariantBulkCreateJobEnabled) {
            Arrays.stream(fieldsCatalogVariantBulkCreateJob)
                    .forEach(value -> b.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-create-job]", value.text)));
        }
        b.addParam(new Param(ParamType.HEADER, "revision", revision));
        b.setBodyType(BodyType.JSON);
        b.setJsonBody(body);
        // Requests the JSON:API media type for the response.
        b.setResponseType("application/vnd.api+json");
        // Chooses the mapper in MAPPERS whose identifier matches resultFormat.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }
}
