/*
 * Holds the dialog settings for the embeddings usage request and turns them into query parameters
 * and a response mapper for the shared HTTP request model. Each optional field is paired with a
 * boolean toggle whose BooleanReference drives a SHOW effect on the value widget. getQueryParams
 * emits a value only when its toggle is on, while start_time is sent unconditionally. List filters
 * wrap each string in a one-field WidgetGroup so ArrayWidget can edit them, and custom persistors
 * flatten those arrays to plain string arrays in the settings. The Result Format string picks one
 * of the two mappers in MAPPERS by identifier.
 */
package com.bratavan.nodes.openai.v1.operation.usageembeddings;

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
 * Implements the contract the request model reads: query params, body type, response type,
 * response mapper and validation.
 */
class UsageEmbeddingsNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Start Time", description = "Start time (Unix seconds) of the query time range, inclusive.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int startTime = 0;

    /**
     * The ValueReference lets End Time show only while this is true. getQueryParams checks the
     * same flag, so a hidden value keeps its setting but is not sent.
     */
    @Widget(title = "Set End Time", description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    /**
     * An empty marker type that only names the toggle for the Effect predicate; the other
     * *EnabledRef classes work the same way.
     */
    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    @Widget(title = "End Time", description = "End time (Unix seconds) of the query time range, exclusive.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndTimeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int endTime = 0;

    @Widget(title = "Set Bucket Width", description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to "1d", and the dialog limits it to the three values in BUCKET_WIDTH_VALUES.
     */
    @Widget(title = "Bucket Width", description = "Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    /**
     * Arrays.asList returns a fixed-size view backed by BUCKET_WIDTH_VALUES, so the dialog always
     * offers exactly those three widths in that order.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    private static final String[] BUCKET_WIDTH_VALUES = new String[] { "1m", "1h", "1d" };

    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    /**
     * The default holds one entry whose text is null. Enabling the toggle without editing it
     * therefore adds one project_ids param carrying null.
     */
    @Widget(title = "Project Ids", description = "Return only usage for these projects.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = { new Project_Ids(null) };

    /**
     * Stores the array as a flat string array under "projectIds" rather than as nested group
     * settings. For example, rows "p1" and "p2" are saved as ["p1","p2"], and load turns them back
     * into two Project_Ids through the one-argument constructor.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {

        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            String[] val = settings.getStringArray(Project_IdsPersistor.CONFIG_KEY);
            return Arrays.stream(val).map(Project_Ids::new).toArray(Project_Ids[]::new);
        }

        @Override
        public void save(final Project_Ids[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(Project_IdsPersistor.CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { Project_IdsPersistor.CONFIG_KEY } };
        }
    }

    /**
     * A one-field wrapper that lets ArrayWidget show each id as its own editable row. The
     * one-argument constructor is used by the default value and by the persistor's load.
     */
    static final class Project_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        Project_Ids() {
        }

        Project_Ids(final String value) {
            text = value;
        }
    }

    @Widget(title = "Set User Ids", description = "Enable to set the optional field <b>User Ids</b>")
    @ValueReference(UserIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userIdsEnabled = false;

    private static final class UserIdsEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern as projectIds, but under the settings key "userIds" and the query name
     * user_ids.
     */
    @Widget(title = "User Ids", description = "Return only usage for these users.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(User_IdsPersistor.class)
    User_Ids[] userIds = { new User_Ids(null) };

    /**
     * Mirrors Project_IdsPersistor; only the key differs, and it must stay different so the two
     * arrays don't overwrite each other.
     */
    private static final class User_IdsPersistor implements NodeParametersPersistor<User_Ids[]> {

        static final String CONFIG_KEY = "userIds";

        @Override
        public User_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            String[] val = settings.getStringArray(User_IdsPersistor.CONFIG_KEY);
            return Arrays.stream(val).map(User_Ids::new).toArray(User_Ids[]::new);
        }

        @Override
        public void save(final User_Ids[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(User_IdsPersistor.CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { User_IdsPersistor.CONFIG_KEY } };
        }
    }

    static final class User_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        User_Ids() {
        }

        User_Ids(final String value) {
            text = value;
        }
    }

    @Widget(title = "Set Api Key Ids", description = "Enable to set the optional field <b>Api Key Ids</b>")
    @ValueReference(ApiKeyIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyIdsEnabled = false;

    private static final class ApiKeyIdsEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern again, with settings key "apiKeyIds" and query name api_key_ids.
     */
    @Widget(title = "Api Key Ids", description = "Return only usage for these API keys.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Api_Key_IdsPersistor.class)
    Api_Key_Ids[] apiKeyIds = { new Api_Key_Ids(null) };

    private static final class Api_Key_IdsPersistor implements NodeParametersPersistor<Api_Key_Ids[]> {

        static final String CONFIG_KEY = "apiKeyIds";

        @Override
        public Api_Key_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            String[] val = settings.getStringArray(Api_Key_IdsPersistor.CONFIG_KEY);
            return Arrays.stream(val).map(Api_Key_Ids::new).toArray(Api_Key_Ids[]::new);
        }

        @Override
        public void save(final Api_Key_Ids[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(Api_Key_IdsPersistor.CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { Api_Key_IdsPersistor.CONFIG_KEY } };
        }
    }

    static final class Api_Key_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        Api_Key_Ids() {
        }

        Api_Key_Ids(final String value) {
            text = value;
        }
    }

    @Widget(title = "Set Models", description = "Enable to set the optional field <b>Models</b>")
    @ValueReference(ModelsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelsEnabled = false;

    private static final class ModelsEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern again, with settings key "models" and query name models.
     */
    @Widget(title = "Models", description = "Return only usage for these models.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(ModelsPersistor.class)
    Models[] models = { new Models(null) };

    private static final class ModelsPersistor implements NodeParametersPersistor<Models[]> {

        static final String CONFIG_KEY = "models";

        @Override
        public Models[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            String[] val = settings.getStringArray(ModelsPersistor.CONFIG_KEY);
            return Arrays.stream(val).map(Models::new).toArray(Models[]::new);
        }

        @Override
        public void save(final Models[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(ModelsPersistor.CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { ModelsPersistor.CONFIG_KEY } };
        }
    }

    static final class Models implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        Models() {
        }

        Models(final String value) {
            text = value;
        }
    }

    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    private static final class GroupByEnabledRef implements BooleanReference {
    }

    /**
     * The default row is GROUP_BY_VALUES[0], "project_id". That array is declared further down,
     * which works because static fields are set when the class initializes, before any instance
     * initializer runs.
     */
    @Widget(title = "Group By", description = "Group the usage data by the specified fields. Support fields include <tt>project_id</tt>, <tt>user_id</tt>, <tt>api_key_id</tt>, <tt>model</tt> or any combination of them.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = { new Group_By(GROUP_BY_VALUES[0]) };

    /**
     * Flattens the rows to a string array under "groupBy", just like the other list persistors.
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {

        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            String[] val = settings.getStringArray(Group_ByPersistor.CONFIG_KEY);
            return Arrays.stream(val).map(Group_By::new).toArray(Group_By[]::new);
        }

        @Override
        public void save(final Group_By[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(Group_ByPersistor.CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { Group_ByPersistor.CONFIG_KEY } };
        }
    }

    /**
     * Unlike the other wrappers, its text carries a choices provider, so each row can only be one
     * of the four GROUP_BY_VALUES.
     */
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

        Group_By(final String value) {
            text = value;
        }
    }

    private static final String[] GROUP_BY_VALUES = new String[] { "project_id", "user_id", "api_key_id", "model" };

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * No range is checked here. Enabling the toggle without editing sends limit=0.
     */
    @Widget(title = "Limit", description = "\t<p>Specifies the number of buckets to return.</p>\n<ul>\n<li><tt>bucket_width=1d</tt>: default: 7, max: 31</li>\n<li><tt>bucket_width=1h</tt>: default: 24, max: 168</li>\n<li><tt>bucket_width=1m</tt>: default: 60, max: 1440</li>\n</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to null, so enabling the toggle without typing a cursor adds a page param carrying
     * null.
     */
    @Widget(title = "Page", description = "A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    String page = null;

    /**
     * ResponseMapperMigration handles loading older settings for this field. The default is the
     * identifier of MAPPERS[0], the structured table mapper.
     */
    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(UsageEmbeddingsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands the dialog the same MAPPERS array that getResponseMapper searches, so every offered
     * choice can be resolved.
     */
    private static final class UsageEmbeddingsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return UsageEmbeddingsNodeParameters.MAPPERS;
        }
    }

    /**
     * Order matters: index 0 is the default Result Format. The Jolt shift moves four top-level
     * response fields into row 0, columns 0 to 3, matching the order of the addBodyColumn calls.
     * For example, {"object":"list","data":[...],"has_more":true,"next_page":"x"} becomes one row
     * with Object "list", Data as JSON, Has More true and Next Page "x".
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Runs a linear search by identifier. If resultFormat names no mapper in MAPPERS,
        // including a null value that validate would reject, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Result Format is the only setting checked here; an empty string is rejected just like
        // null.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        // Parameters are added in a fixed order, starting with start_time. Each list filter adds
        // one Param per row under the same name, so projectIds rows "a" and "b" give project_ids=a
        // and then project_ids=b.
        List<Param> params = new ArrayList<>();
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (projectIdsEnabled) {
            Arrays.stream(projectIds).forEach(value -> params.add(new Param("project_ids", value.text)));
        }
        if (userIdsEnabled) {
            Arrays.stream(userIds).forEach(value -> params.add(new Param("user_ids", value.text)));
        }
        if (apiKeyIdsEnabled) {
            Arrays.stream(apiKeyIds).forEach(value -> params.add(new Param("api_key_ids", value.text)));
        }
        if (modelsEnabled) {
            Arrays.stream(models).forEach(value -> params.add(new Param("models", value.text)));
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
        // The request is a GET with query parameters only, so no body type is declared.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        // Returns null to match BodyType.NONE, since there is no body to serialize.
        return null;
    }
}
