/*
 * Holds the dialog settings for the list-run-steps request and turns them into path, query and
 * header parameters and a response mapper for the shared HTTP node model. Required values (beta
 * header, thread id, run id, result format) are checked in validate. Each optional query field has
 * a boolean toggle, a BooleanReference marker and a SHOW effect, so the field appears only when
 * toggled on. getQueryParams emits a field only while its toggle is set, so a hidden value is kept
 * in the settings but not sent. The static MAPPERS array both drives the Result Format choices and
 * resolves the chosen identifier back to a mapper.
 */
package com.bratavan.nodes.openai.v1.operation.listrunsteps;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class ListRunStepsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers exactly the entries of ORDER_VALUES as dropdown choices. The static array is read
     * when the dialog asks, not at class setup.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Stores the Include[] array as one flat string array under the key "include" instead of one
     * nested group per element. Load and save convert between the two forms element by element,
     * keeping the order.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one Include per stored string in the same order, so an empty stored array
            // yields an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj) //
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
     * Wraps a single string so the array widget can show each include entry as its own row with a
     * dropdown.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null, so an entry created this way has no value until one is chosen or
         * loaded.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Defaults to the first and only entry of OPEN_AI_BETA_VALUES. getHeaderParams sends it as the
     * OpenAI-Beta header, and validate rejects a null or empty value.
     */
    @Widget(title = "OpenAI Beta", //
        description = "Calls to the Assistants API require that you pass a beta HTTP header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    private static final String[] OPEN_AI_BETA_VALUES = new String[]{ //
        "assistants=v2", //
    };

    /**
     * Starts as null, so validate fails until a thread id is entered. The value fills the
     * thread_id path parameter.
     */
    @Widget(title = "Thread Id", //
        description = "The ID of the thread the run and run steps belong to.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String threadId = null;

    @Widget(title = "Run Id", //
        description = "The ID of the run the run steps belong to.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String runId = null;

    /**
     * Controls both the visibility of Limit through LimitEnabledRef and whether getQueryParams
     * sends it.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the int query parameter "limit" only while limitEnabled is true. It defaults to 20.
     */
    @Widget(title = "Limit", //
        description = "A limit on the number of objects to be returned. "
            + "Limit can range between 1 and 100, and the default is 20.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    @Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    private static final class OrderEnabledRef implements BooleanReference {
    }

    /**
     * Restricted to the values of ORDER_VALUES and defaults to "desc". It is sent only while
     * orderEnabled is true.
     */
    @Widget(title = "Order", //
        description = "Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> "
            + "for ascending order and <tt>desc</tt> for descending order.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "desc";

    private static final String[] ORDER_VALUES = new String[]{ //
        "asc", //
        "desc", //
    };

    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * A pagination cursor, sent as "after" only while afterEnabled is true. It starts as null.
     */
    @Widget(title = "After", //
        description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place "
            + "in the list. For instance, if you make a list request and receive 100 objects, "
            + "ending with obj_foo, your subsequent call can include after=obj_foo in order "
            + "to fetch the next page of the list.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = EffectType.SHOW)
    String after = null;

    @Widget(title = "Set Before", description = "Enable to set the optional field <b>Before</b>")
    @ValueReference(BeforeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean beforeEnabled = false;

    private static final class BeforeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Before", //
        description = "A cursor for use in pagination. <tt>before</tt> is an object ID that defines your place "
            + "in the list. For instance, if you make a list request and receive 100 objects, "
            + "starting with obj_foo, your subsequent call can include before=obj_foo in order "
            + "to fetch the previous page of the list.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BeforeEnabledRef.class, type = EffectType.SHOW)
    String before = null;

    @Widget(title = "Set Include[]", description = "Enable to set the optional field <b>Include[]</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry holding the single value of INCLUDE_VALUES. Each entry becomes its own
     * include[] query parameter when the toggle is on.
     */
    @Widget(title = "Include[]", //
        description = """
			\t<p>A list of additional fields to include in the response. Currently the only supported \
			value is <tt>step_details.tool_calls[*].file_search.results[*].content</tt> to fetch the file \
			search result content.</p>
			<p>See the \
			<a href="https://platform.openai.com/docs/assistants/tools/file-search#customizing-file-search-settings">\
			file search tool documentation</a> for more information.</p>
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{ //
        new Include(INCLUDE_VALUES[0])};

    private static final String[] INCLUDE_VALUES = new String[]{ //
        "step_details.tool_calls[*].file_search.results[*].content", //
    };

    /**
     * Stores the identifier of a mapper in MAPPERS, not an index. The default is the first mapper,
     * the structured table.
     */
    @Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. \
		The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Object:</b> </li>
			<li><b>Data:</b> </li>
			<li><b>First Id:</b> </li>
			<li><b>Last Id:</b> </li>
			<li><b>Has More:</b> </li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with \
		the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListRunStepsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The order matters: index 0 is the default result format. The Jolt shift in the first mapper
     * places five top-level response fields into row 0, columns 0 to 4, matching the order of the
     * addBodyColumn calls. For example,
     * {"object":"list","data":[...],"first_id":"a","last_id":"b","has_more":false} becomes one row
     * of "list", the data JSON, "a", "b", false. The second mapper returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{ //
        new TransformToTableMapper.Builder() //
            .useJoltMapping( //
                """
						[{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","first_id":"rows[0][2]","last_id":"rows[0][3]","has_more":"rows[0][4]"}}]""") //
            .addBodyColumn( //
                new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("First Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Last Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Has More", BooleanCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    /**
     * Feeds the Result Format dropdown from the same MAPPERS array that getResponseMapper
     * searches, so every offered identifier can be resolved.
     */
    private static final class ListRunStepsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the first mapper whose identifier equals resultFormat. If none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks only the required string fields, in declaration order, so the first missing value
        // determines the message. Optional query fields are not checked here.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (runId == null || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Run Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Produces thread_id and then run_id, the two placeholder names that appear in the path
        // template given to the execute builder in the factory.
        var params = new ArrayList<Param>();
        params.add(new Param("thread_id", threadId));
        params.add(new Param("run_id", runId));
        return params;
    }

    @Override
    public List<Param> getQueryParams() {
        var params = new ArrayList<Param>();
        // Query parameters are appended in a fixed order: limit, order, after, before, then
        // include entries. For example, Limit on with 20 and Order on with "desc" gives limit=20
        // followed by order=desc.
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (orderEnabled) {
            params.add(new Param("order", order));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        if (beforeEnabled) {
            params.add(new Param("before", before));
        }
        if (includeEnabled) {
            // Adds one parameter per array entry, all under the same name. Two entries produce two
            // include[] parameters, and an empty array produces none even when the toggle is on.
            Arrays.stream(include) //
                .forEach(value -> params.add(new Param("include[]", value.text)));
        }
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        var params = new ArrayList<Param>();
        // Always adds exactly one header, carrying the selected beta value.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The request is a GET without a body, which is consistent with getJsonBody returning
        // null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
