/*
 * Holds the dialog settings for the List Runs request and turns them into a required thread_id
 * path value, an OpenAI-Beta header, four optional query values each gated by its own checkbox,
 * and no body. The response is mapped to a five-column structured table or to the raw response,
 * chosen by resultFormat from the MAPPERS array. validate requires the beta header, the thread ID
 * and the result format, and the factory's execute step then reads the getters.
 */
package com.bratavan.nodes.openai.v1.operation.listruns;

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

@SuppressWarnings("restriction")
class ListRunsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to the single allowed value, so a new node already carries the header and passes
     * that part of validate.
     */
    @Widget(title="OpenAI Beta", description = """
        Calls to the Assistants API require that you pass a beta HTTP header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];
    /**
     * Offers OPEN_AI_BETA_VALUES as the only choices; the field default reads index 0 of the same
     * array, so that array must not be empty.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }
    /**
     * Read by an instance initializer above it. This works because static arrays are filled when
     * the class loads, before any instance is built.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {
        "assistants=v2"
    };

    /**
     * Null until entered, so validate fails on a fresh node.
     */
    @Widget(title="Thread Id", description = """
        The ID of the thread the run belongs to.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Each EnabledRef marker links a checkbox, through ValueReference, to the Effect on its value
     * field, which is shown only while the box is checked.
     */
    private static final class LimitEnabledRef implements BooleanReference {}
    @Widget(title="Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
    /**
     * Sent only when Set Limit is checked; otherwise the default of 20 is not transmitted.
     */
    @Widget(title="Limit", description = """
        A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=LimitEnabledRef.class, type=Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    private static final class OrderEnabledRef implements BooleanReference {}
    @Widget(title="Set Order", description = "Enable to set the optional field <b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;
    /**
     * Defaults to desc and can be switched to asc through ORDER_VALUES; sent only when Set Order
     * is checked.
     */
    @Widget(title="Order", description = """
        Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=OrderEnabledRef.class, type=Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "desc";
    /**
     * Returns a fixed-size list backed by ORDER_VALUES each time the dialog asks.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }
    private static final String[] ORDER_VALUES = {
        "asc", "desc"
    };

    private static final class AfterEnabledRef implements BooleanReference {}
    @Widget(title="Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;
    /**
     * Sent as the after cursor only when Set After is checked.
     */
    @Widget(title="After", description = """
        A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=AfterEnabledRef.class, type=Effect.EffectType.SHOW)
    String after = null;

    private static final class BeforeEnabledRef implements BooleanReference {}
    @Widget(title="Set Before", description = "Enable to set the optional field <b>Before</b>")
    @ValueReference(BeforeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean beforeEnabled = false;
    /**
     * Sent as the before cursor only when Set Before is checked, independently of After.
     */
    @Widget(title="Before", description = """
        A cursor for use in pagination. <tt>before</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, starting with obj_foo, your subsequent call can include before=obj_foo in order to fetch the previous page of the list.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=BeforeEnabledRef.class, type=Effect.EffectType.SHOW)
    String before = null;

    /**
     * Defaults to the structured table, the first MAPPERS entry.
     */
    @Widget(title="Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Object:</b> </li>
        	<li><b>Data:</b> </li>
        	<li><b>First Id:</b> </li>
        	<li><b>Last Id:</b> </li>
        	<li><b>Has More:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListRunsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Draws the offered formats from MAPPERS, the same array getResponseMapper searches.
     */
    private static final class ListRunsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    /**
     * At index 0, the Jolt shift puts the response's object, data, first_id, last_id and has_more
     * into cells 0 to 4 of row 0, in the same order as the column specs. data is kept as a JSON
     * cell and has_more as a boolean. The mapper at index 1 is built withBody for the raw response
     * output.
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
     * Picks the first mapper whose identifier equals resultFormat; an unknown stored value makes
     * orElseThrow throw NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order and stop at the first missing value, so a node missing both
        // the thread ID and the format reports only the thread ID.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOpenAI Beta\u201d is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cThread Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();

        // The name must match {thread_id} in the factory's path.
        params.add(new Param("thread_id", threadId));

        return params;
    }

    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();

        // Entries follow a fixed order (limit, order, after, before), each added only if its
        // checkbox is set. For example, with only Set Order and Set Before checked, order desc and
        // before run_x give two entries.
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

        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        final var params = new ArrayList<Param>();

        // Always sent, unlike the query values, because validate guarantees a value.
        params.add(new Param("OpenAI-Beta", openAIBeta));

        return params;
    }

    @Override
    public BodyType getBodyType() {
        // A GET with no payload, so getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
