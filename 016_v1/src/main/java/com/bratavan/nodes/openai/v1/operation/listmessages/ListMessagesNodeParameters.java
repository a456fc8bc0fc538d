/*
 * Holds the dialog settings for the list-messages node and turns them into the header, path and
 * query parts of the request. The OpenAI Beta value always becomes a header, and threadId always
 * becomes the thread_id path parameter. Limit, order, after, before and runId each sit behind a
 * boolean toggle, and only toggled values reach getQueryParams. Result Format selects an entry of
 * the static MAPPERS array. Both the dropdown and getResponseMapper read that array. validate
 * enforces the three required values.
 */
package com.bratavan.nodes.openai.v1.operation.listmessages;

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
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * The required fields are filled directly. Each optional field has a toggle whose BooleanReference
 * shows or hides the value widget, and the same toggle decides whether the value is sent.
 */
class ListMessagesNodeParameters implements HttpRequestNodeParameters {

    // === OpenAI Beta ===

    private static final String[] OPEN_AI_BETA_VALUES = {
        "assistants=v2"
    };

    /**
     * Backs the OpenAI Beta dropdown with a fixed-size view of OPEN_AI_BETA_VALUES. That array has
     * one entry, so the default is also the only choice.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Starts as the first, and only, beta value. It is sent as the OpenAI-Beta header on every
     * request.
     */
    @Widget(
        title = "OpenAI Beta",
        description = "Calls to the Assistants API require that you pass a beta HTTP header.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    // === Thread Id ===

    @Widget(
        title = "Thread Id",
        description = "The ID of the <a href=\"https://platform.openai.com/docs/api-reference/threads\">thread</a> the messages belong to.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String threadId = null; // NOSONAR

    // === Limit ===

    private static final class LimitEnabledRef implements BooleanReference {}

    /**
     * Defaults to false, so a new node omits the limit. Settings saved without this key load that
     * default.
     */
    @Widget(
        title = "Set Limit",
        description = "Enable to set the optional field <b>Limit</b>"
    )
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Keeps its value while hidden and is sent only when limitEnabled is true. Turning the toggle
     * on without editing sends limit=20.
     */
    @Widget(
        title = "Limit",
        description = "A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    // === Order ===

    private static final String[] ORDER_VALUES = {
        "asc",
        "desc"
    };

    /**
     * Offers asc and desc as the only choices for the order field, read from ORDER_VALUES.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {
        @Override public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    private static final class OrderEnabledRef implements BooleanReference {}

    /**
     * Controls both whether the Order widget is shown and whether an order Param is sent.
     */
    @Widget(
        title = "Set Order",
        description = "Enable to set the optional field <b>Order</b>"
    )
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    /**
     * Preset to desc, so enabling the toggle without picking a value sends order=desc.
     */
    @Widget(
        title = "Order",
        description = "Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "desc";

    // === After ===

    private static final class AfterEnabledRef implements BooleanReference {}

    /**
     * Controls both whether the After field is shown and whether an after Param is added.
     */
    @Widget(
        title = "Set After",
        description = "Enable to set the optional field <b>After</b>"
    )
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    /**
     * Starts as null. If the toggle is on while this is still null, the after Param is added
     * holding null.
     */
    @Widget(
        title = "After",
        description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. "
                + "For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call "
                + "can include after=obj_foo in order to fetch the next page of the list.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    // === Before ===

    private static final class BeforeEnabledRef implements BooleanReference {}

    /**
     * Controls both whether the Before field is shown and whether a before Param is added.
     */
    @Widget(
        title = "Set Before",
        description = "Enable to set the optional field <b>Before</b>"
    )
    @ValueReference(BeforeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean beforeEnabled = false;

    /**
     * Starts as null and is sent as is once beforeEnabled is true, even while still null.
     */
    @Widget(
        title = "Before",
        description = "A cursor for use in pagination. <tt>before</tt> is an object ID that defines your place in the list. "
                + "For instance, if you make a list request and receive 100 objects, starting with obj_foo, your subsequent call "
                + "can include before=obj_foo in order to fetch the previous page of the list.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
    String before = null;

    // === Run Id ===

    private static final class RunIdEnabledRef implements BooleanReference {}

    /**
     * Controls both whether the Run Id field is shown and whether a run_id Param is added.
     */
    @Widget(
        title = "Set Run Id",
        description = "Enable to set the optional field <b>Run Id</b>"
    )
    @ValueReference(RunIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean runIdEnabled = false;

    /**
     * Sent under the query name run_id, not runId, when runIdEnabled is true. It starts as null.
     */
    @Widget(
        title = "Run Id",
        description = "Filter messages by the run ID that generated them.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RunIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String runId = null; // NOSONAR

    // === Result Format ===

    @Widget(
        title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
            "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
            "and columns.</p>\n" +
            "<ul>\n" +
            "\t<li><b>Object:</b> </li>\n" +
            "\t<li><b>Data:</b> </li>\n" +
            "\t<li><b>First Id:</b> </li>\n" +
            "\t<li><b>Last Id:</b> </li>\n" +
            "\t<li><b>Has More:</b> </li>\n" +
            "</ul>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListMessagesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies MAPPERS to the Result Format dropdown, so every offered identifier can be found by
     * getResponseMapper.
     */
    private static final class ListMessagesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Returns the first entry of MAPPERS whose identifier equals resultFormat. If none matches,
     * which includes a null resultFormat, orElseThrow throws NoSuchElementException.
     */
    @Override public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Static, so the array exists before any instance runs the resultFormat initializer that reads
     * MAPPERS[0], even though that initializer appears earlier in the source. Entry 0, the
     * default, is a structured table; entry 1 returns the body unparsed. The Jolt shift maps
     * object, data, first_id, last_id and has_more to row 0, columns 0 to 4, in the same order as
     * the addBodyColumn calls.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Checks in order the beta header, then the thread id, then the result format, and throws on
     * the first that is null or empty. With an empty threadId and an empty resultFormat, only the
     * Thread Id message is reported. Optional fields are not checked.
     */
    public void validate() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The expected response type is fixed as JSON for this operation.
     */
    @Override public String getResponseType() {
        return "application/json";
    }

    /**
     * Always returns exactly one Param. Its name thread_id matches the placeholder in the path set
     * in ListMessagesNodeFactory.
     */
    @Override public List<Param> getPathParams() {
        var result = new ArrayList<Param>();
        result.add(new Param("thread_id", threadId));
        return result;
    }

    /**
     * Adds the toggled parameters in the order limit, order, after, before, run_id. With only
     * orderEnabled and runIdEnabled on, the result is [order=desc, run_id=<runId>]; with every
     * toggle off it is empty.
     */
    @Override public List<Param> getQueryParams() {
        var result = new ArrayList<Param>();
        if (limitEnabled) result.add(new Param("limit", limit));
        if (orderEnabled) result.add(new Param("order", order));
        if (afterEnabled) result.add(new Param("after", after));
        if (beforeEnabled) result.add(new Param("before", before));
        if (runIdEnabled) result.add(new Param("run_id", runId));
        return result;
    }

    /**
     * Always sends the OpenAI-Beta header with the chosen value. validate has already rejected a
     * null or empty value.
     */
    @Override public List<Param> getHeaderParams() {
        var result = new ArrayList<Param>();
        result.add(new Param("OpenAI-Beta", openAIBeta));
        return result;
    }

    /**
     * A GET with no body, so getJsonBody returns null.
     */
    @Override public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override public String getJsonBody() {
        return null;
    }

}
