/*
 * Holds the settings for the code interpreter sessions usage request and turns them into query
 * parameters and a response mapper. Each optional setting pairs a boolean toggle with a value
 * field, and the toggle's reference class drives a SHOW effect on that field. getQueryParams emits
 * a value only while its toggle is on, so a hidden value is kept in the settings but not sent. The
 * two list settings are stored as plain string arrays through their own persistors. The result
 * format string picks one entry of MAPPERS by identifier, both for the dropdown and in
 * getResponseMapper.
 */
package com.bratavan.nodes.openai.v1.operation.usagecodeinterpretersessions;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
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

/**
 * Node parameters for Usage Code Interpreter Sessions.
 * 
 * <p>
 * Use {@link org.knime.node.parameters.Widget @Widget} annotation for specifying headings, widget title, description,
 * etc.
 * </p>
 */
@SuppressWarnings("restriction")
class UsageCodeInterpreterSessionsNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Start Time", description = """
            Start time (Unix seconds) of the query time range, inclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int startTime = 0;

    /**
     * Toggle for End Time: its reference class feeds the SHOW effect on endTime, and end_time is
     * added to the query only while this is true.
     */
    @Widget(title = "Set End Time", description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    /**
     * Marker type that links the toggle to the effect predicate; it carries no state.
     */
    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    /**
     * Left at 0 when hidden, and in that case it is never sent.
     */
    @Widget(title = "End Time", description = """
            End time (Unix seconds) of the query time range, exclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndTimeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int endTime = 0;

    @Widget(title = "Set Bucket Width", description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    /**
     * Holds 1d even while hidden, but it is sent as bucket_width only when bucketWidthEnabled is
     * true, so this field default does not by itself reach the request.
     */
    @Widget(title = "Bucket Width", description = """
            Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // Builds the dropdown from the shared constant, so the offered widths and the constant
            // cannot drift apart.
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    private static final String[] BUCKET_WIDTH_VALUES = new String[]{"1m", "1h", "1d"};

    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one empty row so the array widget shows an entry to fill in; each row becomes
     * its own project_ids parameter.
     */
    @Widget(title = "Project Ids", description = """
            Return only usage for these projects.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = new Project_Ids[]{new Project_Ids(null)};

    /**
     * Wraps one string so the array widget can render it as a row; the one-argument constructor is
     * used by the persistor and by the field default.
     */
    static final class Project_Ids implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        Project_Ids() {
        }

        Project_Ids(String text) {
            this.text = text;
        }

    }

    /**
     * Stores the rows as one flat string array under projectIds rather than as nested per-row
     * settings. Load and save map through the text field in opposite directions, so each row
     * round-trips by its text alone.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {

        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one wrapper in the same order; a failure reading the key
            // propagates as InvalidSettingsException.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Project_Ids::new) //
                    .toArray(Project_Ids[]::new);
        }

        @Override
        public void save(Project_Ids[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key written by save, so the framework knows which settings path
            // this field owns.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    private static final class GroupByEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding the first allowed value, project_id. GROUP_BY_VALUES is static,
     * so it is initialised before this instance field even though it is declared further down.
     */
    @Widget(title = "Group By", description = """
            Group the usage data by the specified fields. Support fields include <tt>project_id</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = new Group_By[]{new Group_By(GROUP_BY_VALUES[0])};

    static final class Group_By implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Group_ByChoicesProvider.class)
        String text;

        private static final class Group_ByChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GROUP_BY_VALUES);
            }
        }

        Group_By() {
        }

        Group_By(String text) {
            this.text = text;
        }

    }

    /**
     * Same flat string array scheme as the project ID persistor, but under the key groupBy.
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {

        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Group_By::new) //
                    .toArray(Group_By[]::new);
        }

        @Override
        public void save(Group_By[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * The only allowed grouping field; it feeds both the row choices and the groupBy default.
     */
    private static final String[] GROUP_BY_VALUES = new String[]{"project_id"};

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * The stored 0 is not sent unless limitEnabled is true; once enabled, the entered number goes
     * out as the limit parameter unchanged.
     */
    @Widget(title = "Limit", description = """
            	<p>Specifies the number of buckets to return.</p>
            <ul>
            <li><tt>bucket_width=1d</tt>: default: 7, max: 31</li>
            <li><tt>bucket_width=1h</tt>: default: 24, max: 168</li>
            <li><tt>bucket_width=1m</tt>: default: 60, max: 1440</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 0;

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Null until a cursor is entered; the Next Page column of the structured output carries the
     * value that belongs here.
     */
    @Widget(title = "Page", description = """
            A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    String page = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> </li>
            	<li><b>Data:</b> </li>
            	<li><b>Has More:</b> </li>
            	<li><b>Next Page:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UsageCodeInterpreterSessionsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies MAPPERS to the shared choices provider, which derives the Result Format options
     * from it.
     */
    private static final class UsageCodeInterpreterSessionsNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Index 0 reshapes the JSON body with a Jolt shift into a single row whose cells 0 to 3
     * receive object, data, has_more and next_page. That order matches the four body columns added
     * after it, so reordering the columns without changing the spec indices would put values under
     * the wrong headers. Index 1 maps the raw response instead.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the mapper whose identifier equals resultFormat. A non-empty value that matches
        // no entry in MAPPERS passes validate, which only rejects null or empty, and then makes
        // orElseThrow raise NoSuchElementException here.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        ArrayList<Param> params = new ArrayList<>();
        // start_time comes first and is always sent; the other parameters follow in field order,
        // each guarded by its toggle.
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (projectIdsEnabled) {
            // A list setting expands into repeated parameters: with two project rows this adds two
            // Param entries named project_ids, one per row, in row order.
            Arrays.stream(projectIds).forEach(value -> params.add(new Param("project_ids", value.text)));
        }
        if (groupByEnabled) {
            Arrays.stream(groupBy).forEach(value -> params.add(new Param("group_by", value.text)));
        }
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (pageEnabled) {
            // page can still be null here if the toggle is on but no cursor was entered.
            params.add(new Param("page", page));
        }
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The request is a GET with no body, which is why getJsonBody below returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
