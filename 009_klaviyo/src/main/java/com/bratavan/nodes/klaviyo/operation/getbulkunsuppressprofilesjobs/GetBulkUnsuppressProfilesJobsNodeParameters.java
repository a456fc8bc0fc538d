/*
 * Holds the dialog settings for the bulk unsuppress jobs request and turns them into
 * HttpRequestParams. Each optional query parameter has a boolean flag; the flag's BooleanReference
 * drives an Effect that shows the value widget only while the flag is on, and getRequestParams
 * adds that parameter only when the flag is true. The sparse-fieldset selection is an array of
 * one-string groups, and a custom persistor saves it as a plain string array. Result formats come
 * from a static MAPPERS list sorted by priority; the list supplies the dialog choices and the
 * default, and getRequestParams uses it to pick the mapper by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjobs;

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
final class GetBulkUnsuppressProfilesJobsNodeParameters implements HttpRequestNodeParameters {

    /**
     * One element of the field-selection array, wrapped as a WidgetGroup so the array widget shows
     * one choice box per row.
     */
    static final class Fields_Profile_Suppression_Bulk_Delete_Job implements WidgetGroup {

        /**
         * Offers the fixed list of job attribute names as choices for every element.
         */
        private static final class Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES);
            }

        }

        /**
         * Title and description are empty because the element has no label of its own inside the
         * array row.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider.class)
        String text;

        // make classes be instantiable via reflection
        Fields_Profile_Suppression_Bulk_Delete_Job() {}

        /**
         * Used by the persistor when loading and by the field default to wrap a single stored
         * string.
         */
        Fields_Profile_Suppression_Bulk_Delete_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Saves the whole array as one string array under a single key instead of one sub-setting per
     * element.
     */
    private static final class Fields_Profile_Suppression_Bulk_Delete_JobPersistor implements NodeParametersPersistor<Fields_Profile_Suppression_Bulk_Delete_Job[]> {

        /**
         * This is the first allowed attribute name, so a fresh or missing setting starts with one
         * element, "completed_at".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfileSuppressionBulkDeleteJob";

        @Override
        public Fields_Profile_Suppression_Bulk_Delete_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the fallback array gives exactly one element with the default
            // value. Loaded strings are not checked against the allowed choices.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Profile_Suppression_Bulk_Delete_Job::new)
                .toArray(Fields_Profile_Suppression_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Delete_Job[] obj,
            final NodeSettingsWO settings) {
            // Keeps only each element's text, in array order, so load rebuilds the same sequence.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key so the framework knows where this setting lives.
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * loadDefaultIfAbsent lets settings saved without this key load as false instead of failing.
     */
    @Widget(title = "Set Fields[profile Suppression Bulk Delete Job]", description = """
        Enable to set the optional field <b>Fields[profile Suppression Bulk Delete Job]</b>""")
    @ValueReference(FieldsProfileSuppressionBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileSuppressionBulkDeleteJobEnabled = false;

    private static final class FieldsProfileSuppressionBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while the flag above is on. It defaults to one element holding the persistor's
     * default value.
     */
    @Widget(title = "Fields[profile Suppression Bulk Delete Job]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileSuppressionBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Suppression_Bulk_Delete_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Delete_Job[] fieldsProfileSuppressionBulkDeleteJob = {
        new Fields_Profile_Suppression_Bulk_Delete_Job(Fields_Profile_Suppression_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 is the default element value; reordering this array changes that default.
     */
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES = new String[] { "completed_at", "completed_count", "created_at", "id", "skipped_count", "status", "total_count" };

    @Widget(title = "Set Filter", description = """
        Enable to set the optional field <b>Filter</b>""")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text sent unchanged as the filter query value; the description lists which fields and
     * operators are allowed.
     */
    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt><br/><tt>list_id</tt>: <tt>equals</tt><br/><tt>segment_id</tt>: <tt>equals</tt>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = """
        Enable to set the optional field <b>Page[cursor]</b>""")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Cursor value sent as page[cursor] when enabled; it starts as null.
     */
    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Sort", description = """
        Enable to set the optional field <b>Sort</b>""")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "created" (SORT_VALUES[0]); by JSON:API convention the leading minus in
     * "-created" means descending order.
     */
    @Widget(title = "Sort", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {

        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    private static final String[] SORT_VALUES = new String[] { "created", "-created" };

    /**
     * Sent on every request as the revision header; the widget and validate() both reject an empty
     * value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores the identifier of the chosen mapper, not the mapper itself. The default is the
     * identifier of the first MAPPERS entry after the static sort, and older stored values go
     * through ResponseMapperMigration.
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
    @ChoicesProvider(GetBulkUnsuppressProfilesJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shows the same sorted MAPPERS list as choices, so the dialog options match what
     * pickResponseMapper can resolve.
     */
    private static final class GetBulkUnsuppressProfilesJobsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Filled only in the static block below; the resultFormat default reads it when an instance is
     * built, and the class is always initialized before that happens.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift turns each element of "data" into one row, and #2 is that element's
        // index. For example, data[1].id goes to rows[1][1], which is the Id column of the second
        // row. The indices 0–4 match the order of the addBodyColumn calls, so columns and the spec
        // must be changed together.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // This is the raw-response option, which keeps the whole body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for this operation id, so the list can hold
        // more than two entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_unsuppress_profiles_jobs"));
        // Sorts in ascending order of priority, so the default result format is the mapper with
        // the lowest priority value. This sort must stay after all the add calls.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only revision and result format are required; enabled optional parameters are not checked
     * here.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Builds the request in a fixed order: method and path, then the enabled query parameters,
     * then the revision header, body type, response type and mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/profile-suppression-bulk-delete-jobs");

        if (fieldsProfileSuppressionBulkDeleteJobEnabled) {
            // Each selected attribute becomes its own query parameter with the same name. For
            // example, [id, status] gives two fields[profile-suppression-bulk-delete-job] entries.
            Arrays.stream(fieldsProfileSuppressionBulkDeleteJob).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[profile-suppression-bulk-delete-job]", value.text));
            });
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Unlike the query parameters above, this header is added on every request, whatever the
        // flags are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Looks up the mapper in MAPPERS whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
