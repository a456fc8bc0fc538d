/*
 * Holds the dialog settings for the create-items node and turns them into request parts. The
 * conversation id goes into the path, and the include entries become repeated query parameters,
 * but only while the toggle is on. The JSON body is sent as-is once validate has checked it
 * against a bundled schema. The result format picks one of two response mappers by identifier.
 * validate rejects an empty id, an empty body, a body that fails the schema and an empty format,
 * in that order, reporting only the first failure.
 */
package com.bratavan.nodes.openai.v1.operation.createconversationitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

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
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * With loadDefaultIfAbsent, settings saved without a key load the field's default, so older
 * workflows still open; for conversationId that default is null, which both the dialog's not-empty
 * rule and validate reject.
 */
@SuppressWarnings("restriction")
class CreateConversationItemsNodeParameters implements HttpRequestNodeParameters {

    /*
     * Conversation Id
     */
    @Widget( //
        title = "Conversation Id", //
        description = """
            The ID of the conversation to add the item to.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String conversationId = null;

    /*
     * Set Include
     */
    @Widget( //
        title = "Set Include", //
        description = """
            Enable to set the optional field <b>Include</b>"""
    )
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;
    
    /**
     * Links the Set Include checkbox to the Effect on the include array, which is shown only while
     * the box is ticked; hidden entries are still saved, but getQueryParams ignores them while the
     * box is off.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }
    
    /*
     * Include
     */
    @Widget( //
        title = "Include", //
        description = """
            	Additional fields to include in the response. See the <tt>include</tt>
            parameter for <a href="https://platform.openai.com/docs/api-reference/conversations/list-items#conversations_list_items-include">listing Conversation items above</a> for more information.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(IncludePersistor.class)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};
    
     /**
      * Stores the include array as one flat string array under the key "include" instead of one
      * settings group per entry, for example two entries saved as ["file_search_call.results",
      * "reasoning.encrypted_content"].
      */
     private static final class IncludePersistor implements NodeParametersPersistor<Include[]  > {

        final static String CONFIG_KEY = "include";
         
        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string back into an Include, keeping the saved order, which is
            // also the order of the query parameters.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor writes, so the framework knows where
            // the array lives.
            return new String[][]{{CONFIG_KEY}};
        }
         
    }
    
    /**
     * Wraps one string so that ArrayWidget can render each entry as a row with its own dropdown;
     * the empty constructor leaves text null.
     */
    static final class Include implements WidgetGroup {
        
         @ChoicesProvider(value = IncludeChoicesProvider.class)
         @Widget(title = "", description = "")
         String text;
         
         Include() {}
         
         Include(String text) {
             this.text = text;
         }
         
         /**
          * Offers the fixed INCLUDE_VALUES list as the dropdown choices; Arrays.asList returns a
          * fixed-size view backed by that array.
          */
         private static final class IncludeChoicesProvider implements StringChoicesProvider {
        
             @Override
             public List<String> choices(NodeParametersInput context) {
                 return Arrays.asList(INCLUDE_VALUES);
             }
         }
     }

     /**
      * The include field's default reads INCLUDE_VALUES[0]. Static fields are set during class
      * initialisation, before any instance exists, so declaring this array after the instance
      * fields is harmless; the same holds for BODY_DEFAULT_VALUE and MAPPERS.
      */
     private static final String[] INCLUDE_VALUES = new String[] {
         "code_interpreter_call.outputs",
         "computer_call_output.output.image_url",
         "file_search_call.results",
         "message.input_image.image_url",
         "message.output_text.logprobs",
         "reasoning.encrypted_content"
     };
     
    /*
     * Body
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * The default body text is read once from the resource body_example.json, resolved relative to
     * this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateConversationItemsNodeParameters.class);
    /**
     * Names the schema resource that validate resolves relative to this class to check the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /*
     * Result Format
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> The type of object returned, must be <tt>list</tt>.</li>
            	<li><b>Data:</b> A list of conversation items.</li>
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
    @ChoicesProvider(CreateConversationItemsNodeParameters.CreateConversationItemsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Order matters: MAPPERS[0], the structured table, is the default result format. Its shift
     * spec moves object, data, has_more, first_id and last_id into row 0, columns 0 to 4, matching
     * the five body columns in order. For example, {"object":"list","has_more":false} fills Object
     * with "list" and Has More with false, while Data keeps the items as a JSON cell.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //

            new TransformToTableMapper.Builder() //
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","has_more":"rows[0][2]","first_id":"rows[0][3]","last_id":"rows[0][4]"}}]\
                            """) //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.TYPE).createSpec()) //
                    .build(), //

            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build() //
    };

    /**
     * Feeds MAPPERS to the shared choices provider, so the Result Format dropdown lists exactly
     * these mappers.
     */
    private static final class CreateConversationItemsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the mapper whose identifier equals resultFormat. orElseThrow raises
        // NoSuchElementException when none matches, a case validate does not cover because it
        // checks only for emptiness.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (conversationId == null || conversationId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Conversation Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema check runs only after the body is known to be non-empty; getClass() anchors
        // the lookup of the schema resource.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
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
        // The parameter name conversation_id has to match the {conversation_id} placeholder in the
        // path template that the factory passes to buildExecute.
        final var params = new ArrayList<Param>();
        params.add(new Param("conversation_id", conversationId));
        return params;
    }
    
    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();
        // While the toggle is off, no include parameter is sent, even though the array still holds
        // its default entry. While it is on, each entry adds its own include parameter, so two
        // entries give two parameters and duplicates repeat.
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> {
                params.add(new Param("include", value.text));
            });    
        }
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returned unchanged; the text is the same string that validate checked against the
        // schema.
        return body;
    }
}
