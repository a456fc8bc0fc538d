/*
 * Holds the dialog settings for listing coupon-code bulk-create jobs and turns them into one GET
 * request description. Each optional query value pairs a boolean flag with a value field that the
 * dialog shows only while the flag is on, and getRequestParams adds that query parameter only when
 * its flag is set. The sparse field list is an array of single-string groups, and a custom
 * persistor stores it under one string-array key. The result format names one of the response
 * mappers built in the static block, which is sorted by priority, so its first entry is the
 * default.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodejobs;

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
 * Node parameters for GetBulkCreateCouponCodeJobs
 */
final class GetBulkCreateCouponCodeJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * A BooleanReference names this flag so the Effect on the field list can show or hide it. With
     * loadDefaultIfAbsent, settings saved without this key load as false.
     */
    @Widget(title = "Set Fields[coupon Code Bulk Create Job]", description = "Enable to set the optional field <b>Fields[coupon Code Bulk Create Job]</b>")
    @ValueReference(FieldsCouponCodeBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeBulkCreateJobEnabled = false;

    /**
     * Marker type that lets other fields' Effects refer to the flag above.
     */
    private static final class FieldsCouponCodeBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed value, "completed_at". When the flag is
     * on, each element becomes its own query parameter.
     */
    @Widget(title = "Fields[coupon Code Bulk Create Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Persistor(GetBulkCreateCouponCodeJobsNodeParameters.Fields_Coupon_Code_Bulk_Create_JobPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    Fields_Coupon_Code_Bulk_Create_Job[] fieldsCouponCodeBulkCreateJob = new Fields_Coupon_Code_Bulk_Create_Job[]{new Fields_Coupon_Code_Bulk_Create_Job(
            Fields_Coupon_Code_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Flattens the element groups to a plain string array on save and wraps each string back into
     * a group on load, so the stored form is a single string-array entry.
     */
    private static final class Fields_Coupon_Code_Bulk_Create_JobPersistor
            implements NodeParametersPersistor<Fields_Coupon_Code_Bulk_Create_Job[]> {
        static final String CONFIG_KEY = "fieldsCouponCodeBulkCreateJob";

        static final String DEFAULT_ELEMENT_VALUE =
                GetBulkCreateCouponCodeJobsNodeParameters.FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES[0];

        @Override
        public Fields_Coupon_Code_Bulk_Create_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key falls back to a one-element array with the default value. A stored
            // empty array loads as an empty array, and then no fields parameter is sent even while
            // the flag is on.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{Fields_Coupon_Code_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Coupon_Code_Bulk_Create_Job::new)
                    .toArray(Fields_Coupon_Code_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(Fields_Coupon_Code_Bulk_Create_Job[] obj, NodeSettingsWO settings) {
            // Only each element's text is saved, so the group wrapper never reaches the stored
            // settings.
            String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes so the framework can map it to the
            // stored settings.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one string so the array widget can show a dropdown per row. Elements made with the
     * no-argument constructor start with null text.
     */
    static final class Fields_Coupon_Code_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_Code_Bulk_Create_JobChoicesProvider.class)
        String text;

        private static final class Fields_Coupon_Code_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Returns the same fixed list whatever the context, so every row offers every
                // allowed field name.
                return Arrays.asList(GetBulkCreateCouponCodeJobsNodeParameters.FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES);
            }

        }

        Fields_Coupon_Code_Bulk_Create_Job() {
        }

        Fields_Coupon_Code_Bulk_Create_Job(String text) {
            this.text = text;
        }
    }

    /**
     * The allowed sparse-field names for the dropdown. Index 0 is the default for new settings and
     * for missing stored keys.
     */
    private static final String[] FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES = new String[]{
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
     * Gates the filter query parameter. Like the other flags, it only controls whether the value
     * is sent and never clears it.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Sent verbatim as the filter value. The code neither builds nor checks the expression, and a
     * value that was never set stays null.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Gates the page[cursor] query parameter.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Passed through unchanged. The code does not page on its own, so a cursor from a previous
     * response must be entered here to get a later page.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as the revision header on every request. The widget's non-empty check works in the
     * dialog, and validate() repeats it for settings that come from elsewhere.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of the first mapper after the priority sort. The static
     * MAPPERS list is already built when instances are created, so the lookup is valid.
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
    @ChoicesProvider(GetBulkCreateCouponCodeJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers the same MAPPERS list that getRequestParams searches, so any choice in the dialog
     * names a mapper that exists.
     */
    private static final class GetBulkCreateCouponCodeJobsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Shared by all instances and filled exactly once in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();
        // The Jolt shift sends the fields of each element of data to rows[i][0..4], where i is
        // that element's index. For example, data[1].id lands at rows[1][1], which is the Id cell
        // of the second row. The column order 0 to 4 must match the order of the five
        // addBodyColumn calls.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw option, which outputs the response body in one row instead of splitting it into
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds any extension mappers registered for this operation id. There may be none, which
        // leaves only the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_coupon_code_jobs"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order, and this sort decides which mapper becomes the default result
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects both null and empty revisions, because the revision header is always sent.
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // An empty result format would match no mapper, so it is rejected here before any request
        // is built.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/coupon-code-bulk-create-jobs");
        // One parameter is added per element, all with the same name. For example, elements "id"
        // and "status" produce two fields parameters, one per value.
        if (this.fieldsCouponCodeBulkCreateJobEnabled) {
            Arrays.stream(this.fieldsCouponCodeBulkCreateJob)
                    .forEach(value -> builder.addParam(
                            new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[coupon-code-bulk-create-job]",
                                    value.text)));
        }
        if (this.filterEnabled) {
            builder.addParam(
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "filter", this.filter));
        }
        if (this.pageCursorEnabled) {
            builder.addParam(
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "page[cursor]", this.pageCursor));
        }
        // The only header, and it is added whatever the flags say.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", this.revision));

        // A GET request carries no body here.
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);

        // Declares the JSON:API media type as the expected response type for the mappers.
        builder.setResponseType("application/vnd.api+json");

        // Passes the full mapper list together with the stored identifier, so the chosen result
        // format decides how the response becomes the output table.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
