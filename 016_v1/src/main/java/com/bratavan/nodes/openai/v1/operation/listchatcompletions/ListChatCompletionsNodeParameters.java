/*
 * Holds the settings for the List Chat Completions request and turns them into query parameters,
 * an empty body and a response mapper. Five optional filters (model, metadata, after, limit and
 * order) each pair a boolean toggle with a value. The toggle's BooleanReference shows or hides the
 * value widget, and getQueryParams reads the same toggle to decide whether to send the value. The
 * result format is kept as a mapper identifier and resolved by getResponseMapper against MAPPERS,
 * the same array the choices provider offers, after validate has rejected a missing format.
 */
package com.bratavan.nodes.openai.v1.operation.listchatcompletions;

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

/**
 * Node parameters for the operation/list chat completions node.
 */
class ListChatCompletionsNodeParameters implements HttpRequestNodeParameters {

    /**
     * One marker type per toggle. The same class appears in the toggle's ValueReference and in the
     * value's Effect predicate, and that shared reference is what links the two.
     */
    private static final class ModelEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Model", description = """
        Enable to set the optional field <b>Model</b>""")
    @ValueReference(ModelEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean modelEnabled = false;

    @Widget(title = "Model", description = """
        The model used to generate the Chat Completions.
        """)
    @Effect(predicate = ModelEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String model = null;

    private static final class MetadataEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Metadata", description = """
        Enable to set the optional field <b>Metadata</b>""")
    @ValueReference(MetadataEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean metadataEnabled = false;

    /**
     * The whole string becomes one metadata parameter; this class does not split it into key and
     * value pairs.
     */
    @Widget(title = "Metadata", description = """
        \t<p>A list of metadata keys to filter the Chat Completions by. Example:</p>
        <p><tt>metadata[key1]=value1&amp;metadata[key2]=value2</tt></p>
        """)
    @Effect(predicate = MetadataEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String metadata = null;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set After", description = """
        Enable to set the optional field <b>After</b>""")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    @Widget(title = "After", description = """
        Identifier for the last chat completion from the previous pagination request.
        """)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String after = null;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Limit", description = """
        Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Sent unchanged when limitEnabled is set; validate puts no bound on it, and 20 is only the
     * widget default.
     */
    @Widget(title = "Limit", description = """
        Number of Chat Completions to retrieve.
        """)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int limit = 20;

    private static final class OrderEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Order", description = """
        Enable to set the optional field <b>Order</b>""")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    /**
     * Offers the fixed values asc and desc from ORDER_VALUES. Arrays.asList returns a fixed-size
     * view backed by that array, not a copy.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    /**
     * Defaults to asc, the first entry of ORDER_VALUES. Only the choices provider limits the
     * value, so getQueryParams passes on whatever string was loaded.
     */
    @Widget(title = "Order", description = """
        Sort order for Chat Completions by timestamp. Use <tt>asc</tt> for ascending order or <tt>desc</tt> for descending order. Defaults to <tt>asc</tt>.
        """)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "asc";
    private static final String[] ORDER_VALUES = new String[]{"asc", "desc"};

    /**
     * Defaults to MAPPERS[0], the structured table; the static array is set when the class
     * initializes, before this instance initializer reads it.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Object:</b> The type of this object. It is always set to &quot;list&quot;.</li>
        \t<li><b>Data:</b> An array of chat completion objects.</li>
        \t<li><b>First Id:</b> The identifier of the first chat completion in the data array.</li>
        \t<li><b>Last Id:</b> The identifier of the last chat completion in the data array.</li>
        \t<li><b>Has More:</b> Indicates whether there are more Chat Completions available.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListChatCompletionsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies MAPPERS to the shared choices provider, so the offered formats are exactly those
     * getResponseMapper can resolve.
     */
    private static final class ListChatCompletionsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The Jolt shift moves each named top-level key to rows[0][n], which gives a single row whose
     * cell n fills the n-th added column. Here object comes first, so first_id lands at
     * rows[0][2], the third column, First Id. Reordering the columns without editing the spec
     * would put values under the wrong heading and type. Index 1 is the raw response mapper.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","first_id":"rows[0][2]","last_id":"rows[0][3]","has_more":"rows[0][4]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build()
        ,
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. An unknown identifier
        // makes orElseThrow throw NoSuchElementException, and validate does not catch this case
        // beforehand because it checks only for null or empty.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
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
        // The toggles are checked in a fixed order, so parameters come out as model, metadata,
        // after, limit, order, minus any that are off. A toggle that is on adds its value even
        // when that value is null or empty.
        var params = new ArrayList<Param>();
        if (modelEnabled) {
            params.add(new Param("model", model));
        }
        if (metadataEnabled) {
            params.add(new Param("metadata", metadata));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (orderEnabled) {
            params.add(new Param("order", order));
        }
        return params;
    }

    /**
     * The endpoint is read with a GET that has no body, so the body type is NONE and the JSON body
     * is null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
