/*
 * Holds the settings of the List Vector Store Files node and splits them over three parts of a
 * request. These are the OpenAI-Beta header, the vector_store_id path parameter and up to five
 * optional query parameters. Each optional query field pairs a boolean toggle with a value field.
 * The toggle shows the value widget and decides in getQueryParams whether the value is sent.
 * validate enforces the three required values, and getResponseMapper resolves the chosen result
 * format against MAPPERS, the same array the dialog offers.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstorefiles;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class ListVectorStoreFilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required header value, sent on every request by getHeaderParams. The initializer may read
     * OPEN_AI_BETA_VALUES though it is declared below, because static fields are set when the
     * class initializes, before any instance exists.
     */
    @Widget(title = "OpenAI Beta", description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * The only value offered, so the default is also the only selectable choice.
     */
    private static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };

    /**
     * Offers the fixed beta values to the dialog and ignores the context it is given.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }

    };


    /**
     * Required and null until set. The dialog's IsNotEmptyValidation flags an empty entry, and
     * validate separately rejects a null or empty value.
     */
    @Widget(title = "Vector Store Id", description = """
            The ID of the vector store that the files belong to.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;


    /**
     * Toggle for limit. Its reference drives the SHOW effect on limit, and getQueryParams reads
     * it, so a hidden limit is not sent. loadDefaultIfAbsent loads false for settings that lack
     * this key.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Boxed and sent as given while limitEnabled is true; for example, 50 yields a Param named
     * limit with value 50.
     */
    @Widget(title = "Limit", description = """
            A limit on the number of objects to be returned. Limit can range between \
            1 and 100, and the default is 20.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;


    /**
     * Same toggle pattern as limitEnabled, here governing order.
     */
    @Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    private static final class OrderEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to desc but is sent only while orderEnabled is true. The dialog limits it to
     * ORDER_VALUES.
     */
    @Widget(title = "Order", description = """
            Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> \
            for ascending order and <tt>desc</tt> for descending order.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "desc";

    private static final String[] ORDER_VALUES = { "asc", "desc" };

    private static final class OrderChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }

    };


    /**
     * Toggle for the after cursor, following the same pattern.
     */
    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * Null until set. While afterEnabled is true, a Param carrying the current value, null
     * included, is added.
     */
    @Widget(title = "After", description = """
            A cursor for use in pagination. <tt>after</tt> is an object ID that defines \
            your place in the list. For instance, if you make a list request and receive \
            100 objects, ending with obj_foo, your subsequent call can include \
            after=obj_foo in order to fetch the next page of the list.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;


    /**
     * Toggle for the before cursor, following the same pattern.
     */
    @Widget(title = "Set Before", description = "Enable to set the optional field <b>Before</b>")
    @ValueReference(BeforeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean beforeEnabled = false;

    private static final class BeforeEnabledRef implements BooleanReference {
    }

    /**
     * Handled like after: null until set and sent only while beforeEnabled is true.
     */
    @Widget(title = "Before", description = """
            A cursor for use in pagination. <tt>before</tt> is an object ID that defines \
            your place in the list. For instance, if you make a list request and receive \
            100 objects, starting with obj_foo, your subsequent call can include \
            before=obj_foo in order to fetch the previous page of the list.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
    String before = null;


    /**
     * Toggle for the status filter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to the first of FILTER_VALUES, in_progress, and is sent only while filterEnabled is
     * true.
     */
    @Widget(title = "Filter", description = """
            Filter by file status. One of <tt>in_progress</tt>, <tt>completed</tt>, \
            <tt>failed</tt>, <tt>cancelled</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(FilterChoicesProvider.class)
    String filter = FILTER_VALUES[0];

    /**
     * The statuses offered to the dialog; the first one is also the default of filter, so
     * reordering changes that default.
     */
    private static final String[] FILTER_VALUES = { "in_progress", "completed", "failed", "cancelled" };

    private static final class FilterChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(FILTER_VALUES);
        }

    };


    /**
     * Holds the identifier of the chosen mapper, and its default is the first mapper's identifier.
     * Loading runs through ResponseMapperMigration, and the dialog choices come from MAPPERS
     * through the provider below.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Object:</b> </li>\n\t<li><b>Data:</b> </li>\n\t<li><b>First Id:</b> </li>\n\t<li><b>Last Id:</b> </li>\n\t<li><b>Has More:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListVectorStoreFilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format. The Jolt shift spec moves the top-level fields object, data,
     * first_id, last_id and has_more to columns 0 through 4 of row 0, lining up with the five body
     * columns. For example,
     * {"object":"list","data":[...],"first_id":"file-a","last_id":"file-z","has_more":false}
     * becomes one row: "list", the data array as JSON, "file-a", "file-z", false. The second
     * mapper keeps the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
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
     * Gives the shared provider the same MAPPERS array, so every offered format can be resolved by
     * getResponseMapper.
     */
    private static final class ListVectorStoreFilesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order and the first missing value throws, so only one message is
        // reported at a time.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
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
    public BodyType getBodyType() {
        // The request carries no body, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();

        // Always exactly one path parameter, whose name matches the placeholder in the factory's
        // path, even when vectorStoreId is null.
        params.add(new Param("vector_store_id", vectorStoreId));

        return params;
    }

    @Override
    public List<Param> getQueryParams() {
        var params = new ArrayList<Param>();

        // Parameters are appended in the order limit, order, after, before, filter. With every
        // toggle off, the list is empty and only the path and header parameters carry values.
        if (limitEnabled) {
            params.add(new Param("limit", Integer.valueOf(limit)));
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
        if (filterEnabled) {
            params.add(new Param("filter", filter));
        }

        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        var params = new ArrayList<Param>();

        // Sent on every request whatever the toggles are, carrying the value that validate
        // requires to be present.
        params.add(new Param("OpenAI-Beta", openAIBeta));

        return params;
    }


}
