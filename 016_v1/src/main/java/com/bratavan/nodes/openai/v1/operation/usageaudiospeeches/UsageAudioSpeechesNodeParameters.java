/*
 * Holds the dialog settings for the audio speeches usage request and turns them into query
 * parameters and a response mapper. Each optional field has a boolean "Set ..." toggle. The
 * toggle's BooleanReference drives an Effect that shows the field in the dialog, and
 * getQueryParams reads the field only when its toggle is true. List fields are arrays of
 * one-string WidgetGroup wrappers, which dedicated persistors store as flat string arrays under
 * fixed keys. MAPPERS lists the output formats; resultFormat stores the chosen identifier, and
 * getResponseMapper looks it up again.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiospeeches;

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
 * Static arrays such as GROUP_BY_VALUES and MAPPERS appear after the instance fields whose
 * initializers use them. This works because static fields are set when the class is initialized,
 * before any instance initializer runs.
 */
class UsageAudioSpeechesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the User Ids rows as one string array under the key userIds, not as a nested group
     * per row. Load and save keep the element order, so dialog row i is array element i.
     */
    private static final class User_IdsPersistor implements NodeParametersPersistor<User_Ids[]> {
        static final String CONFIG_KEY = "userIds";

        @Override
        public User_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one wrapper through the one-argument constructor, so an
            // empty stored array loads as zero rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(User_Ids::new).toArray(User_Ids[]::new);
        }

        @Override
        public void save(User_Ids[] param, NodeSettingsWO settings) {
            // A row whose text is null becomes a null element of the saved array.
            var stringArray = Arrays.stream(param).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // A single path of one segment: the only key this persistor reads and writes.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Same flat string-array storage as the user IDs, under the key projectIds, with row order
     * preserved.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {
        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Project_Ids::new).toArray(Project_Ids[]::new);
        }

        @Override
        public void save(Project_Ids[] param, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(param).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Same flat string-array storage, under the key models.
     */
    private static final class ModelsPersistor implements NodeParametersPersistor<Models[]> {
        static final String CONFIG_KEY = "models";

        @Override
        public Models[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Models::new).toArray(Models[]::new);
        }

        @Override
        public void save(Models[] param, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(param).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Same flat string-array storage, under the key groupBy. Stored values are loaded as they are,
     * even if they are not among GROUP_BY_VALUES.
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {
        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Group_By::new).toArray(Group_By[]::new);
        }

        @Override
        public void save(Group_By[] param, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(param).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the Group By array. Unlike the free-text ID rows, its text is chosen from
     * GROUP_BY_VALUES through the nested choices provider.
     */
    static final class Group_By implements WidgetGroup {
            /**
             * Leaves text null. The field default and the persistor both use the one-argument
             * constructor.
             */
            Group_By() {
            }

            Group_By(final String text) {
                this.text = text;
            }

            @Widget(title = "", description = "")
            @ChoicesProvider(Group_ByChoicesProvider.class)
            String text;

            private static final class Group_ByChoicesProvider implements StringChoicesProvider {
                @Override
                public List<String> choices(final NodeParametersInput context) {
                    // Returns the same fixed list whatever the context holds.
                    return Arrays.asList(GROUP_BY_VALUES);
                }
            }
        }

    /**
     * Supplies the Bucket Width choices from BUCKET_WIDTH_VALUES.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    /**
     * Same flat string-array storage, under the key apiKeyIds.
     */
    private static final class Api_Key_IdsPersistor implements NodeParametersPersistor<Api_Key_Ids[]> {
        static final String CONFIG_KEY = "apiKeyIds";

        @Override
        public Api_Key_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Api_Key_Ids::new).toArray(Api_Key_Ids[]::new);
        }

        @Override
        public void save(Api_Key_Ids[] param, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(param).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // Start Time (parameter)
    @Widget(title = "Start Time", description = """
            Start time (Unix seconds) of the query time range, inclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int startTime = 0;

    // Set End Time (parameter)
    @Widget(title = "Set End Time", description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    /**
     * Links the endTimeEnabled checkbox to the Effect on endTime, so End Time shows only while the
     * box is ticked. getQueryParams checks the same boolean.
     */
    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    // End Time (parameter)
    @Widget(title = "End Time", description = """
            End time (Unix seconds) of the query time range, exclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndTimeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int endTime = 0;

    // Set Bucket Width (parameter)
    @Widget(title = "Set Bucket Width", description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    /**
     * Controls whether Bucket Width is shown. getQueryParams checks bucketWidthEnabled in the same
     * way.
     */
    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    // Bucket Width (parameter)
    @Widget(title = "Bucket Width", description = """
            Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";
    /**
     * Allowed bucket widths in the order the dialog offers them. The bucketWidth default "1d" is
     * one of them.
     */
    private static final String[] BUCKET_WIDTH_VALUES = {"1m", "1h", "1d"};

    // Set Project Ids (parameter)
    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    /**
     * Shows the Project Ids array only while projectIdsEnabled is true.
     */
    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    // Project Ids (parameter)
    @Widget(title = "Project Ids", description = """
            Return only usage for these projects.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = { new Project_Ids(null) };

    /**
     * Wraps one project ID so the array widget can show one text row per entry. The field default
     * is a single row with null text.
     */
    static final class Project_Ids implements WidgetGroup {
            Project_Ids() {
            }

            Project_Ids(final String text) {
                this.text = text;
            }

            @Widget(title = "", description = "")
            String text;
        }

    // Set User Ids (parameter)
    @Widget(title = "Set User Ids", description = "Enable to set the optional field <b>User Ids</b>")
    @ValueReference(UserIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userIdsEnabled = false;

    /**
     * Shows the User Ids array only while userIdsEnabled is true.
     */
    private static final class UserIdsEnabledRef implements BooleanReference {
    }

    // User Ids (parameter)
    @Widget(title = "User Ids", description = """
            Return only usage for these users.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(User_IdsPersistor.class)
    User_Ids[] userIds = { new User_Ids(null) };

    /**
     * One user ID row. Like Project_Ids, its default array holds a single row with null text.
     */
    static final class User_Ids implements WidgetGroup {
            User_Ids() {
            }

            User_Ids(final String text) {
                this.text = text;
            }

            @Widget(title = "", description = "")
            String text;
        }

    // Set Api Key Ids (parameter)
    @Widget(title = "Set Api Key Ids", description = "Enable to set the optional field <b>Api Key Ids</b>")
    @ValueReference(ApiKeyIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyIdsEnabled = false;

    /**
     * Shows the Api Key Ids array only while apiKeyIdsEnabled is true.
     */
    private static final class ApiKeyIdsEnabledRef implements BooleanReference {
    }

    // Api Key Ids (parameter)
    @Widget(title = "Api Key Ids", description = """
            Return only usage for these API keys.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Api_Key_IdsPersistor.class)
    Api_Key_Ids[] apiKeyIds = { new Api_Key_Ids(null) };

    /**
     * One API key ID row, with the same single null-text default row.
     */
    static final class Api_Key_Ids implements WidgetGroup {
            Api_Key_Ids() {
            }

            Api_Key_Ids(final String text) {
                this.text = text;
            }

            @Widget(title = "", description = "")
            String text;
        }

    // Set Models (parameter)
    @Widget(title = "Set Models", description = "Enable to set the optional field <b>Models</b>")
    @ValueReference(ModelsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelsEnabled = false;

    /**
     * Shows the Models array only while modelsEnabled is true.
     */
    private static final class ModelsEnabledRef implements BooleanReference {
    }

    // Models (parameter)
    @Widget(title = "Models", description = """
            Return only usage for these models.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(ModelsPersistor.class)
    Models[] models = { new Models(null) };

    /**
     * One model row, with the same single null-text default row.
     */
    static final class Models implements WidgetGroup {
            Models() {
            }

            Models(final String text) {
                this.text = text;
            }

            @Widget(title = "", description = "")
            String text;
        }

    // Set Group By (parameter)
    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    /**
     * Shows the Group By array only while groupByEnabled is true.
     */
    private static final class GroupByEnabledRef implements BooleanReference {
    }

    // Group By (parameter)
    @Widget(title = "Group By", description = """
            Group the usage data by the specified fields. Support fields include <tt>project_id</tt>, <tt>user_id</tt>, <tt>api_key_id</tt>, <tt>model</tt> or any combination of them.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = { new Group_By(GROUP_BY_VALUES[0]) };
    /**
     * The order matters for the default: groupBy starts with one row holding element 0,
     * project_id.
     */
    private static final String[] GROUP_BY_VALUES = {"project_id", "user_id", "api_key_id", "model"};

    // Set Limit (parameter)
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Shows Limit only while limitEnabled is true.
     */
    private static final class LimitEnabledRef implements BooleanReference {
    }

    // Limit (parameter)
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
    @NumberInputWidget
    int limit = 0;

    // Set Page (parameter)
    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    /**
     * Shows Page only while pageEnabled is true.
     */
    private static final class PageEnabledRef implements BooleanReference {
    }

    // Page (parameter)
    @Widget(title = "Page", description = """
            A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    String page = null;

    // Result Format (parameter)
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
    @ChoicesProvider(UsageAudioSpeechesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default result format. The first mapper applies a Jolt shift that moves the
     * response's object, data, has_more and next_page fields into row 0, columns 0 to 3. Those
     * columns match the four body columns, which are added in the same order as Object, Data, Has
     * More and Next Page. The second mapper is built with only withBody set.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Draws the dialog options from MAPPERS, so the offered identifiers and the lookup in
     * getResponseMapper come from one array.
     */
    private static final class UsageAudioSpeechesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches linearly by identifier, and the first match wins. If resultFormat matches no
        // mapper, for example a stored identifier absent from MAPPERS, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only resultFormat is required. Every other field either has a default or is sent only
        // when its toggle is set.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The request asks for a JSON response, which fits the Jolt mapping in MAPPERS[0].
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds the parameters in a fixed order: start_time first, then each optional field whose
     * toggle is set. Array fields add one Param per row under the same name. For example, the
     * defaults plus limitEnabled with limit 7 give start_time=0 followed by limit=7.
     */
    @Override
    public List<Param> getQueryParams() {
        var params = new ArrayList<Param>();
        // start_time has no toggle, so it is always sent, even when left at 0.
        params.add(new Param("start_time", startTime));
        // endTime is read only when its toggle is on. A value left over from earlier editing while
        // the field was hidden is ignored.
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (projectIdsEnabled) {
            // Each row's text goes in unchanged. Two rows give project_ids twice, and a default
            // row that was never filled gives a null value.
            Arrays.stream(projectIds).forEach(v -> params.add(new Param("project_ids", v.text)));
        }
        if (userIdsEnabled) {
            Arrays.stream(userIds).forEach(v -> params.add(new Param("user_ids", v.text)));
        }
        if (apiKeyIdsEnabled) {
            Arrays.stream(apiKeyIds).forEach(v -> params.add(new Param("api_key_ids", v.text)));
        }
        if (modelsEnabled) {
            Arrays.stream(models).forEach(v -> params.add(new Param("models", v.text)));
        }
        if (groupByEnabled) {
            // Rows project_id and model give two group_by parameters in row order.
            Arrays.stream(groupBy).forEach(v -> params.add(new Param("group_by", v.text)));
        }
        if (limitEnabled) {
            // The limit is sent as the stored int. The per-bucket-width bounds in the field
            // description are not checked here.
            params.add(new Param("limit", limit));
        }
        if (pageEnabled) {
            // The cursor taken from a previous response's next_page goes in as typed, including
            // the null default if it was never edited.
            params.add(new Param("page", page));
        }
        return params;
    }

    /**
     * This is a GET request, so no body type is declared.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * There is no body, so there is no JSON content, and this matches BodyType.NONE above.
     */
    @Override
    public String getJsonBody() {
        return null;
    }
}
