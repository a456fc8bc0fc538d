/*
 * Holds the settings for the completions usage request and turns them into query parameters and a
 * result mapping, exposed through the HttpRequestNodeParameters methods. Each optional query field
 * is paired with a boolean toggle. The toggle's reference drives an Effect that shows the field
 * only while it is ticked, and getQueryParams checks the same toggle, so a hidden value stays in
 * the settings but is not sent. String lists are wrapped in small widget groups so they can be
 * edited as array rows, and their persistors store them as plain string arrays. The result format
 * picks one of two static response mappers by identifier.
 */
package com.bratavan.nodes.openai.v1.operation.usagecompletions;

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

@SuppressWarnings("restriction")
class UsageCompletionsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent on every request, even at its default of 0, because getQueryParams adds start_time
     * without checking any toggle. If saved settings lack this key, loadDefaultIfAbsent loads 0
     * instead of failing.
     */
    @Widget(title = "Start Time", description = """
            Start time (Unix seconds) of the query time range, inclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int startTime = 0;

    /**
     * This toggle pattern is repeated for every optional field below. The ValueReference exposes
     * this boolean to the Effect on End Time, and getQueryParams adds end_time only while it is
     * true.
     */
    @Widget(title = "Set End Time", description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    /**
     * A marker type only; it names the boolean so the Effect predicate on endTime can refer to it.
     */
    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while endTimeEnabled is true; hiding it does not reset the stored value.
     */
    @Widget(title = "End Time", description = """
            End time (Unix seconds) of the query time range, exclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = EndTimeEnabledRef.class)
    @NumberInputWidget
    int endTime = 0;

    @Widget(title = "Set Bucket Width", description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    /**
     * The offered values come from Bucket_WidthChoicesProvider, and the initial value 1d matches
     * the last entry of BUCKET_WIDTH_VALUES.
     */
    @Widget(title = "Bucket Width", description = """
            Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = BucketWidthEnabledRef.class)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    /**
     * The choices are listed in this order.
     */
    private static final String[] BUCKET_WIDTH_VALUES = new String[] {
        "1m", "1h", "1d",
    };

    /**
     * Each call returns a fixed-size list view over the shared static array, so the choices and
     * the default come from one place.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element whose text is null, so the array widget begins with a single empty
     * row. The persistor named here, not default handling, decides how the array is written and
     * read.
     */
    @Widget(title = "Project Ids", description = """
            Return only usage for these projects.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = ProjectIdsEnabledRef.class)
    @ArrayWidget
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = new Project_Ids[] {
        new Project_Ids(null)
    };

    /**
     * Wraps a single string so it can be one row of the array widget. The no-argument constructor
     * lets the framework create empty rows.
     */
    static final class Project_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        /**
         * Leaves text null, the same state as the default row.
         */
        Project_Ids() {
        }

        Project_Ids(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the rows flat as a string array under "projectIds" instead of as nested groups. For
     * example, rows "p1" and "p2" are saved as ["p1","p2"] and load back as two wrappers in the
     * same order.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {
        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // An empty stored array loads as an empty array, so no project_ids are sent even when
            // the toggle is on.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Project_Ids::new) //
                .toArray(Project_Ids[]::new);
        }

        @Override
        public void save(final Project_Ids[] obj, final NodeSettingsWO settings) {
            // Null row texts are copied into the string array unchanged.
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings path this persistor writes; it must stay equal to the key
         * used in load and save.
         */
        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] {
                    CONFIG_KEY
                },
            };
        }
    }

    @Widget(title = "Set User Ids", description = "Enable to set the optional field <b>User Ids</b>")
    @ValueReference(UserIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userIdsEnabled = false;

    private static final class UserIdsEnabledRef implements BooleanReference {
    }

    /**
     * Same layout as Project Ids: a toggle, a default of one empty row, and a flat string-array
     * persistor, here under "userIds".
     */
    @Widget(title = "User Ids", description = """
            Return only usage for these users.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = UserIdsEnabledRef.class)
    @ArrayWidget
    @Persistor(User_IdsPersistor.class)
    User_Ids[] userIds = new User_Ids[] {
        new User_Ids(null)
    };

    static final class User_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        User_Ids() {
        }

        User_Ids(final String text) {
            this.text = text;
        }
    }

    /**
     * Matches Project_IdsPersistor except for the wrapper type and the key "userIds"; load, save
     * and getConfigPaths must keep sharing that key, or saved rows will not reload.
     */
    private static final class User_IdsPersistor implements NodeParametersPersistor<User_Ids[]> {
        static final String CONFIG_KEY = "userIds";

        @Override
        public User_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(User_Ids::new) //
                .toArray(User_Ids[]::new);
        }

        @Override
        public void save(final User_Ids[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] {
                    CONFIG_KEY
                },
            };
        }
    }

    @Widget(title = "Set Api Key Ids", description = "Enable to set the optional field <b>Api Key Ids</b>")
    @ValueReference(ApiKeyIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyIdsEnabled = false;

    private static final class ApiKeyIdsEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern as the other id lists, stored under "apiKeyIds" and sent as repeated
     * api_key_ids parameters.
     */
    @Widget(title = "Api Key Ids", description = """
            Return only usage for these API keys.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = ApiKeyIdsEnabledRef.class)
    @ArrayWidget
    @Persistor(Api_Key_IdsPersistor.class)
    Api_Key_Ids[] apiKeyIds = new Api_Key_Ids[] {
        new Api_Key_Ids(null)
    };

    static final class Api_Key_Ids implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        Api_Key_Ids() {
        }

        Api_Key_Ids(final String text) {
            this.text = text;
        }
    }

    private static final class Api_Key_IdsPersistor implements NodeParametersPersistor<Api_Key_Ids[]> {
        static final String CONFIG_KEY = "apiKeyIds";

        @Override
        public Api_Key_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Api_Key_Ids::new) //
                .toArray(Api_Key_Ids[]::new);
        }

        @Override
        public void save(final Api_Key_Ids[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] {
                    CONFIG_KEY
                },
            };
        }
    }

    @Widget(title = "Set Models", description = "Enable to set the optional field <b>Models</b>")
    @ValueReference(ModelsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelsEnabled = false;

    private static final class ModelsEnabledRef implements BooleanReference {
    }

    /**
     * Same pattern again, stored under "models" and sent as repeated models parameters.
     */
    @Widget(title = "Models", description = """
            Return only usage for these models.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = ModelsEnabledRef.class)
    @ArrayWidget
    @Persistor(ModelsPersistor.class)
    Models[] models = new Models[] {
        new Models(null)
    };

    static final class Models implements WidgetGroup {
        @Widget(title = "", description = "")
        String text;

        Models() {
        }

        Models(final String text) {
            this.text = text;
        }
    }

    private static final class ModelsPersistor implements NodeParametersPersistor<Models[]> {
        static final String CONFIG_KEY = "models";

        @Override
        public Models[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Models::new) //
                .toArray(Models[]::new);
        }

        @Override
        public void save(final Models[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] {
                    CONFIG_KEY
                },
            };
        }
    }

    @Widget(title = "Set Batch", description = "Enable to set the optional field <b>Batch</b>")
    @ValueReference(BatchEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean batchEnabled = false;

    private static final class BatchEnabledRef implements BooleanReference {
    }

    /**
     * Kept as a string, not a boolean, so the dialog can offer choices from the shared boolean
     * choices provider; the request receives this string as it is.
     */
    @Widget(title = "Batch", description = """
            If <tt>true</tt>, return batch jobs only. If <tt>false</tt>, return non-batch jobs only. By default, return both.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = BatchEnabledRef.class)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(BatchPersistor.class)
    String batch = "false";

    /**
     * Supplies only the key "batch"; reading and writing the string are inherited from
     * BooleanChoicesPersistor.
     */
    private static final class BatchPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "batch";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    private static final class GroupByEnabledRef implements BooleanReference {
    }

    /**
     * Each row is one field name chosen from GROUP_BY_VALUES, and the default row is project_id,
     * the first entry. The initializer can use GROUP_BY_VALUES even though it is declared further
     * down, because static fields are set when the class is initialized, before any instance
     * initializer runs.
     */
    @Widget(title = "Group By", description = """
            Group the usage data by the specified fields. Support fields include <tt>project_id</tt>, <tt>user_id</tt>, <tt>api_key_id</tt>, <tt>model</tt>, <tt>batch</tt> or any combination of them.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = GroupByEnabledRef.class)
    @ArrayWidget
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = new Group_By[] {
        new Group_By(GROUP_BY_VALUES[0])
    };

    /**
     * Order matters here: index 0 supplies the default row of groupBy, and the choice list follows
     * this order.
     */
    private static final String[] GROUP_BY_VALUES = new String[] {
        "project_id", "user_id", "api_key_id", "model", "batch",
    };

    /**
     * Unlike the other list wrappers, each row's text is picked from a fixed choice list rather
     * than typed freely.
     */
    static final class Group_By implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Group_ByChoicesProvider.class)
        String text;

        Group_By() {
        }

        Group_By(final String text) {
            this.text = text;
        }

        /**
         * Nested inside Group_By but reads the outer class's static array, so the choices and the
         * default row come from the same five names.
         */
        private static final class Group_ByChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(GROUP_BY_VALUES);
            }
        }
    }

    /**
     * Stores the rows flat as a string array under "groupBy", with the same round trip as the
     * id-list persistors.
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {
        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Group_By::new) //
                .toArray(Group_By[]::new);
        }

        @Override
        public void save(final Group_By[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {
                new String[] {
                    CONFIG_KEY
                },
            };
        }
    }

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * No range is checked here against the per-width maxima listed in the description. The default
     * of 0 is sent only when Set Limit is ticked.
     */
    @Widget(title = "Limit", description = """
            \t<p>Specifies the number of buckets to return.</p>
            <ul>
            <li><tt>bucket_width=1d</tt>: default: 7, max: 31</li>
            <li><tt>bucket_width=1h</tt>: default: 24, max: 168</li>
            <li><tt>bucket_width=1m</tt>: default: 60, max: 1440</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = LimitEnabledRef.class)
    @NumberInputWidget
    int limit = 0;

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Null by default. The description says the cursor comes from the next_page value of an
     * earlier response, which the structured table puts in its Next Page column.
     */
    @Widget(title = "Page", description = """
            A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = Effect.EffectType.SHOW, predicate = PageEnabledRef.class)
    String page = null;

    /**
     * Stores a mapper identifier that getResponseMapper looks up in MAPPERS. Loading goes through
     * ResponseMapperMigration rather than loadDefaultIfAbsent.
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
            """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UsageCompletionsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0, the structured table, is the default result format. Its Jolt shift moves the
     * top-level keys object, data, has_more and next_page into cells 0 to 3 of row 0, in the same
     * order as the four body columns added after it; reordering either side without the other
     * would put values under the wrong column. Index 1 returns the raw body instead.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build(),
    };

    /**
     * Supplies the Result Format choices from this class's own MAPPERS, so the choices and the
     * lookup in getResponseMapper use the same array.
     */
    private static final class UsageCompletionsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order for a matching identifier. If resultFormat matches none,
        // orElseThrow raises NoSuchElementException rather than falling back to the default.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Only the result format is checked; the numeric fields and list rows are not validated here.
     */
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Declares a JSON response type, which is the format the structured-table mapper's Jolt spec
     * works on.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds the list in a fixed order: start_time first, then each enabled field in declaration
     * order. List fields add one Param per row, all under the same name. For example, projectIds
     * rows "p1" and "p2" with the toggle on give project_ids=p1 and then project_ids=p2, while an
     * empty array adds nothing.
     */
    @Override
    public List<Param> getQueryParams() {
        final ArrayList<Param> params = new ArrayList<>();
        // Not guarded by any toggle, so start_time is present in every request.
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (projectIdsEnabled) {
            Arrays.stream(projectIds)//
                .forEach(v -> params.add(new Param("project_ids", v.text)));
        }
        if (userIdsEnabled) {
            Arrays.stream(userIds)//
                .forEach(v -> params.add(new Param("user_ids", v.text)));
        }
        if (apiKeyIdsEnabled) {
            Arrays.stream(apiKeyIds)//
                .forEach(v -> params.add(new Param("api_key_ids", v.text)));
        }
        if (modelsEnabled) {
            Arrays.stream(models)//
                .forEach(v -> params.add(new Param("models", v.text)));
        }
        // The stored string is sent as the batch value.
        if (batchEnabled) {
            params.add(new Param("batch", batch));
        }
        if (groupByEnabled) {
            Arrays.stream(groupBy)//
                .forEach(v -> params.add(new Param("group_by", v.text)));
        }
        // With the toggle on, the stored int is sent as it is, including 0.
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        // Passes the stored cursor as it is, including null when nothing was entered.
        if (pageEnabled) {
            params.add(new Param("page", page));
        }
        // Returns a new mutable list on each call.
        return params;
    }

    /**
     * There is no request body, which fits the GET method set in the factory.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * Returns null because the body type is NONE.
     */
    @Override
    public String getJsonBody() {
        return null;
    }

}
