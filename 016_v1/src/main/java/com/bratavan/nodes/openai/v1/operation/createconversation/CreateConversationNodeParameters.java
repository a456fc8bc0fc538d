/*
 * Holds the settings for creating a conversation: a free-form JSON body that is sent as it stands,
 * and a result format that picks how the response becomes a table. The body starts from an example
 * resource bundled beside this class. In validate it is checked against a bundled JSON schema. The
 * result format stores a mapper identifier, which is looked up in the static MAPPERS array.
 */
package com.bratavan.nodes.openai.v1.operation.createconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * <p>The node parameters.</p>
 *
 * @noreference
 */
@SuppressWarnings("restriction")
class CreateConversationNodeParameters implements HttpRequestNodeParameters {

    /**
     * This field is initialized from BODY_DEFAULT_VALUE even though that constant is declared
     * below it. Static fields are set when the class loads, before any instance exists, so the
     * example text is already available here.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;       // NOSONAR

    /**
     * Read once per class load from the resource body_example.json, resolved relative to this
     * class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateConversationNodeParameters.class);
    /**
     * Name of the schema resource that validate resolves against getClass().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";


    

        /**
         * The default is the first mapper's identifier, which preselects the structured table.
         */
        @Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>Id:</b> The unique ID of the conversation.</li>
		<li><b>Object:</b> The object type, which is always <tt>conversation</tt>.</li>
		<li><b>Metadata:</b> Set of 16 key-value pairs that can be attached to an object. This can be         useful for storing additional information about the object in a structured         format, and querying for objects via API or the dashboard.
Keys are strings with a maximum length of 64 characters. Values are strings         with a maximum length of 512 characters.</li>
		<li><b>Created At:</b> The time at which the conversation was created, measured in seconds since the Unix epoch.</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
        @Migration(NodeParametersUtils.ResponseMapperMigration.class)
        @ChoicesProvider(CreateConversationNodeParametersResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift indexes and the addBodyColumn order must agree. The keys id, object, metadata
     * and created_at fill columns 0 through 3, so created_at ends up in Created At as a long.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"metadata\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Metadata", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())

                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    private static final class CreateConversationNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the mapper whose identifier equals resultFormat, and throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    public void validate() throws InvalidSettingsException {
        // Emptiness is checked first, so an empty body gets the "required" message rather than a
        // schema failure.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema check runs only on a non-empty body. A body that does not conform to
        // body_schema.json stops validation with this message.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The expected response is JSON, which is what the structured mapper's Jolt spec reads.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // Declares a JSON body, which is paired with getJsonBody returning the dialog text.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the dialog text unchanged, with no parsing or reformatting here.
        return body;
    }


}
