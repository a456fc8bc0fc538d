/*
 * Holds the dialog settings for listing bulk profile import jobs and turns them into one GET
 * request. Each optional query parameter has two fields: a boolean switch that shows the value
 * widget in the dialog, and the value itself. getRequestParams sends a value only when its switch
 * is on. The revision header is always sent. MAPPERS is a static list filled once in the static
 * block. It supplies the Result Format choices and its default, and getRequestParams picks the
 * response mapper from it by identifier. validate checks only that revision and resultFormat are
 * non-empty.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjobs;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * This is the parameter class of the "Get Bulk Import Profiles Jobs" node. It contains the individual parameters,
 * their persistence logic and their UI representation, and builds the HTTP request from them.
 */
@SuppressWarnings({"restriction", "unused"})
final class GetBulkImportProfilesJobsNodeParameters implements HttpRequestNodeParameters {

    // Pattern for every optional parameter below: the switch is exposed through a BooleanReference
    // so that the value's @Effect can show or hide it. loadDefaultIfAbsent lets settings saved
    // without this key load as false.
    @Widget(title = "Set Fields[profile Bulk Import Job]", description = "Enable to set the optional field <b>Fields[profile Bulk Import Job]</b>")
    @ValueReference(FieldsProfileBulkImportJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileBulkImportJobEnabled = false;

    private static final class FieldsProfileBulkImportJobEnabledRef implements BooleanReference {
    }

    // The default is a single element holding the first allowed field name. Each element becomes
    // its own repeated query parameter, so an empty array sends nothing even while the switch is
    // on.
    @Widget(title = "Fields[profile Bulk Import Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileBulkImportJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Bulk_Import_JobPersistor.class)
    Fields_Profile_Bulk_Import_Job[] fieldsProfileBulkImportJob = {new Fields_Profile_Bulk_Import_Job(
        Fields_Profile_Bulk_Import_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    // Allowed sparse-fieldset names, offered as choices for each array element. Index 0 also acts
    // as the persistor's default element.
    private final static String[] FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES =
        new String[] {"completed_at", "completed_count", "created_at", "expires_at", "failed_count", "id", "started_at",
            "status", "total_count"};
    // Wraps one string so that the array widget can render each entry as its own dropdown row.
    static final class Fields_Profile_Bulk_Import_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Bulk_Import_JobChoicesProvider.class)
        String text;

        Fields_Profile_Bulk_Import_Job() {
        }
        Fields_Profile_Bulk_Import_Job(String text) {
            this.text = text;
        }

        private static final class Fields_Profile_Bulk_Import_JobChoicesProvider
            implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES);
            }
        }
    }

    // Stores the array as a flat string array under a single key rather than as nested element
    // settings. load and save must use the same key and element mapping.
    private static final class Fields_Profile_Bulk_Import_JobPersistor
        implements NodeParametersPersistor<Fields_Profile_Bulk_Import_Job[]> {

        final static String CONFIG_KEY = "fieldsProfileBulkImportJob";
        /**
         * Reads the static array, so it depends on FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES being
         * initialized first. That holds because the outer class is initialized before this nested
         * class.
         */
        final static String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES[0];

        @Override
        public Fields_Profile_Bulk_Import_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // If the key is missing, getStringArray falls back to a one-element array holding the
            // default. The result is then the same as the field initializer, for example
            // [completed_at].
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Profile_Bulk_Import_Job::new) //
                .toArray(Fields_Profile_Bulk_Import_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Bulk_Import_Job[] obj, final NodeSettingsWO settings) {
            // Writes only each element's text, in order. Duplicate entries are kept, and each is
            // sent as a separate query parameter.
            var stringArray = Arrays.stream(obj) //
                .map(e -> e.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor owns, so that the framework can link the flat
            // setting to this field.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    // Free text with no validation here. The string is sent as the filter query value exactly as
    // entered.
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>any</tt>, <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    // The 1 to 100 range is enforced by the dialog validations below. getRequestParams sends
    // pageSize without checking the range again.
    @Widget(title = "Page[size]", description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class,
            maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    // Refers to SORT_VALUES, which is declared further down. This is legal because static fields
    // are set at class initialization, before any instance field initializer runs.
    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    // A leading minus requests descending order by creation time. Without it the order is
    // ascending.
    private final static String[] SORT_VALUES =
        new String[] {"created_at", "-created_at"};

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    // The dialog rejects an empty value. validate repeats the check for settings that do not come
    // from the dialog.
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // The default is the identifier of MAPPERS after sorting, read at construction time. This
    // works because the static block has already run by then.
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
    @ChoicesProvider(GetBulkImportProfilesJobsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Mutable static list, filled and sorted only in the static block below. The choices provider
    // and getRequestParams share it. Its order after sorting sets both the dropdown order and the
    // default format.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Built-in structured table mapper with JSON column support and
        // JOLT arrays-to-rows transformation
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // Built-in raw response mapper
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Load extension-provided response mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_import_profiles_jobs"));
        // Sort by priority, lowest value first
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // Hands the shared sorted list to the common provider, which builds the Result Format choices
    // from it.
    private static final class GetBulkImportProfilesJobsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // Only revision and resultFormat are checked. Optional values such as filter are not checked,
    // even when their switch is on.
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Query parameters are added in a fixed order: fields, filter, page cursor, page size,
        // sort. The revision header and the response handling come after them.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/profile-bulk-import-jobs");
        if (fieldsProfileBulkImportJobEnabled) {
            // Adds one fields parameter per array element under the same name, in array order.
            // Example: [id, status] produces two fields[profile-bulk-import-job] entries.
            Arrays.stream(fieldsProfileBulkImportJob) //
                .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[profile-bulk-import-job]", v.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Passes the int directly rather than as a string. The builder receives the number
            // unchanged.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Sent on every request, whatever the switches are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper whose identifier equals the stored resultFormat from the same sorted
        // list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
