/*
 * Holds the user settings for a GET request that lists vector stores and turns them into what the
 * shared HTTP request model asks for: query parameters, one header, no body and a response mapper.
 * Each optional query field pairs a boolean flag with a value. The flag both shows the value
 * widget in the dialog and decides whether the value is sent. The Result Format string picks one
 * of two mappers by identifier, and validate checks only the two settings that have no enable
 * flag.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstores;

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
 * Node parameters for List Vector Stores.
 */
@SuppressWarnings("restriction")
class ListVectorStoresNodeParameters implements HttpRequestNodeParameters {

    /**
     * Feeds the Order dropdown from ORDER_VALUES, so the dialog offers exactly asc and desc.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    /**
     * Supplies the OpenAI Beta dropdown; with one entry in OPEN_AI_BETA_VALUES the dialog offers a
     * single choice.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Defaults to the first beta value. Like each field marked loadDefaultIfAbsent below, it takes
     * its default when saved settings lack its key.
     */
    @Widget(title = "OpenAI Beta", description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];
    /**
     * Declared after the field that reads it, but static arrays are set when the class loads,
     * before any instance field initializer runs, so the default above sees the filled array.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    @Widget(title = "Set Limit", description = "Enable to set the optional field "
 + "<b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Marker that links limitEnabled, through its ValueReference, to the Effect on the limit
     * field, which shows or hides that field.
     */
    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while limitEnabled is true and sent only then. If the flag is set and the value
     * left alone, 20 goes out.
     */
    @Widget(title = "Limit", description = """
            A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 20;

    @Widget(title = "Set Order", description = "Enable to set the optional field "
 + "<b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    private static final class OrderEnabledRef implements BooleanReference {
    }

    /**
     * Shown and sent only while orderEnabled is true; desc is used unless the user picks asc.
     */
    @Widget(title = "Order", description = """
            Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "desc";

    private static final String[] ORDER_VALUES = {"asc", "desc"};

    @Widget(title = "Set After", description = "Enable to set the optional field "
 + "<b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * Cursor sent as the after query parameter only while afterEnabled is set.
     */
    @Widget(title = "After", description = """
            A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    @Widget(title = "Set Before", description = "Enable to set the optional field "
 + "<b>Before</b>")
    @ValueReference(BeforeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean beforeEnabled = false;

    private static final class BeforeEnabledRef implements BooleanReference {
    }

    /**
     * Cursor sent as the before query parameter only while beforeEnabled is set.
     */
    @Widget(title = "Before", description = """
            A cursor for use in pagination. <tt>before</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, starting with obj_foo, your subsequent call can include before=obj_foo in order to fetch the previous page of the list.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
    String before = null;

    /**
     * Stores a mapper identifier rather than a display label, and the default selects the
     * structured table mapper. Loading goes through ResponseMapperMigration instead of the
     * default-if-absent rule used by the other fields.
     */
    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(ListVectorStoresNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Lets the shared choices provider build the Result Format options from this class's MAPPERS
     * array.
     */
    private static final class ListVectorStoresNodeParametersResponseMapperChoicesProvider
                                                                                      extends
                                                                                      NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 is the default format, and getResponseMapper looks mappers up by identifier. The
     * Jolt shift moves the five top-level response fields into row 0, columns 0 to 4, in the same
     * order as the addBodyColumn calls. A body with object list, a data array, first_id a, last_id
     * b and has_more false becomes one row: list, the array as JSON, a, b, false.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .build(),
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If no identifier matches,
        // orElseThrow raises NoSuchElementException at this call, because validate only checks
        // that the string is non-empty.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // A null or empty value stops validation with a message naming the dialog field. The
        // optional fields are not checked here.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOpenAI Beta\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Declares JSON as the expected response media type for the request model.
        return "application/json";
    }

    @Override
    public List<Param> getQueryParams() {
        // Builds the list in the fixed order limit, order, after, before, adding each one only
        // when its flag is set. With every flag off the list is empty. For example, limitEnabled
        // with 50 and orderEnabled with asc yields limit=50 and then order=asc.
        var params = new ArrayList<Param>();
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
        var params = new ArrayList<Param>();
        // The one header goes out on every call, since openAIBeta has no enable flag and validate
        // rejects it when empty.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // A list request carries no payload, so the body type is NONE and getJsonBody returns null
        // to match.
        return HttpRequestNodeParameters.BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
