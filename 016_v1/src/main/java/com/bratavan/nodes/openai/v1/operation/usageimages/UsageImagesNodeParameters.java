/*
 * Holds the settings for a bodiless request that queries image usage, and turns them into query
 * parameters and a response mapper. Each optional parameter is a boolean toggle paired with a
 * value field. Through a BooleanReference and a SHOW effect, the toggle shows the value in the
 * dialog, and getQueryParams checks the same toggle to decide whether the value is sent. Each list
 * parameter is an array of single-string widget groups. Its own persistor saves it as a flat
 * string array, and getQueryParams sends it as one repeated query parameter per element.
 * resultFormat selects one entry of MAPPERS by identifier, and validate only requires that some
 * format is set.
 */
package com.bratavan.nodes.openai.v1.operation.usageimages;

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

class UsageImagesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent on every request as start_time, with no toggle, so the default 0 goes out unless the
     * user changes it. With loadDefaultIfAbsent, settings saved without this key load with the
     * initializer's value; the same holds for every field marked this way.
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

    /**
     * Hiding the field does not clear it; getQueryParams sends it as end_time only while
     * endTimeEnabled is true.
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

    /**
     * Each value is limited in the dialog to BUCKET_WIDTH_VALUES through
     * Bucket_WidthChoicesProvider, and the default "1d" is one of those choices.
     */
    @Widget(title = "Bucket Width", description = """
            Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    private static final String[] BUCKET_WIDTH_VALUES = new String[] {"1m", "1h", "1d"};

    @Widget(title = "Set Sources", description = "Enable to set the optional field <b>Sources</b>")
    @ValueReference(SourcesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sourcesEnabled = false;

    /**
     * Starts with one entry holding the first SOURCES_VALUES choice. The custom persistor stores
     * the entries as plain strings under "sources" instead of nested group settings.
     */
    @Widget(title = "Sources", description = """
            Return only usages for these sources. Possible values are <tt>image.generation</tt>, <tt>image.edit</tt>, <tt>image.variation</tt> or any combination of them.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SourcesEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(SourcesPersistor.class)
    Sources[] sources = new Sources[] {new Sources(SOURCES_VALUES[0])};

    /**
     * Shared by the default of sources and by SourcesChoicesProvider. Using it in an instance
     * initializer declared above it is legal because static fields are set before any instance is
     * built.
     */
    private static final String[] SOURCES_VALUES =
        new String[] {"image.generation", "image.edit", "image.variation"};

    @Widget(title = "Set Sizes", description = "Enable to set the optional field <b>Sizes</b>")
    @ValueReference(SizesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sizesEnabled = false;

    /**
     * Built the same way as sources: one default entry with the first SIZES_VALUES choice, choices
     * from SizesChoicesProvider, and persistence as strings under "sizes".
     */
    @Widget(title = "Sizes", description = """
            Return only usages for these image sizes. Possible values are <tt>256x256</tt>, <tt>512x512</tt>, <tt>1024x1024</tt>, <tt>1792x1792</tt>, <tt>1024x1792</tt> or any combination of them.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SizesEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(SizesPersistor.class)
    Sizes[] sizes = new Sizes[] {new Sizes(SIZES_VALUES[0])};

    /**
     * Index 0 seeds the default of sizes, and the whole array feeds SizesChoicesProvider.
     */
    private static final String[] SIZES_VALUES =
        new String[] {"256x256", "512x512", "1024x1024", "1792x1792", "1024x1792"};

    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    /**
     * A free-text list with no choices provider. The default holds one entry whose text stays null
     * until the user edits it. It is persisted under "projectIds" and sent as repeated
     * project_ids.
     */
    @Widget(title = "Project Ids", description = """
            Return only usage for these projects.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = new Project_Ids[] {new Project_Ids(null)};

    @Widget(title = "Set User Ids", description = "Enable to set the optional field <b>User Ids</b>")
    @ValueReference(UserIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean userIdsEnabled = false;

    /**
     * Same shape as projectIds, persisted under "userIds" and sent as repeated user_ids.
     */
    @Widget(title = "User Ids", description = """
            Return only usage for these users.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UserIdsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(User_IdsPersistor.class)
    User_Ids[] userIds = new User_Ids[] {new User_Ids(null)};

    @Widget(title = "Set Api Key Ids", description = "Enable to set the optional field <b>Api Key Ids</b>")
    @ValueReference(ApiKeyIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean apiKeyIdsEnabled = false;

    /**
     * Same shape as projectIds, persisted under "apiKeyIds" and sent as repeated api_key_ids.
     */
    @Widget(title = "Api Key Ids", description = """
            Return only usage for these API keys.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ApiKeyIdsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Api_Key_IdsPersistor.class)
    Api_Key_Ids[] apiKeyIds = new Api_Key_Ids[] {new Api_Key_Ids(null)};

    @Widget(title = "Set Models", description = "Enable to set the optional field <b>Models</b>")
    @ValueReference(ModelsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelsEnabled = false;

    /**
     * Same shape as projectIds, persisted under "models" and sent as repeated models parameters.
     */
    @Widget(title = "Models", description = """
            Return only usage for these models.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ModelsEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(ModelsPersistor.class)
    Models[] models = new Models[] {new Models(null)};

    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    /**
     * Each entry is limited to GROUP_BY_VALUES, and the default holds the first of them,
     * project_id. The list is persisted under "groupBy" and sent as repeated group_by.
     */
    @Widget(title = "Group By", description = """
            Group the usage data by the specified fields. Support fields include <tt>project_id</tt>, <tt>user_id</tt>, <tt>api_key_id</tt>, <tt>model</tt>, <tt>size</tt>, <tt>source</tt> or any combination of them.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = new Group_By[] {new Group_By(GROUP_BY_VALUES[0])};

    /**
     * Index 0 seeds the default of groupBy, and the whole array feeds Group_ByChoicesProvider.
     */
    private static final String[] GROUP_BY_VALUES =
        new String[] {"project_id", "user_id", "api_key_id", "model", "size", "source"};

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Sent as limit only while limitEnabled is true. Nothing here checks it against the ranges in
     * the description, so the field default 0 is what goes out if the toggle is set and the value
     * is left alone.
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
    @Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    @Widget(title = "Set Page", description = "Enable to set the optional field <b>Page</b>")
    @ValueReference(PageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageEnabled = false;

    /**
     * Cursor string, null by default. It is sent as page whenever pageEnabled is true, whatever
     * its content.
     */
    @Widget(title = "Page", description = """
            A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = EffectType.SHOW)
    String page = null;

    /**
     * Holds the identifier of one MAPPERS entry and defaults to the first one, the structured
     * table. Unlike the other fields, it is loaded through the shared response-mapper migration
     * rather than loadDefaultIfAbsent.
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
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UsageImagesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies the dialog's format choices from the same MAPPERS array that getResponseMapper
     * searches, so the offered choices and the lookup draw on one list.
     */
    private static final class UsageImagesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    // First mapper: the top-level response fields become the columns of a single row
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","has_more":"rows[0][2]","next_page":"rows[0][3]"}}]""") //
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
     * Scans MAPPERS in order and returns the first entry whose identifier equals resultFormat; for
     * the default value that is MAPPERS[0]. A value that matches no identifier, including null,
     * ends in NoSuchElementException from orElseThrow, not in a settings error.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }

    /**
     * Checks only that resultFormat is non-null and non-empty. It does not test whether the value
     * matches a mapper, and it checks none of the query fields.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            // The message quotes the dialog title so the user can see which setting is missing.
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed for both result formats; it does not depend on resultFormat.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds the list in a fixed order: start_time first, then each enabled parameter in
     * declaration order, with one Param per element for list fields, all under the same name.
     * Example: with endTimeEnabled true and endTime 3600, sourcesEnabled true with image.edit and
     * image.variation, and everything else off, the result is start_time=0, end_time=3600,
     * sources=image.edit, sources=image.variation.
     */
    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (sourcesEnabled) {
            // If the toggle is on but the array is empty, nothing is added, so no sources
            // parameter appears at all; the same holds for every list loop below.
            Arrays.stream(sources).forEach(value -> params.add(new Param("sources", value.text)));
        }
        if (sizesEnabled) {
            Arrays.stream(sizes).forEach(value -> params.add(new Param("sizes", value.text)));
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

    /**
     * No request body is built; getJsonBody returning null matches this.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * Returns null because getBodyType reports that there is no body.
     */
    @Override
    public String getJsonBody() {
        return null;
    }

    /**
     * Returns a fixed-size list view of BUCKET_WIDTH_VALUES, and ignores the context, so the
     * choices are the same every time.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    private static final class EndTimeEnabledRef implements BooleanReference {
    }

    private static final class BucketWidthEnabledRef implements BooleanReference {
    }

    private static final class SourcesEnabledRef implements BooleanReference {
    }

    private static final class SizesEnabledRef implements BooleanReference {
    }

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    private static final class UserIdsEnabledRef implements BooleanReference {
    }

    private static final class ApiKeyIdsEnabledRef implements BooleanReference {
    }

    private static final class ModelsEnabledRef implements BooleanReference {
    }

    private static final class GroupByEnabledRef implements BooleanReference {
    }

    private static final class LimitEnabledRef implements BooleanReference {
    }

    private static final class PageEnabledRef implements BooleanReference {
    }

    /**
     * Stores Sources elements as a flat string array under CONFIG_KEY. Load and save are inverses
     * that keep element order, so image.edit and image.variation save as those two strings and
     * load back as two Sources in the same order.
     */
    private static final class SourcesPersistor implements NodeParametersPersistor<Sources[]> {
        static final String CONFIG_KEY = "sources";

        @Override
        public Sources[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one Sources through the one-argument constructor.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Sources::new).toArray(Sources[]::new);
        }

        @Override
        public void save(final Sources[] values, final NodeSettingsWO settings) {
            // Only each element's text is written, since that is the group's only field.
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor owns, so the framework can relate the
            // field to its stored location.
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Wraps one source string so it can be an array element in the dialog.
     */
    static final class Sources implements WidgetGroup {

        /**
         * Limits each element's text to SOURCES_VALUES.
         */
        private static final class SourcesChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(SOURCES_VALUES);
            }
        }

        /**
         * Title and description are empty; the label and help text come from the enclosing sources
         * field.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(SourcesChoicesProvider.class)
        String text;

        /**
         * Leaves text null; load and the field default both use the one-argument constructor
         * instead.
         */
        Sources() {
        }

        Sources(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as SourcesPersistor, applied to Sizes under the key "sizes".
     */
    private static final class SizesPersistor implements NodeParametersPersistor<Sizes[]> {
        static final String CONFIG_KEY = "sizes";

        @Override
        public Sizes[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Sizes::new).toArray(Sizes[]::new);
        }

        @Override
        public void save(final Sizes[] values, final NodeSettingsWO settings) {
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * A single-string array element for sizes, with its text limited to SIZES_VALUES.
     */
    static final class Sizes implements WidgetGroup {

        private static final class SizesChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(SIZES_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(SizesChoicesProvider.class)
        String text;

        Sizes() {
        }

        Sizes(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as SourcesPersistor, applied to Project_Ids under "projectIds".
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {
        static final String CONFIG_KEY = "projectIds";

        @Override
        public Project_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Project_Ids::new).toArray(Project_Ids[]::new);
        }

        @Override
        public void save(final Project_Ids[] values, final NodeSettingsWO settings) {
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * A free-text element, unlike Sources, Sizes and Group_By, which carry a choices provider.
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
     * Same scheme as SourcesPersistor, applied to User_Ids under "userIds".
     */
    private static final class User_IdsPersistor implements NodeParametersPersistor<User_Ids[]> {
        static final String CONFIG_KEY = "userIds";

        @Override
        public User_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(User_Ids::new).toArray(User_Ids[]::new);
        }

        @Override
        public void save(final User_Ids[] values, final NodeSettingsWO settings) {
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * A free-text array element for user ids with no choices provider.
     */
    static final class User_Ids implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        User_Ids() {
        }

        User_Ids(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as SourcesPersistor, applied to Api_Key_Ids under "apiKeyIds".
     */
    private static final class Api_Key_IdsPersistor implements NodeParametersPersistor<Api_Key_Ids[]> {
        static final String CONFIG_KEY = "apiKeyIds";

        @Override
        public Api_Key_Ids[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Api_Key_Ids::new).toArray(Api_Key_Ids[]::new);
        }

        @Override
        public void save(final Api_Key_Ids[] values, final NodeSettingsWO settings) {
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * A free-text array element for API key ids with no choices provider.
     */
    static final class Api_Key_Ids implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        Api_Key_Ids() {
        }

        Api_Key_Ids(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as SourcesPersistor, applied to Models under "models".
     */
    private static final class ModelsPersistor implements NodeParametersPersistor<Models[]> {
        static final String CONFIG_KEY = "models";

        @Override
        public Models[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Models::new).toArray(Models[]::new);
        }

        @Override
        public void save(final Models[] values, final NodeSettingsWO settings) {
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * A free-text array element for model names with no choices provider.
     */
    static final class Models implements WidgetGroup {

        @Widget(title = "", description = "")
        String text;

        Models() {
        }

        Models(String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as SourcesPersistor, applied to Group_By under "groupBy".
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<Group_By[]> {
        static final String CONFIG_KEY = "groupBy";

        @Override
        public Group_By[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Group_By::new).toArray(Group_By[]::new);
        }

        @Override
        public void save(final Group_By[] values, final NodeSettingsWO settings) {
            final var arrayValues = Arrays.stream(values).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, arrayValues);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * A single-string array element for groupBy, whose text is limited by its nested choices
     * provider.
     */
    static final class Group_By implements WidgetGroup {

        /**
         * Limits each group-by entry to GROUP_BY_VALUES and returns the same list regardless of
         * context.
         */
        private static final class Group_ByChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GROUP_BY_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Group_ByChoicesProvider.class)
        String text;

        /**
         * Leaves text null; load and the groupBy default both go through the one-argument
         * constructor.
         */
        Group_By() {
        }

        Group_By(String text) {
            this.text = text;
        }
    }

}
