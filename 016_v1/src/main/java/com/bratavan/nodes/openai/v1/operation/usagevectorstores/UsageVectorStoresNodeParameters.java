/*
 * Holds the dialog settings for the vector-store usage request and turns them into query
 * parameters and a table mapping. Each optional field is paired with a "Set ..." boolean. That
 * flag does two jobs: through an Effect it shows the field in the dialog, and getQueryParams reads
 * it to decide whether the parameter is sent at all. The two array fields are stored as plain
 * string arrays by their own persistors. resultFormat holds a mapper identifier, and
 * getResponseMapper looks it up in MAPPERS. The request has no body, so only the query parameters
 * and the mapper shape the call.
 */
package com.bratavan.nodes.openai.v1.operation.usagevectorstores;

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

class UsageVectorStoresNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the project id entries as a flat string array under one key instead of as nested
     * groups. Order is kept in both directions.
     */
    private static final class Project_IdsPersistor implements NodeParametersPersistor<UsageVectorStoresNodeParameters.Project_Ids[]> {

        static final String CONFIG_KEY = "projectIds";

        @Override
        public UsageVectorStoresNodeParameters.Project_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one Project_Ids entry, so a stored array of length n
            // loads as n entries. An InvalidSettingsException from reading the key propagates to
            // the caller.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(UsageVectorStoresNodeParameters.Project_Ids::new).toArray(UsageVectorStoresNodeParameters.Project_Ids[]::new);
        }

        @Override
        public void save(UsageVectorStoresNodeParameters.Project_Ids[] obj, NodeSettingsWO settings) {
            // Only each entry's text is written, so an entry saved and then loaded comes back with
            // the same text.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, matching CONFIG_KEY used in load and
            // save.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Does the same flat string-array storage as Project_IdsPersistor, under the key "groupBy".
     */
    private static final class Group_ByPersistor implements NodeParametersPersistor<UsageVectorStoresNodeParameters.Group_By[]> {

        static final String CONFIG_KEY = "groupBy";

        @Override
        public UsageVectorStoresNodeParameters.Group_By[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(UsageVectorStoresNodeParameters.Group_By::new).toArray(UsageVectorStoresNodeParameters.Group_By[]::new);
        }

        @Override
        public void save(UsageVectorStoresNodeParameters.Group_By[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One group-by entry. Its text is picked from the fixed GROUP_BY_VALUES list instead of being
     * typed freely.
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

        /**
         * Used by the persistor on load and by the default value of groupBy.
         */
        Group_By(String text) {
            this.text = text;
        }
    }

    /**
     * Offers the three widths in declared order as the only choices for bucketWidth.
     */
    private static final class Bucket_WidthChoicesProvider implements StringChoicesProvider {
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(BUCKET_WIDTH_VALUES);
        }
    }

    /**
     * Always sent as start_time, with no enable flag. When the key is absent from older settings,
     * the default 0 is loaded.
     */
    @Widget(title = "Start Time", description = "Start time (Unix seconds) of the query time range, inclusive.\n")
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
     * Shown only while endTimeEnabled is true. A value typed earlier is kept when hidden but is
     * not sent.
     */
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
     * The default "1d" is one of the three offered choices, so the dropdown starts on a valid
     * entry.
     */
    @Widget(title = "Bucket Width", description = "Width of each time bucket in response. Currently <tt>1m</tt>, <tt>1h</tt> and <tt>1d</tt> are supported, default to <tt>1d</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BucketWidthEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Bucket_WidthChoicesProvider.class)
    String bucketWidth = "1d";

    /**
     * Static, so it is already filled before any instance field or choices provider reads it.
     */
    private static final String[] BUCKET_WIDTH_VALUES = {
            "1m", "1h", "1d"
    };

    @Widget(title = "Set Project Ids", description = "Enable to set the optional field <b>Project Ids</b>")
    @ValueReference(ProjectIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean projectIdsEnabled = false;

    private static final class ProjectIdsEnabledRef implements BooleanReference {
    }

    /**
     * The default array has one entry with null text, which gives the array widget a first row to
     * edit.
     */
    @Widget(title = "Project Ids", description = "Return only usage for these projects.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Project_IdsPersistor.class)
    Project_Ids[] projectIds = new Project_Ids[] { new Project_Ids(null) };

    /**
     * One project id entry, holding free text and unlike Group_By having no choices provider.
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

    @Widget(title = "Set Group By", description = "Enable to set the optional field <b>Group By</b>")
    @ValueReference(GroupByEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean groupByEnabled = false;

    private static final class GroupByEnabledRef implements BooleanReference {
    }

    /**
     * The default entry takes GROUP_BY_VALUES[0], which is "project_id". This works even though
     * the array is declared further down, because static fields are set before any instance is
     * built.
     */
    @Widget(title = "Group By", description = "Group the usage data by the specified fields. Support fields include <tt>project_id</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Group_ByPersistor.class)
    Group_By[] groupBy = new Group_By[] { new Group_By(GROUP_BY_VALUES[0]) };

    private static final String[] GROUP_BY_VALUES = {
            "project_id"
    };

    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Sent as entered, with default 0. The dialog text describes the allowed range per bucket
     * width, but nothing here checks limit against bucketWidth.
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
     * Defaults to null. It is sent only while pageEnabled is true, and is then meant to carry the
     * next_page value of an earlier response.
     */
    @Widget(title = "Page", description = "A cursor for use in pagination. Corresponding to the <tt>next_page</tt> field from the previous response.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
    String page = null;

    /**
     * The default is the identifier of MAPPERS[0], the structured table mapper. The stored value
     * must equal one mapper's identifier for getResponseMapper to find it.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Object:</b> </li>\n\t<li><b>Data:</b> </li>\n\t<li><b>Has More:</b> </li>\n\t<li><b>Next Page:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UsageVectorStoresNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class UsageVectorStoresNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 uses a Jolt shift to move the top-level fields object, data, has_more and next_page
     * into row 0, columns 0 to 3, in the same order as the four body columns added after it. For
     * example, {"object":"page","data":[...],"has_more":true,"next_page":"x"} becomes one row:
     * Object "page", Data the JSON array, Has More true, Next Page "x". Index 1 keeps the raw
     * response body.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
                .useJoltMapping(
                    """
                        [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","has_more":"rows[0][2]","next_page":"rows[0][3]"}}]""") //
                .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Next Page", StringCell.TYPE).createSpec()) //
                .build(), //
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build() //
    };


    @Override
    public ResponseMapper getResponseMapper() {
        // A linear search for the mapper whose identifier equals resultFormat. If none matches,
        // orElseThrow throws NoSuchElementException, for example when resultFormat holds an
        // identifier not listed in MAPPERS.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only checks that a format is present. Whether it names a known mapper is only tested
        // later in getResponseMapper.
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
        var params = new ArrayList<Param>();
        // start_time always comes first. Enabled options follow in dialog order: end_time,
        // bucket_width, project_ids, group_by, limit, page.
        params.add(new Param("start_time", startTime));
        if (endTimeEnabled) {
            params.add(new Param("end_time", endTime));
        }
        if (bucketWidthEnabled) {
            params.add(new Param("bucket_width", bucketWidth));
        }
        if (projectIdsEnabled) {
            // Each array entry adds its own parameter under the same name. For example, ids p1 and
            // p2 with limit 10 give start_time, project_ids=p1, project_ids=p2, limit=10.
            Arrays.stream(projectIds).forEach(value -> params.add(new Param("project_ids", value.text)));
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
        // No body is built, which fits the GET method bound in the factory, and getJsonBody
        // returns null to match.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
