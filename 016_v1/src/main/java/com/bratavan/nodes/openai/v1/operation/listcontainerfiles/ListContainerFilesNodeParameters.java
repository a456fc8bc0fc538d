/*
 * Holds the settings for listing a container's files and turns them into the pieces of a request.
 * The required container id becomes the container_id path parameter. Limit, order and after are
 * optional query parameters, and each is gated by its own boolean flag. That flag both shows the
 * field in the dialog, through an Effect keyed on a BooleanReference, and decides in
 * getQueryParams whether the parameter is sent at all. The result format stores the identifier of
 * one entry in MAPPERS, and getResponseMapper resolves that identifier back to a mapper.
 */
package com.bratavan.nodes.openai.v1.operation.listcontainerfiles;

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
 * Node parameters of the node <i>List Container Files</i>.
 *
 */
class ListContainerFilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the fixed order choices from ORDER_VALUES. The static array is read only when
     * choices is called, so it does not matter that it is declared further down.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {

        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    /**
     * Starts as null, so a fresh node fails validate until an id is entered. The text widget's
     * non-empty check marks an empty value in the dialog, and validate rejects both null and
     * empty. Because of loadDefaultIfAbsent, settings that lack this key load the null default.
     */
    @Widget( //
            title = "Container Id", //
            description = """

                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String containerId = null;

    /**
     * Referenced through LimitEnabledRef, so the Limit field is shown only while this is true.
     * getQueryParams adds limit only in that case.
     */
    @Widget( //
            title = "Set Limit", //
            description = "Enable to set the optional field <b>Limit</b>" //
    )
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    /**
     * Marker type that links limitEnabled to the Effect on limit.
     */
    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * No bounds are declared on the number widget. When limitEnabled is set, the integer entered
     * is put into the query as is; otherwise the value is kept but not sent.
     */
    @Widget( //
            title = "Limit", //
            description = """
                    A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
                    """//
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 20;

    /**
     * Controls both whether Order is visible and whether getQueryParams sends it.
     */
    @Widget( //
            title = "Set Order", //
            description = "Enable to set the optional field <b>Order</b>" //
    )
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    /**
     * Marker type that links orderEnabled to the Effect on order.
     */
    private static final class OrderEnabledRef implements BooleanReference {
    }

    /**
     * The default "desc" is one of the two ORDER_VALUES, so the dropdown opens on a valid choice.
     */
    @Widget( //
            title = "Order", //
            description = """
                    Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.
                    """//
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = "desc";

    /**
     * The only values OrderChoicesProvider offers for order.
     */
    private static final String[] ORDER_VALUES = new String[] { "asc", "desc" };

    /**
     * Controls both whether After is visible and whether getQueryParams sends it.
     */
    @Widget( //
            title = "Set After", //
            description = "Enable to set the optional field <b>After</b>" //
    )
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    /**
     * Marker type that links afterEnabled to the Effect on after.
     */
    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to null. validate does not inspect it, so when afterEnabled is true the current
     * value is passed to Param unchanged.
     */
    @Widget( //
            title = "After", //
            description = """
                    A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
                    """//
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    /**
     * Index 0 is the default result format. The Jolt shift copies the top-level response keys
     * object, data, first_id, last_id and has_more into row 0, columns 0 to 4, which must line up
     * with the five body columns in the order they are added. For example,
     * {"object":"list","data":[],"has_more":false} gives one row: Object "list", Data as JSON [],
     * Has More false, and empty id columns. The second mapper returns the raw body instead.
     */
    private static final ResponseMapper[] MAPPERS = { //
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build() //
    };

    /**
     * Exposes MAPPERS to the Result Format dropdown, so the choices and getResponseMapper always
     * work on the same array.
     */
    private static final class ListContainerFilesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Stores a mapper identifier, not the mapper itself. Loading goes through
     * ResponseMapperMigration.
     */
    @Widget( //
            title = "Result Format", //
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Object:</b> The type of object returned, must be 'list'.</li>
                	<li><b>Data:</b> A list of container files.</li>
                	<li><b>First Id:</b> The ID of the first file in the list.</li>
                	<li><b>Last Id:</b> The ID of the last file in the list.</li>
                	<li><b>Has More:</b> Whether there are more files available.</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """ //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListContainerFilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Scans MAPPERS for the first identifier equal to resultFormat. If none matches, including
     * when resultFormat is null, orElseThrow throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks the container id first, then the result format, and stops at the first missing value.
     */
    public void validate() throws InvalidSettingsException {
        if ((containerId == null) || containerId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Container Id” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list on each call, holding the single container_id entry that fills the
     * placeholder in the factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("container_id", containerId));
        return params;
    }

    /**
     * Adds parameters in the fixed order limit, order, after, skipping any whose flag is off. For
     * example, limitEnabled with limit 50 plus afterEnabled gives [limit=50, after=<after>]. With
     * no flags set, the list is empty.
     */
    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (orderEnabled) {
            params.add(new Param("order", order));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        return params;
    }

    /**
     * GET request without a body.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * Null is consistent with BodyType.NONE.
     */
    @Override
    public String getJsonBody() {
        return null;
    }
}
