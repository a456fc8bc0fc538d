/*
 * Holds the dialog settings for the audio transcriptions usage request and turns them into query
 * parameters and a response mapper. Each optional setting is paired with a boolean toggle whose
 * reference class drives a SHOW effect on the value field. getQueryParams adds a parameter only
 * when its toggle is on, while start_time is sent unconditionally. List settings are arrays of
 * one-string groups that dedicated persistors store as flat string arrays. resultFormat picks one
 * of the two entries in MAPPERS by identifier, and validate only requires it to be non-empty.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiotranscriptions;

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

class UsageAudioTranscriptionsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Has no toggle, so it is always sent as start_time, including the default of 0 when the user
     * leaves it unchanged.
     */
    @Widget(title = "Start Time",
        description = "Start time (Unix seconds) of the query time range, inclusive.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int startTime = 0;

    /**
     * Its reference class is the predicate for the SHOW effect on endTime, and getQueryParams adds
     * end_time only while this is true.
     */
    @Widget(title = "Set End Time",
        description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    @Widget(title = "End Time",
        description = "End time (Unix seconds) of the query time range, exclusive.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndTimeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int endTime = 0;

    @Widget(title = "Set Bucket Width",
        description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "1d", and the dialog offers only the entries of BUCKET_WIDTH_VALUES; the value
     * is sent only when bucketWidthEnabled is true.
     */
    @Widget(title = "Bucket Width",
        description = "Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    /**
     * The order of this array is the order of the choices in the dialog.
     */
    private static final String[] BUCKET_WIDTH_VALUES = new String[] { "1m", "1h", "1d" };

    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Returns a fixed-size list view backed by the static array.
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    @Widget(title = "Set Project Ids",
        description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    /**
     * The default holds a single entry whose text is null, so turning the toggle on without
     * editing the entry adds one project_ids parameter that carries null.
     */
    @Widget(title = "Project Ids",
        description = "Return only usage for these projects.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = new Project_Ids[] { new Project_Ids(null) };

    /**
     * Wraps one string so that each array element can be shown as a row of the array widget; the
     * String constructor is what the persistor uses when it loads.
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

    @Widget(title = "Set User Ids",
        description = "Enable to set the optional field <b>User Ids</b>")
    @ValueReference(UserIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userIdsEnabled = false;

    private static final class UserIdsEnabledRef implements BooleanReference {
    }

    /**
     * Same shape as projectIds: one null entry by default, and each element becomes its own
     * user_ids parameter when enabled.
     */
    @Widget(title = "User Ids",
        description = "Return only usage for these users.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(User_IdsPersistor.class)
    User_Ids[] userIds = new User_Ids[] { new User_Ids(null) };

    static final class User_Ids implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        User_Ids() {
        }

        User_Ids(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Set Api Key Ids",
        description = "Enable to set the optional field <b>Api Key Ids</b>")
    @ValueReference(ApiKeyIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyIdsEnabled = false;

    private static final class ApiKeyIdsEnabledRef implements BooleanReference {
    }

    /**
     * Same shape as projectIds, emitted as api_key_ids parameters.
     */
    @Widget(title = "Api Key Ids",
        description = "Return only usage for these API keys.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Api_Key_IdsPersistor.class)
    Api_Key_Ids[] apiKeyIds = new Api_Key_Ids[] { new Api_Key_Ids(null) };

    static final class Api_Key_Ids implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        Api_Key_Ids() {
        }

        Api_Key_Ids(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Set Models",
        description = "Enable to set the optional field <b>Models</b>")
    @ValueReference(ModelsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelsEnabled = false;

    private static final class ModelsEnabledRef implements BooleanReference {
    }

    /**
     * Same shape as projectIds, emitted as models parameters.
     */
    @Widget(title = "Models",
        description = "Return only usage for these models.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(ModelsPersistor.class)
    Models[] models = new Models[] { new Models(null) };

    static final class Models implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        Models() {
        }

        Models(final String text) {
            this.text = text;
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
        description = "Group the usage data by the specified fields. Support fields include <tt>project_id</tt>, <tt>user_id</tt>, <tt>api_key_id</tt>, <tt>model</tt> or any combination of them.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = new Group_By[] { new Group_By(GROUP_BY_VALUES[0]) };

    /**
     * These are the only choices offered for each group_by row.
     */
    private static final String[] GROUP_BY_VALUES = new String[] { "project_id", "user_id", "api_key_id", "model" };

    static final class Group_By implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Group_ByChoicesProvider.class)
        String text;

        Group_By() {
        }

        Group_By(final String text) {
            this.text = text;
        }

        private static final class Group_ByChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(GROUP_BY_VALUES);
            }
        }

    }

    @Widget(title = "Set Limit",
        description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to 0 and is sent unchanged when enabled; the per-bucket-width ranges in the
     * description are not checked by this class.
     */
    @Widget(title = "Limit",
        description = """
            \t<p>Specifies the number of buckets to return.</p>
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

    @Widget(title = "Set Page",
        description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to null, so enabling the toggle without typing a cursor adds a page parameter with
     * a null value.
     */
    @Widget(title = "Page",
        description = "A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    String page = null;

    /**
     * The default is the identifier of MAPPERS[0], the structured table. The dialog choices come
     * from the provider that returns MAPPERS, and saved values pass through
     * ResponseMapperMigration.
     */
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Object:</b> </li>
            \t<li><b>Data:</b> </li>
            \t<li><b>Has More:</b> </li>
            \t<li><b>Next Page:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UsageAudioTranscriptionsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format. The Jolt shift moves the top-level object, data, has_more and
     * next_page fields into row 0, columns 0 to 3, which line up in order with the four body
     * columns. For example, {"object":"page","data":[…],"has_more":true,"next_page":"x"} becomes
     * one row of "page", the data array as JSON, true and "x". The second mapper returns the raw
     * response body.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
                                "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build(),
        new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Passing MAPPERS to the shared base provider keeps the dialog choices and getResponseMapper
     * working from the same array.
     */
    private static final class UsageAudioTranscriptionsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Scans MAPPERS in order and returns the first whose identifier equals resultFormat.
        // orElseThrow raises NoSuchElementException when none matches, and validate does not catch
        // that case because it checks only for null or empty.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects both null and "", so neither value reaches getResponseMapper's lookup.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Fixed to JSON, which is the input the Jolt mapping in MAPPERS works on.
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        // Parameters are added in a fixed order, starting with start_time and ending with page.
        final var params = new ArrayList<Param>();
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", this.endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", this.bucketWidth));
        }
        if (projectIdsEnabled) {
            // Each array element becomes a separate Param with the same name; for example, entries
            // "p1" and "p2" give two project_ids entries, and an empty array adds none.
            Arrays.stream(this.projectIds).forEach(value -> params.add(new Param("project_ids", value.text)));
        }
        if (userIdsEnabled) {
            Arrays.stream(this.userIds).forEach(value -> params.add(new Param("user_ids", value.text)));
        }
        if (apiKeyIdsEnabled) {
            Arrays.stream(this.apiKeyIds).forEach(value -> params.add(new Param("api_key_ids", value.text)));
        }
        if (modelsEnabled) {
            Arrays.stream(this.models).forEach(value -> params.add(new Param("models", value.text)));
        }
        if (groupByEnabled) {
            // Values are not checked against GROUP_BY_VALUES here, so any text loaded from
            // settings is sent as it is.
            Arrays.stream(this.groupBy).forEach(value -> params.add(new Param("group_by", value.text)));
        }
        if (limitEnabled) {
            params.add(new Param("limit", this.limit));
        }
        if (pageEnabled) {
            params.add(new Param("page", this.page));
        }
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The request sends no body, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

    /**
     * Stores the texts of projectIds as one string array under "projectIds" and rebuilds one
     * Project_Ids per string on load. This keeps the settings format a flat array instead of a
     * list of nested groups.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {
        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // An InvalidSettingsException from the string-array lookup is passed on to the caller.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Project_Ids::new).toArray(Project_Ids[]::new);
        }

        @Override
        public void save(final Project_Ids[] obj, final NodeSettingsWO settings) {
            // Element order is kept, so the order of the query parameters survives a save and load
            // round trip.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings key this persistor writes, which must match CONFIG_KEY.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Works the same way as Project_IdsPersistor, under the key "userIds".
     */
    private static final class User_IdsPersistor implements NodeParametersPersistor<User_Ids[]> {
        static final String CONFIG_KEY = "userIds";

        @Override
        public User_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(User_Ids::new).toArray(User_Ids[]::new);
        }

        @Override
        public void save(final User_Ids[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Works the same way as Project_IdsPersistor, under the key "apiKeyIds".
     */
    private static final class Api_Key_IdsPersistor implements NodeParametersPersistor<Api_Key_Ids[]> {
        static final String CONFIG_KEY = "apiKeyIds";

        @Override
        public Api_Key_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Api_Key_Ids::new).toArray(Api_Key_Ids[]::new);
        }

        @Override
        public void save(final Api_Key_Ids[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Works the same way as Project_IdsPersistor, under the key "models".
     */
    private static final class ModelsPersistor implements NodeParametersPersistor<Models[]> {
        static final String CONFIG_KEY = "models";

        @Override
        public Models[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Models::new).toArray(Models[]::new);
        }

        @Override
        public void save(final Models[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Works the same way as Project_IdsPersistor, under the key "groupBy". Loaded strings are
     * wrapped as they are, without being checked against GROUP_BY_VALUES.
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {
        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Group_By::new).toArray(Group_By[]::new);
        }

        @Override
        public void save(final Group_By[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

}
