/*
 * Holds the settings of the organization costs request and turns them into what the shared HTTP
 * request code consumes: query parameters, response type, body type and a response mapper. Each
 * optional query field is paired with a boolean that both shows its widget through an Effect and
 * decides in getQueryParams whether the field is sent. The two list fields use persistors that
 * store them as flat string arrays. The result format string selects one entry of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.usagecosts;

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

class UsageCostsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Always sent as start_time, with no enable flag, so the default 0 goes out unchanged if never
     * edited. Settings saved without this key load the default instead of failing, as with every
     * field marked loadDefaultIfAbsent.
     */
    @Widget(title = "Start Time",
        description = "Start time (Unix seconds) of the query time range, inclusive.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int startTime = 0;

    /**
     * Drives both the SHOW effect on endTime through EndTimeEnabledRef and whether getQueryParams
     * adds end_time; the same flag-and-reference pattern repeats for each optional field below.
     */
    @Widget(title = "Set End Time", description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    @Widget(title = "End Time",
        description = "End time (Unix seconds) of the query time range, exclusive.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndTimeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int endTime = 0;

    @Widget(title = "Set Bucket Width",
        description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    @Widget(title = "Bucket Width",
        description = "Width of each time bucket in response. Currently only <tt>1d</tt> is supported, default to <tt>1d</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    /**
     * Offers the entries of BUCKET_WIDTH_VALUES, currently only 1d, so the dropdown has a single
     * choice matching the field's default.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    private static final String[] BUCKET_WIDTH_VALUES = new String[]{ //
        "1d" //
    };

    @Widget(title = "Set Project Ids",
        description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    @Widget(title = "Project Ids", description = "Return only costs for these projects.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = new Project_Ids[]{new Project_Ids(null)};

    /**
     * Wraps one id string so each array entry is its own widget row; the no-argument constructor
     * yields an entry with null text.
     */
    static final class Project_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        Project_Ids() {
        }

        Project_Ids(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the wrapper array under the key projectIds as a plain string array: save unwraps each
     * text in order and load rewraps each string, so order and duplicates survive a round trip and
     * an empty array stays empty.
     */
    private static final class Project_IdsPersistor
        implements NodeParametersPersistor<Project_Ids[]> {
        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Project_Ids::new)
                .toArray(Project_Ids[]::new);
        }

        @Override
        public void save(final Project_Ids[] obj, final NodeSettingsWO settings) {
            String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key this persistor writes.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    @Widget(title = "Set Group By",
        description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    private static final class GroupByEnabledRef implements BooleanReference {
    }

    @Widget(title = "Group By",
        description = "Group the costs by the specified fields. Support fields include <tt>project_id</tt>, <tt>line_item</tt> and any combination of them.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = new Group_By[]{new Group_By(GROUP_BY_VALUES[0])};

    static final class Group_By implements WidgetGroup {
        /**
         * Nested in the row class so each row's dropdown offers project_id and line_item; it reads
         * the outer private array, which a nested class may access.
         */
        private static final class Group_ByChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(GROUP_BY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Group_ByChoicesProvider.class)
        String text;

        Group_By() {
        }

        Group_By(final String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array storage as Project_IdsPersistor, under the key groupBy.
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {
        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Group_By::new)
                .toArray(Group_By[]::new);
        }

        @Override
        public void save(final Group_By[] obj, final NodeSettingsWO settings) {
            String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    private static final String[] GROUP_BY_VALUES = new String[]{ //
        "project_id", //
        "line_item" //
    };

    @Widget(title = "Set Limit",
        description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    @Widget(title = "Limit",
        description = "A limit on the number of buckets to be returned. Limit can range between 1 and 180, and the default is 7.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 7;

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page",
        description = "A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    String page = null;

    /**
     * Holds a mapper identifier and defaults to the first mapper's identifier, which MAPPERS can
     * supply even though it is declared later because it is static. Older stored settings are
     * loaded through ResponseMapperMigration rather than the plain default fallback used by the
     * other fields.
     */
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
    @ChoicesProvider(UsageCostsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands MAPPERS to the shared choices provider, so the dropdown draws its options from these
     * two mappers.
     */
    private static final class UsageCostsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 is the structured-table mapper and the default format: its Jolt shift moves the
     * top-level object, data, has_more and next_page fields into rows[0][0] to rows[0][3], giving
     * one row whose four cells line up by position with the four body columns added next, with
     * data kept as JSON. Index 1 is the raw-response mapper with a body column.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder().useJoltMapping("""
            [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","has_more":"rows[0][2]","next_page":"rows[0][3]"}}]""")
            .addBodyColumn(
                new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE)
                    .createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; if none matches,
        // including when resultFormat is null, orElseThrow raises NoSuchElementException. validate
        // rejects null or empty values.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Only the result format is checked here; time values, limit and list entries are passed on
     * without range or emptiness checks.
     */
    public void validate() throws InvalidSettingsException {
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Reports JSON as the expected response type, which the Jolt mapping in MAPPERS depends
        // on.
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        // Parameters are appended in a fixed order: start_time first, then each enabled optional
        // field in declaration order. With defaults only start_time=0 is produced; with
        // endTimeEnabled set and endTime 86400 the list becomes start_time=0, end_time=86400.
        ArrayList<Param> params = new java.util.ArrayList<>();
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (projectIdsEnabled) {
            // List fields repeat the same name once per entry, so ids a and b give project_ids=a
            // and project_ids=b, and an empty array adds nothing even when enabled.
            Arrays.stream(projectIds)
                .forEach(value -> params.add(new Param("project_ids", value.text)));
        }
        if (groupByEnabled) {
            Arrays.stream(groupBy).forEach(value -> params.add(new Param("group_by", value.text)));
        }
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (pageEnabled) {
            params.add(new Param("page", page));
        }
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The request carries only query parameters, so there is no body type and getJsonBody
        // returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
