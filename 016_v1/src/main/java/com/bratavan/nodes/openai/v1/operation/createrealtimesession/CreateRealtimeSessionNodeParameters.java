/*
 * Holds the settings for the realtime session node: a JSON request body checked against a bundled
 * schema, and a choice of how the JSON response becomes a table. The node model reads the body
 * through getJsonBody, learns from getBodyType and getResponseType that request and response are
 * JSON, and gets the output shaping from getResponseMapper. The static MAPPERS array is the one
 * list behind both the dialog's Result Format choices and the lookup of the chosen mapper, so the
 * two cannot drift apart.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimesession;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings({"restriction"})
class CreateRealtimeSessionNodeParameters implements HttpRequestNodeParameters {

    // Starts from the bundled example text, and loadDefaultIfAbsent makes settings that lack this
    // entry load that example. getJsonBody returns the text unchanged, so validate is where null,
    // empty or schema-violating content is rejected.
    @Widget(title = "Body", description = """
        Create an ephemeral API key with the given session configuration.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    // This is declared after the instance field that uses it, which still works. Static fields are
    // set when the class initialises, before any instance field initialiser runs.
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateRealtimeSessionNodeParameters.class);
    
    // Resource name passed, together with this class, to Utils.validateJsonBySchema in validate.
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // Stores the identifier of one entry in MAPPERS and defaults to the first, the structured
    // table. Loading this setting goes through ResponseMapperMigration, and the dialog offers only
    // identifiers supplied by the provider below.
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Client Secret:</b> Ephemeral key returned by the API.</li>
				<li><b>Modalities:</b> The set of modalities the model can respond with. To disable audio,
		set this to [&quot;text&quot;].</li>
				<li><b>Instructions:</b> <p>The default system instructions (i.e. system message) prepended to model
		calls. This field allows the client to guide the model on desired
		responses. The model can be instructed on response content and format,
		(e.g. &quot;be extremely succinct&quot;, &quot;act friendly&quot;, &quot;here are examples of good
		responses&quot;) and on audio behavior (e.g. &quot;talk quickly&quot;, &quot;inject emotion
		into your voice&quot;, &quot;laugh frequently&quot;). The instructions are not guaranteed
		to be followed by the model, but they provide guidance to the model on the
		desired behavior.</p>
		<p>Note that the server sets default instructions which will be used if this
		field is not set and are visible in the <tt>session.created</tt> event at the
		start of the session.</p></li>
				<li><b>Voice:</b> </li>
				<li><b>Input Audio Format:</b> The format of input audio. Options are <tt>pcm16</tt>, <tt>g711_ulaw</tt>, or <tt>g711_alaw</tt>.</li>
				<li><b>Output Audio Format:</b> The format of output audio. Options are <tt>pcm16</tt>, <tt>g711_ulaw</tt>, or <tt>g711_alaw</tt>.</li>
				<li><b>Input Audio Transcription:</b> Configuration for input audio transcription, defaults to off and can be
		set to <tt>null</tt> to turn off once on. Input audio transcription is not native
		to the model, since the model consumes audio directly. Transcription runs
		asynchronously and should be treated as rough guidance
		rather than the representation understood by the model.</li>
				<li><b>Speed:</b> The speed of the model's spoken response. 1.0 is the default speed. 0.25 is
		the minimum speed. 1.5 is the maximum speed. This value can only be changed
		in between model turns, not while a response is in progress.</li>
				<li><b>Tracing:</b> <p>Configuration options for tracing. Set to null to disable tracing. Once
		tracing is enabled for a session, the configuration cannot be modified.</p>
		<p><tt>auto</tt> will create a trace for the session with default values for the
		workflow name, group id, and metadata.</p></li>
				<li><b>Turn Detection:</b> Configuration for turn detection. Can be set to <tt>null</tt> to turn off. Server
		VAD means that the model will detect the start and end of speech based on
		audio volume and respond at the end of user speech.</li>
				<li><b>Tools:</b> Tools (functions) available to the model.</li>
				<li><b>Tool Choice:</b> How the model chooses tools. Options are <tt>auto</tt>, <tt>none</tt>, <tt>required</tt>, or
		specify a function.</li>
				<li><b>Temperature:</b> Sampling temperature for the model, limited to [0.6, 1.2]. Defaults to 0.8.</li>
				<li><b>Max Response Output Tokens:</b> Maximum number of output tokens for a single assistant response,
		inclusive of tool calls. Provide an integer between 1 and 4096 to
		limit output tokens, or <tt>inf</tt> for the maximum available tokens for a
		given model. Defaults to <tt>inf</tt>.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateRealtimeSessionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    // Order matters, because index 0 is the default format. The Jolt shift spec moves each
    // top-level response key to rows[0][n], and n must equal the position of the matching
    // addBodyColumn call. For example, speed goes to rows[0][7], the eighth column, Speed, typed
    // as double, and client_secret at rows[0][0] lands in the JSON column Client Secret. Inserting
    // a column means renumbering every later index in the spec. The second mapper is built with
    // withBody only.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"client_secret\":\"rows[0][0]\",\"modalities\":\"rows[0][1]\",\"instructions\":\"rows[0][2]\",\"voice\":\"rows[0][3]\",\"input_audio_format\":\"rows[0][4]\",\"output_audio_format\":\"rows[0][5]\",\"input_audio_transcription\":\"rows[0][6]\",\"speed\":\"rows[0][7]\",\"tracing\":\"rows[0][8]\",\"turn_detection\":\"rows[0][9]\",\"tools\":\"rows[0][10]\",\"tool_choice\":\"rows[0][11]\",\"temperature\":\"rows[0][12]\",\"max_response_output_tokens\":\"rows[0][13]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Client Secret", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Modalities", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Instructions", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Voice", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Input Audio Format", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Output Audio Format", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Input Audio Transcription", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Speed", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Tracing", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Turn Detection", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Tool Choice", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Temperature", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Max Response Output Tokens", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
    		new SimpleResponseMapper.Builder().withBody().build()
    };

    // Gives the same MAPPERS array to the shared choices provider, so every format offered in the
    // dialog is one that getResponseMapper can find.
    private final static class CreateRealtimeSessionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
    }
    
    // Linear search by identifier, which is trivial over two entries. If the stored resultFormat
    // matches no identifier, orElseThrow raises NoSuchElementException instead of falling back to
    // a default.
    @Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

    // Checks stop at the first failure. Because of the else-if, the schema check runs only on a
    // non-empty body, and the result format is checked only after the body has passed.
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Fixed for this operation; together with getBodyType and getJsonBody it describes a request
    // with a JSON body and a JSON response.
    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return this.body;
    }

}
