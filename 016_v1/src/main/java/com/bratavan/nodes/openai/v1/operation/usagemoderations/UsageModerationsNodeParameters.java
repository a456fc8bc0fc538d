/*
 * Holds the settings of the moderations usage request and exposes them through
 * HttpRequestNodeParameters as query parameters, a response type, a response mapper and a body
 * type. Each optional query field has a boolean enable flag. A BooleanReference on that flag
 * drives an @Effect that shows the field only while the flag is on, and getQueryParams adds the
 * field only when its flag is true. List fields are arrays of wrappers that each hold one string,
 * and dedicated persistors store them as flat string arrays. The stored result format must equal
 * the identifier of one of the MAPPERS, which getResponseMapper searches by that identifier.
 */
package com.bratavan.nodes.openai.v1.operation.usagemoderations;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * <p/>
 * Get moderations usage details for the organization.
 * 
 * <p/>
 */
@SuppressWarnings("restriction")
class UsageModerationsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the User_Ids array under the single key "userIds" as a plain string array of each
     * wrapper's text, and rebuilds one wrapper per string on load. The other list persistors below
     * have the same shape with their own keys.
     */
    private static final class User_IdsPersistor implements NodeParametersPersistor<User_Ids[]> {

        static final String CONFIG_KEY = "userIds";

        @Override
        public User_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // The order is kept: a stored array of n strings yields n wrappers in the same order,
            // so a save followed by a load round-trips the list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(User_Ids::new) //
                    .toArray(User_Ids[]::new);
        }

        @Override
        public void save(User_Ids[] obj, NodeSettingsWO settings) {
            // A wrapper whose text is null becomes a null element in the saved array.
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports one path of one key, the same key that save writes.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Persists Project_Ids under "projectIds" as a string array, one element per wrapper, in
     * order.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {

        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Project_Ids::new) //
                    .toArray(Project_Ids[]::new);
        }

        @Override
        public void save(Project_Ids[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Persists Models under "models" as a string array, one element per wrapper, in order.
     */
    private static final class ModelsPersistor implements NodeParametersPersistor<Models[]> {

        static final String CONFIG_KEY = "models";

        @Override
        public Models[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Models::new) //
                    .toArray(Models[]::new);
        }

        @Override
        public void save(Models[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Persists Group_By under "groupBy" as a string array, one element per wrapper, in order.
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
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One Group_By entry whose text is picked from the fixed GROUP_BY_VALUES list and not typed
     * freely.
     */
    static final class Group_By implements WidgetGroup {

        private static final class Group_ByChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // GROUP_BY_VALUES is a static field of the outer class, so it is already set when
                // the dialog asks for choices.
                return Arrays.asList(GROUP_BY_VALUES);
            }
        }

        Group_By() {
        }

        Group_By(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Group_ByChoicesProvider.class)
        String text;
    }

    /**
     * Offers the BUCKET_WIDTH_VALUES entries, in their declared order, as the choices for
     * bucketWidth.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    /**
     * Persists Api_Key_Ids under "apiKeyIds" as a string array, one element per wrapper, in order.
     */
    private static final class Api_Key_IdsPersistor implements NodeParametersPersistor<Api_Key_Ids[]> {

        static final String CONFIG_KEY = "apiKeyIds";

        @Override
        public Api_Key_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Api_Key_Ids::new) //
                    .toArray(Api_Key_Ids[]::new);
        }

        @Override
        public void save(Api_Key_Ids[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * This field has no enable flag, so getQueryParams always sends start_time, as 0 when it is
     * left unset.
     */
    @Widget(title = "Start Time", description = """
            Start time (Unix seconds) of the query time range, inclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int startTime = 0;

    @Widget(title = "Set End Time", description = "Enable to set the optional field <b>End Time</b>")
    @ValueReference(EndTimeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean endTimeEnabled = false;

    private static final class EndTimeEnabledRef implements BooleanReference {

    }

    /**
     * Hidden and not sent while endTimeEnabled is false, whatever value it holds.
     */
    @Widget(title = "End Time", description = """
            End time (Unix seconds) of the query time range, exclusive.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = EndTimeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int endTime = 0;

    @Widget(title = "Set Bucket Width", description = "Enable to set the optional field <b>Bucket Width</b>")
    @ValueReference(BucketWidthEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bucketWidthEnabled = false;

    private static final class BucketWidthEnabledRef implements BooleanReference {

    }

    /**
     * Defaults to "1d", the last of BUCKET_WIDTH_VALUES. When bucketWidthEnabled is false, no
     * bucket_width parameter is added.
     */
    @Widget(title = "Bucket Width", description = """
            Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    /**
     * This order is the order of the choices in the dropdown.
     */
    private static final String[] BUCKET_WIDTH_VALUES = { //
            "1m", //
            "1h", //
            "1d" //
    };

    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {

    }

    /**
     * Starts with one entry whose text is null. Turning the flag on without editing the list
     * therefore adds one project_ids parameter that carries null.
     */
    @Widget(title = "Project Ids", description = """
            Return only usage for these projects.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = { new Project_Ids(null) };

    /**
     * Holds one project id string. The empty constructor leaves text null, and the string
     * constructor is used by the persistor and by the default value.
     */
    static final class Project_Ids implements WidgetGroup {
        Project_Ids() {
        }

        Project_Ids(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        String text;
    }

    @Widget(title = "Set User Ids", description = "Enable to set the optional field <b>User Ids</b>")
    @ValueReference(UserIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userIdsEnabled = false;

    private static final class UserIdsEnabledRef implements BooleanReference {

    }

    /**
     * Like Project Ids: starts with one null entry and adds one user_ids parameter per entry while
     * enabled.
     */
    @Widget(title = "User Ids", description = """
            Return only usage for these users.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserIdsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(User_IdsPersistor.class)
    User_Ids[] userIds = { new User_Ids(null) };

    /**
     * Holds one user id string. The empty constructor leaves text null.
     */
    static final class User_Ids implements WidgetGroup {
        User_Ids() {
        }

        User_Ids(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        String text;
    }

    @Widget(title = "Set Api Key Ids", description = "Enable to set the optional field <b>Api Key Ids</b>")
    @ValueReference(ApiKeyIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyIdsEnabled = false;

    private static final class ApiKeyIdsEnabledRef implements BooleanReference {

    }

    /**
     * Starts with one null entry and adds one api_key_ids parameter per entry while
     * apiKeyIdsEnabled is true.
     */
    @Widget(title = "Api Key Ids", description = """
            Return only usage for these API keys.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyIdsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Api_Key_IdsPersistor.class)
    Api_Key_Ids[] apiKeyIds = { new Api_Key_Ids(null) };

    /**
     * Holds one API key id string. The empty constructor leaves text null.
     */
    static final class Api_Key_Ids implements WidgetGroup {
        Api_Key_Ids() {
        }

        Api_Key_Ids(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        String text;
    }

    @Widget(title = "Set Models", description = "Enable to set the optional field <b>Models</b>")
    @ValueReference(ModelsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelsEnabled = false;

    private static final class ModelsEnabledRef implements BooleanReference {

    }

    /**
     * Starts with one null entry and adds one models parameter per entry while modelsEnabled is
     * true.
     */
    @Widget(title = "Models", description = """
            Return only usage for these models.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(ModelsPersistor.class)
    Models[] models = { new Models(null) };

    /**
     * Holds one model string. The empty constructor leaves text null.
     */
    static final class Models implements WidgetGroup {
        Models() {
        }

        Models(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        String text;
    }

    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    private static final class GroupByEnabledRef implements BooleanReference {

    }

    /**
     * The default entry is GROUP_BY_VALUES[0], which is "project_id". This instance initializer
     * runs after the static array is set.
     */
    @Widget(title = "Group By", description = """
            Group the usage data by the specified fields. Support fields include <tt>project_id</tt>, <tt>user_id</tt>, <tt>api_key_id</tt>, <tt>model</tt> or any combination of them.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = { new Group_By(GROUP_BY_VALUES[0]) };

    /**
     * These values feed Group_ByChoicesProvider, and the first one is the default entry of
     * groupBy.
     */
    private static final String[] GROUP_BY_VALUES = { //
            "project_id", //
            "user_id", //
            "api_key_id", //
            "model" //
    };

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {

    }

    /**
     * Defaults to 0 and is sent only when limitEnabled is true. The range the description lists is
     * not checked here.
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
    @Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    private static final class PageEnabledRef implements BooleanReference {

    }

    /**
     * Defaults to null and is sent as page only when pageEnabled is true, for example with the
     * next_page value from an earlier response.
     */
    @Widget(title = "Page", description = """
            A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = EffectType.SHOW)
    String page = null;

    /**
     * The default is the identifier of MAPPERS[0], the table mapper. Its Jolt shift puts object,
     * data, has_more and next_page at rows[0][0] to rows[0][3], which line up in order with its
     * four body columns: Object, Data, Has More and Next Page. MAPPERS[1] returns the body without
     * parsing it. ResponseMapperMigration handles loading this setting.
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
    @ChoicesProvider(UsageModerationsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // Define the default mapper list
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder() //
    		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]") //
    	    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
    	    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
    	    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
    	    .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec()) //
    		.build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    /**
     * Feeds the Result Format dropdown from MAPPERS, so each offered identifier is one that
     * getResponseMapper can find.
     */
    private static final class UsageModerationsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Scans MAPPERS in order and returns the first mapper whose identifier equals
        // resultFormat. If none matches, including when resultFormat is null, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
	        .filter(m -> m.identifier().equals(resultFormat))
	        .findFirst()
	        .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is checked here. A null or empty value is rejected with
        // InvalidSettingsException.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
        
    }

    @Override
    public String getResponseType() {
        // This response type is fixed for this request, whichever result format is chosen.
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        // Builds the parameters in a fixed order: start_time first, then each enabled optional
        // field in the order the fields are declared.
        final var params = new ArrayList<HttpRequestNodeParameters.Param>();
        params.add( new HttpRequestNodeParameters.Param( //
            "start_time", //
            startTime //
        ) );
        // For example, with endTimeEnabled true and endTime 3600, the list becomes start_time
        // followed by end_time=3600.
        if (endTimeEnabled) {
	        params.add( new HttpRequestNodeParameters.Param( //
	            "end_time", //
	            endTime //
	        ) );
        }
        if (bucketWidthEnabled) {
	        params.add( new HttpRequestNodeParameters.Param( //
	            "bucket_width", //
	            bucketWidth //
	        ) );
        }
        // A list field adds one Param per element under the same name. With projectIds holding "a"
        // and "b", two project_ids entries are added, "a" then "b".
        if (projectIdsEnabled) {
            Arrays.stream(projectIds).forEach ( value -> {
                params.add( new HttpRequestNodeParameters.Param( //
                    "project_ids", //
                    value.text //
                ) );
            });
        }
        if (userIdsEnabled) {
            Arrays.stream(userIds).forEach ( value -> {
                params.add( new HttpRequestNodeParameters.Param( //
                    "user_ids", //
                    value.text //
                ) );
            });
        }
        if (apiKeyIdsEnabled) {
            Arrays.stream(apiKeyIds).forEach ( value -> {
                params.add( new HttpRequestNodeParameters.Param( //
                    "api_key_ids", //
                    value.text //
                ) );
            });
        }
        if (modelsEnabled) {
            Arrays.stream(models).forEach ( value -> {
                params.add( new HttpRequestNodeParameters.Param( //
                    "models", //
                    value.text //
                ) );
            });
        }
        // Duplicate group_by values are not removed, so each copy is sent as its own entry.
        if (groupByEnabled) {
            Arrays.stream(groupBy).forEach ( value -> {
                params.add( new HttpRequestNodeParameters.Param( //
                    "group_by", //
                    value.text //
                ) );
            });
        }
        // A limit of 0 is still sent when limitEnabled is true.
        if (limitEnabled) {
	        params.add( new HttpRequestNodeParameters.Param( //
	            "limit", //
	            limit //
	        ) );
        }
        if (pageEnabled) {
	        params.add( new HttpRequestNodeParameters.Param( //
	            "page", //
	            page //
	        ) );
        }
        // A new mutable list is returned on each call, so changing it has no effect on these
        // settings.
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The request sends no body, which fits getJsonBody returning null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
