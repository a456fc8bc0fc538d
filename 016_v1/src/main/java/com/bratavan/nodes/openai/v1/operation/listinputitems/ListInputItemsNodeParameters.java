/*
 * Holds the dialog settings for listing a response's input items and converts them into path and
 * query parameters for a request with no body. The response id is the required path value. limit,
 * order, after and include are each sent only when their own "Set" toggle is on. include can hold
 * several values, so it has its own persistor that stores the values as a string array.
 * resultFormat picks one of the two entries in MAPPERS, which turn the JSON reply into the output
 * table.
 */
package com.bratavan.nodes.openai.v1.operation.listinputitems;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class ListInputItemsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null. The text widget rejects an empty entry, and validate throws for null or
     * empty, so getPathParams only runs with a value present.
     */
    @Widget(title = "Response Id", description = """
            The ID of the response to retrieve input items for.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String responseId = null;

    /**
     * Read both by the Effect on "limit" (through LimitEnabledRef) and by getQueryParams.
     */
    @Widget(title = "Set Limit", description = """
            Enable to set the optional field <b>Limit</b>""")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to 20 and is sent only while limitEnabled is true. Neither the number widget nor
     * validate enforces a range.
     */
    @Widget(title = "Limit", description = """
            	A limit on the number of objects to be returned. Limit can range between
            1 and 100, and the default is 20.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int limit = 20;

    /**
     * Controls whether "order" is shown in the dialog and whether it is sent.
     */
    @Widget(title = "Set Order", description = """
            Enable to set the optional field <b>Order</b>""")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    private static final class OrderEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to ORDER_VALUES[0], which is "asc". It is sent only while orderEnabled is true, and
     * its choices are the entries of ORDER_VALUES.
     */
    @Widget(title = "Order", description = """
            	<p>The order to return the input items in. Default is <tt>desc</tt>.</p>
            <ul>
            <li><tt>asc</tt>: Return the input items in ascending order.</li>
            <li><tt>desc</tt>: Return the input items in descending order.</li>
            </ul>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = ORDER_VALUES[0];

    /**
     * Offers exactly the ORDER_VALUES entries, so the stored value is one of them whenever it is
     * picked in the dialog.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {

        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }

    }

    private static final String[] ORDER_VALUES = new String[] { //
            "asc", //
            "desc" //
    };

    /**
     * Controls whether "after" is shown and whether it is added to the query.
     */
    @Widget(title = "Set After", description = """
            Enable to set the optional field <b>After</b>""")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {
    }

    /**
     * validate does not check this value, so when afterEnabled is true, a null value is handed to
     * getQueryParams as it stands.
     */
    @Widget(title = "After", description = """
            An item ID to list items after, used in pagination.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    /**
     * Controls whether the include list is shown and whether its entries are sent.
     */
    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding INCLUDE_VALUES[0]. Each element is an Include row edited
     * through the array widget, and the values are saved through IncludePersistor rather than by
     * the default field persistence.
     */
    @Widget(title = "Include", description = """
            	Additional fields to include in the response. See the <tt>include</tt>
            parameter for Response creation above for more information.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };

    /**
     * Stores the include list flat, as the text values only, under the single settings key
     * "include".
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string in an Include, keeping the order. For example, ["a","b"]
            // loads as two Include rows with text "a" and "b".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // The reverse of load: each row's text is written in order, so a save followed by a
            // load gives back the same texts.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one settings path this persistor writes, matching CONFIG_KEY.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * A single array-widget row holding one include value, picked from INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text as null.
         */
        Include() {
        }

        Include(String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }

        }
    }

    /**
     * The selectable include values. The first entry is also the include field's default.
     */
    private static final String[] INCLUDE_VALUES = new String[] { //
            "code_interpreter_call.outputs", //
            "computer_call_output.output.image_url", //
            "file_search_call.results", //
            "message.input_image.image_url", //
            "message.output_text.logprobs", //
            "reasoning.encrypted_content" //
    };

    /**
     * Stores the identifier of one MAPPERS entry. It defaults to the structured-table mapper, and
     * MAPPERS, being static, is already filled in when this initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> The type of object returned, must be <tt>list</tt>.</li>
            	<li><b>Data:</b> A list of items used to generate this response.</li>
            	<li><b>Has More:</b> Whether there are more items available.</li>
            	<li><b>First Id:</b> The ID of the first item in the list.</li>
            	<li><b>Last Id:</b> The ID of the last item in the list.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListInputItemsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The dialog's choices come from the same MAPPERS array that getResponseMapper searches.
     */
    @SuppressWarnings("serial")
    private static final class ListInputItemsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Entry 0 uses a Jolt shift that moves object, data, has_more, first_id and last_id into row
     * 0, cells 0 to 4. The column order below must follow those indices. For example,
     * {"object":"list","has_more":false} gives Object "list" at index 0 and Has More false at
     * index 2. Entry 1 returns the raw body and status.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder() //
                    .useJoltMapping(//
                            """
                                    [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","has_more":"rows[0][2]","first_id":"rows[0][3]","last_id":"rows[0][4]"}}]\
                                    """) //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. With no match, including a
     * null resultFormat, orElseThrow throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * The response id is checked first, so its message is the one reported when both values are
     * missing.
     */
    public void validate() throws InvalidSettingsException {
        if (responseId == null || responseId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Response Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Returns a new one-element list on each call.
     */
    @Override
    public List<Param> getPathParams() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("response_id", responseId));
        return params;
    }

    /**
     * Parameters are added in a fixed order: limit, order, after, then one "include" entry for
     * each element. For example, with limit and include on, limit 20 and include [a, b] give
     * [limit=20, include=a, include=b]. With every toggle off, the list is empty.
     */
    @Override
    public List<Param> getQueryParams() {
        List<Param> params = new ArrayList<>();
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (orderEnabled) {
            params.add(new Param("order", order));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> params.add(new Param("include", value.text)));
        }
        return params;
    }

    /**
     * NONE matches getJsonBody returning null, since no body is sent.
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
