/*
 * Holds the dialog settings for this GET operation and turns them into HTTP request parameters.
 * Each optional query value is paired with a boolean toggle. The toggle's BooleanReference drives
 * an Effect that shows the value widget, and getRequestParams adds the query parameter only when
 * that toggle is set. The static MAPPERS list, filled and sorted once at class load, supplies both
 * the Result Format choices and the mapper picked at request time. validate rejects an empty
 * revision or result format before a request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjobs;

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

/**
 * Parameters specific to the generated {@link GetBulkSuppressProfilesJobsNodeFactory}.
 */
final class GetBulkSuppressProfilesJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * With loadDefaultIfAbsent, settings saved without this key load the field default, false, so
     * the fields parameter stays off.
     */
    @Widget(title = "Set Fields[profile Suppression Bulk Create Job]",
            description = "Enable to set the optional field <b>Fields[profile Suppression Bulk Create Job]</b>")
    @ValueReference(FieldsProfileSuppressionBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileSuppressionBulkCreateJobEnabled;

    /**
     * Marker type only; the array widget's Effect refers to it to show or hide that widget from
     * this toggle's value.
     */
    private static final class FieldsProfileSuppressionBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Starts as a one-element array holding the first allowed field name, "completed_at".
     */
    @Widget(title = "Fields[profile Suppression Bulk Create Job]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileSuppressionBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Suppression_Bulk_Create_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Create_Job[] fieldsProfileSuppressionBulkCreateJob =
        {new Fields_Profile_Suppression_Bulk_Create_Job(Fields_Profile_Suppression_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the array as one flat string array under a single key instead of nested per-element
     * settings.
     */
    private static final class Fields_Profile_Suppression_Bulk_Create_JobPersistor
        implements NodeParametersPersistor<Fields_Profile_Suppression_Bulk_Create_Job[]> {
        /**
         * Takes index 0 of the allowed names, so the default element is "completed_at".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfileSuppressionBulkCreateJob";

        @Override
        public Fields_Profile_Suppression_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // If the key is absent, this yields a one-element array with the default name,
            // matching the field initializer.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Profile_Suppression_Bulk_Create_Job::new)
                .toArray(Fields_Profile_Suppression_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            // Only each element's text is kept, so a save followed by a load round-trips the
            // values through the string constructor.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the framework can map that one path
            // to this field.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One array entry: a single field name chosen from the fixed list of allowed values.
     */
    static final class Fields_Profile_Suppression_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider.class)
        String text;

        /**
         * Leaves text null; an entry created this way has no field name until one is chosen.
         */
        Fields_Profile_Suppression_Bulk_Create_Job() {
        }

        Fields_Profile_Suppression_Bulk_Create_Job(final String text) {
            this.text = text;
        }

        private static final class Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider
            implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns the same fixed list whatever the context, so no setting changes which
                // fields can be picked.
                return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES);
            }
        }
    }

    /**
     * Allowed sparse-fieldset names; only index 0 matters elsewhere, as the default for new
     * arrays.
     */
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES = {"completed_at",
            "completed_count", "created_at", "id", "skipped_count", "status", "total_count"
    };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text sent as is; the filter expression is not checked here.
     */
    @Widget(title = "Filter",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt><br/><tt>list_id</tt>: <tt>equals</tt><br/><tt>segment_id</tt>: <tt>equals</tt>
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter;

    @Widget(title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Sent unchanged as the page[cursor] query value when its toggle is set.
     */
    @Widget(title = "Page[cursor]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor;

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "created"; under the JSON:API convention, the leading minus in "-created" asks
     * for descending order.
     */
    @Widget(title = "Sort",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    private static final String[] SORT_VALUES = {"created", "-created"
    };

    /**
     * Sent as a header on every request, whatever the toggles are set to.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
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
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetBulkSuppressProfilesJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetBulkSuppressProfilesJobsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift turns each element of the response's data array into one row, with #2
        // giving that element's index. For example, data[1].id lands in rows[1][1], the Id cell of
        // the second row. The five target indices 0 to 4 must stay in the same order as the five
        // addBodyColumn calls: Type and Id are string columns, and the rest are JSON.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]").addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw mapper that returns the body in a single row; the field description names its body
        // and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any further mappers registered for this operation id, so the list can hold more
        // than the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_suppress_profiles_jobs"));
        // Ascending order by priority; both the default result format and the order of the offered
        // choices depend on this sort.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Catches null or empty values only; any non-empty text passes, whatever its format.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/profile-suppression-bulk-create-jobs");
        // Each array entry adds its own query parameter under the same name. For example, entries
        // "id" and "status" give two fields[profile-suppression-bulk-create-job] parameters.
        if (fieldsProfileSuppressionBulkCreateJobEnabled) {
            Arrays.stream(fieldsProfileSuppressionBulkCreateJob) //
                .forEach(value -> builder.addParam(//
                    new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, //
                        "fields[profile-suppression-bulk-create-job]", value.text)//
                ));
        }
        // Only the toggle is checked, so the filter text is passed on as it stands once enabled.
        if (filterEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY,
                "page[cursor]", pageCursor));
        }
        if (sortEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "sort",
                sort));
        }
        // Unlike the query values, this header is added unconditionally.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
            revision));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // The expected response type is the JSON:API media type, which matches the data array the
        // Jolt mapping reads.
        builder.setResponseType("application/vnd.api+json");
        // Selects from MAPPERS the mapper whose identifier matches the saved resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
