/*
 * Holds the dialog settings for fetching one catalog variant bulk update job, checks them in
 * validate and turns them into an HttpRequestParams in getRequestParams. The three optional
 * multi-value query settings follow one pattern: a boolean that shows or hides the array, an array
 * of single-choice elements, and a persistor that stores the array as a flat string array. Each
 * element's choices come from a static value list. The static MAPPERS list is filled and sorted
 * once per class load, then drives the Result Format choices, the default format and the mapper
 * picked for the response.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjob;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Bulk Update Variants Job.
 */
@SuppressWarnings("restriction")
final class GetBulkUpdateVariantsJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an ID is entered; the widget validation
     * only flags an empty value in the dialog.
     */
    @Widget(title = "Job Id",
            description = """
            ID of the job to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Drives the Effect on the array below through its reference class; when false the array stays
     * saved but getRequestParams sends none of its values.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Update Job]",
            description = """
            Enable to set the optional field <b>Fields[catalog Variant Bulk Update Job]</b>""")
    @ValueReference(FieldsCatalogVariantBulkUpdateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkUpdateJobEnabled = false;

    /**
     * Marker type that links this boolean to the Effect predicate; it carries no code of its own.
     */
    private static final class FieldsCatalogVariantBulkUpdateJobEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding the first allowed value, "completed_at", so enabling the
     * toggle sends that field until the user edits it.
     */
    @Widget(title = "Fields[catalog Variant Bulk Update Job]",
            description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkUpdateJobEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_Variant_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Update_Job[] fieldsCatalogVariantBulkUpdateJob = new Fields_Catalog_Variant_Bulk_Update_Job[] { new Fields_Catalog_Variant_Bulk_Update_Job(Fields_Catalog_Variant_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * One array entry wrapped as a widget group so the array widget can render a dropdown per row;
     * the no-argument constructor lets the framework create empty rows, leaving text null.
     */
    static final class Fields_Catalog_Variant_Bulk_Update_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES);
            }
        }

        Fields_Catalog_Variant_Bulk_Update_Job() {}

        Fields_Catalog_Variant_Bulk_Update_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as one string array under a single key instead of one nested settings entry
     * per element.
     */
    private static final class Fields_Catalog_Variant_Bulk_Update_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Update_Job[]> {
        /**
         * Reading the outer value list here triggers initialization of the outer class if needed,
         * so the default always exists when this class is first used.
         */
        final static String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariantBulkUpdateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Update_Job[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is absent, the varargs default gives a one-element array, for example
            // ["completed_at"], which matches the field's initial value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Catalog_Variant_Bulk_Update_Job::new).toArray(Fields_Catalog_Variant_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant_Bulk_Update_Job[] obj, NodeSettingsWO settings) {
            // Each element's text is written as it stands, so a row left empty is stored as a null
            // entry rather than being dropped.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key used above so settings migration and flow variables address
            // the whole array as one entry.
            return new String[][] {
                new String[] { CONFIG_KEY }
            };
        }
    }

    /**
     * Order matters: the first entry becomes both the default element and the value restored when
     * no setting exists.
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
     * Same toggle pattern as above, for the variant fields query parameter.
     */
    @Widget(title = "Set Fields[catalog Variant]",
            description = """
            Enable to set the optional field <b>Fields[catalog Variant]</b>""")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "created", the first entry of FIELDS_CATALOG_VARIANT_VALUES.
     */
    @Widget(title = "Fields[catalog Variant]",
            description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[] { new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE) };

    static final class Fields_Catalog_Variant implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        Fields_Catalog_Variant() {}

        Fields_Catalog_Variant(String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string array storage as the job fields persistor, under its own key.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {
        final static String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Catalog_Variant::new).toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(Fields_Catalog_Variant[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] { CONFIG_KEY }
            };
        }
    }

    /**
     * The first entry, "created", is the default element; reordering this list changes what old
     * settings without this key load as.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] {
        "created",
        "custom_metadata",
        "description",
        "external_id",
        "id",
        "image_full_url",
        "image_thumbnail_url",
        "images",
        "inventory_policy",
        "inventory_quantity",
        "price",
        "published",
        "sku",
        "title",
        "updated",
        "url"
    };

    /**
     * Same toggle pattern, controlling whether any include query parameter is sent.
     */
    @Widget(title = "Set Include",
            description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * With only one allowed value, the default row already holds "variants", so enabling the
     * toggle alone is enough to request related variants.
     */
    @Widget(title = "Include",
            description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {}

        Include(String text) {
            this.text = text;
        }
    }

    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        /**
         * Resolves to "variants", the only entry in INCLUDE_VALUES.
         */
        final static String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] { CONFIG_KEY }
            };
        }
    }

    private static final String[] INCLUDE_VALUES = new String[] {
        "variants"
    };

    /**
     * Sent as a request header, not a query parameter; validate rejects an empty value.
     */
    @Widget(title = "Revision",
            description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier; the default is read after the static block has filled and sorted
     * MAPPERS, so it is the mapper with the lowest priority value.
     */
    @Widget(title = "Result Format",
            description = """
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
    @ChoicesProvider(GetBulkUpdateVariantsJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Must stay declared above the static block, since static initializers run in text order and
     * the block would otherwise add to a null list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * Exposes the same list that getRequestParams searches, so the dialog only offers formats that
     * can be picked at run time.
     */
    private static final class GetBulkUpdateVariantsJobNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // The shift spec copies type, id, attributes, relationships and links from the data object
        // into cells 0 to 4 of one row; the body columns below must be added in that same order,
        // or values land under the wrong headers.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper that returns the body and HTTP status in one row instead of parsing the
        // document.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any further mappers registered for this operation id, which can change which entry
        // sorts first and so the default format.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_update_variants_job"));
        // Sorts by ascending priority; List.sort is stable, so mappers with equal priority keep
        // their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks run in order and stop at the first missing value, so only one error is reported at a
     * time; the optional arrays are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        var jobIdLabel = "Job Id";
        // Catches both a never-set ID (null from the default) and an empty string.
        if ((jobId == null) || jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201c%s\u201d is required.".formatted(jobIdLabel));
        }
        var revisionLabel = "Revision";
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201c%s\u201d is required.".formatted(revisionLabel));
        }
        var resultFormatLabel = "Result Format";
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201c%s\u201d is required.".formatted(resultFormatLabel));
        }
    }

    /**
     * Builds a fresh request each call from the current field values, so it reflects whatever
     * settings were last loaded.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/catalog-variant-bulk-update-jobs/{job_id}");
        // Fills the {job_id} placeholder in the path with the entered ID.
        builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
        // Each array element becomes its own query parameter with the same name, for example two
        // rows "id" and "status" add two fields[catalog-variant-bulk-update-job] parameters.
        if (fieldsCatalogVariantBulkUpdateJobEnabled) {
            Arrays.stream(fieldsCatalogVariantBulkUpdateJob).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-update-job]", value.text));
            });
        }
        if (fieldsCatalogVariantEnabled) {
            Arrays.stream(fieldsCatalogVariant).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", value.text));
            });
        }
        // Skipped entirely when the toggle is off, even if the saved array still holds "variants".
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "include", value.text));
            });
        }
        // Passes the API revision as a header on every request.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        // Asks for the JSON:API media type, the document shape the structured table mapping
        // expects.
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper whose identifier equals the saved Result Format, using the same
        // sorted list that fed the dialog choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
