/*
 * Holds the user settings for the bulk update jobs GET request and turns them into request
 * parameters. Each optional query value (the sparse field list, the filter and the page cursor)
 * has a boolean toggle. The toggle shows or hides its widget, and getRequestParams checks it to
 * decide whether the value is sent. The revision is always sent as a header. One static list of
 * response mappers, sorted by priority, supplies the Result Format choices, its default and the
 * mapper picked at request time. A custom persistor stores the field list as a plain string array.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjobs;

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
 * The settings framework writes the package-visible fields, and getRequestParams reads them as
 * they stand, so validate is the only check on the two required values.
 */
final class GetBulkUpdateVariantsJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the array of field objects under one key as plain strings, so the settings hold only
     * the chosen names and not nested groups.
     */
    private static final class Fields_Catalog_Variant_Bulk_Update_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Update_Job[]> {

        /**
         * The fallback used on load and the field's initial element both come from here, and it is
         * the first entry of the allowed names list, so reordering that list changes the default.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCatalogVariantBulkUpdateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Update_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, getStringArray returns the varargs default, so older
            // settings load as a one-element array holding the default name; an empty stored array
            // loads as an empty array, and then no fields parameter is sent.
            return Arrays //
                .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Catalog_Variant_Bulk_Update_Job::new) //
                .toArray(Fields_Catalog_Variant_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
            // Only each element's text is saved, in array order, so load rebuilds the same
            // sequence.
            final String[] stringArray = Arrays //
                .stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // A single path equal to CONFIG_KEY, naming the one settings entry this persistor
            // reads and writes.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One row of the array widget, wrapped in a group so that each entry carries its own dropdown
     * of allowed names.
     */
    static final class Fields_Catalog_Variant_Bulk_Update_Job implements WidgetGroup {

        @Widget(title = "", description = "") //
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider.class) //
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // Arrays.asList wraps the shared constant array and does not copy it, so the
                // returned list must not be changed.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES); //
            }
        }

        /**
         * No-argument form for the framework to create rows; text stays null until it is set.
         */
        Fields_Catalog_Variant_Bulk_Update_Job() {
            // Needed for instantiation
        }

        Fields_Catalog_Variant_Bulk_Update_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Exported through its reference so that the field list below is shown only while this is on;
     * getRequestParams also checks it, so a hidden list is never sent.
     */
    @SuppressWarnings("unused")
    @Widget(title = "Set Fields[catalog Variant Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Update Job]</b>") //
    @ValueReference(FieldsCatalogVariantBulkUpdateJobEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean fieldsCatalogVariantBulkUpdateJobEnabled = false;

    @SuppressWarnings("unused")
    private static final class FieldsCatalogVariantBulkUpdateJobEnabledRef implements BooleanReference {}

    @SuppressWarnings("unused")
    @Widget(title = "Fields[catalog Variant Bulk Update Job]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = FieldsCatalogVariantBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW) //
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add") //
    @Persistor(Fields_Catalog_Variant_Bulk_Update_JobPersistor.class) //
    Fields_Catalog_Variant_Bulk_Update_Job[] fieldsCatalogVariantBulkUpdateJob = //
        new Fields_Catalog_Variant_Bulk_Update_Job[] { //
            new Fields_Catalog_Variant_Bulk_Update_Job(Fields_Catalog_Variant_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE) //
        };

    /**
     * Allowed names offered in each row's dropdown; index 0 is the default element.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES = { //
        "completed_at",
        "completed_count",
        "created_at",
        "errors",
        "expires_at",
        "failed_count",
        "id",
        "status",
        "total_count" //
    };

    /**
     * Works the same way as the field list toggle: the filter text is sent only while this is on,
     * whatever the hidden text box holds.
     */
    @SuppressWarnings("unused")
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>") //
    @ValueReference(FilterEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean filterEnabled = false;

    @SuppressWarnings("unused")
    private static final class FilterEnabledRef implements BooleanReference {}

    @SuppressWarnings("unused")
    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
        """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW) //
    String filter = null;

    /**
     * Controls both whether the cursor box is visible and whether page[cursor] is sent.
     */
    @SuppressWarnings("unused")
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>") //
    @ValueReference(PageCursorEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean pageCursorEnabled = false;

    @SuppressWarnings("unused")
    private static final class PageCursorEnabledRef implements BooleanReference {}

    @SuppressWarnings("unused")
    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
        """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW) //
    String pageCursor = null;

    @SuppressWarnings("unused")
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    String revision = "2026-07-15";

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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    @ChoicesProvider(GetBulkUpdateVariantsJobsNodeParametersResponseMapperChoicesProvider.class) //
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The Jolt shift sends each element of the response's data array to its own row and puts type,
     * id, attributes, relationships and links into columns 0 to 4, in the same order as the five
     * body columns; a response with two data elements gives two rows. The list is sorted by
     * priority after the extension mappers are added, so positions follow priority, not the order
     * in which mappers were added.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // 1. Structured-table mapper
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // 2. Raw response mapper
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // 3. Discovered extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_update_variants_jobs"));
        // 4. Sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the Result Format dropdown its options from the same list that getRequestParams
     * searches.
     */
    private static final class GetBulkUpdateVariantsJobsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the choices appear in priority order.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the two required settings are checked here; the optional toggled values are not
        // checked.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // A new builder on each call, so the request always reflects the current field values.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/catalog-variant-bulk-update-jobs");

        if (fieldsCatalogVariantBulkUpdateJobEnabled) {
            // Each element adds a separate query parameter with the same name; for example,
            // entries id and status give two fields parameters, in that order.
            Arrays.stream(this.fieldsCatalogVariantBulkUpdateJob) //
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-update-job]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", this.filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", this.pageCursor));
        }
        // The revision goes as a header, not as a query parameter, and it is added whether or not
        // any optional value is set.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        builder.setBodyType(BodyType.NONE);

        // The JSON:API media type, which matches the data array that the structured mapper reads.
        builder.setResponseType("application/vnd.api+json");
        // Finds the mapper by the stored identifier in the same list that filled the dropdown, so
        // any choice offered in the dialog resolves here.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }

}
