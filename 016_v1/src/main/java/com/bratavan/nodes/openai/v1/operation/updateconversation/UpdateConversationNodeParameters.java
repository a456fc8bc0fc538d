/*
 * Holds the dialog settings for updating a conversation and supplies the HTTP node model with the
 * conversation id as a path parameter, the JSON body, the response type and the chosen response
 * mapper. After the framework fills the fields, validate checks them in turn, and the getters
 * return them as entered. resultFormat holds a mapper identifier that getResponseMapper resolves
 * against MAPPERS, the same array the dialog lists as choices.
 */
package com.bratavan.nodes.openai.v1.operation.updateconversation;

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
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class UpdateConversationNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Conversation Id", description = """
            The ID of the conversation to update.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String conversationId = null;

    @Widget(title = "Body", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateConversationNodeParameters.class);
    /**
     * Name of the schema resource that validate checks the body against, passed along with this
     * class.
     */
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>Id:</b> The unique ID of the conversation.</li>
            \t\t<li><b>Object:</b> The object type, which is always <tt>conversation</tt>.</li>
            \t\t<li><b>Metadata:</b> Set of 16 key-value pairs that can be attached to an object. This can be         useful for storing additional information about the object in a structured         format, and querying for objects via API or the dashboard.
            Keys are strings with a maximum length of 64 characters. Values are strings         with a maximum length of 512 characters.</li>
            \t\t<li><b>Created At:</b> The time at which the conversation was created, measured in seconds since the Unix epoch.</li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateConversationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * In the first mapper, the shift targets place top-level keys in row 0, in the same order as
     * the columns are added. For example, {"id":"v","created_at":5} yields Id v in cell 0 and
     * Created At 5 in cell 3. Metadata goes into a string column. The second mapper returns the
     * raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"metadata\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()

    };

    /**
     * Offers MAPPERS to the dialog, so the selectable formats and the lookup use one array.
     */
    private static final class UpdateConversationNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Throws NoSuchElementException when resultFormat is null or names no mapper.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Reports only the first failing check, starting with the id.
        if (this.conversationId == null || this.conversationId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Conversation Id” is required.");
        }
        if (this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Checks only for presence. Whether the value names an existing mapper surfaces in
        // getResponseMapper.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Returns a fresh list holding the single conversation_id parameter.
        List<Param> params = new ArrayList<>();

        params.add(new Param("conversation_id", this.conversationId));

        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // The body is sent exactly as typed, after validate has matched it against the schema.
        return this.body;
    }
}
