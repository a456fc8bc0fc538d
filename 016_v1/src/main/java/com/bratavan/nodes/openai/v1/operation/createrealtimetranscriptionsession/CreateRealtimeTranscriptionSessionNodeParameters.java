/*
 * Holds the settings for the transcription session node: a JSON body that must conform to the
 * bundled schema, and a choice between a five-column structured table and the raw body.
 * getJsonBody, getBodyType and getResponseType describe the request to the node model. MAPPERS is
 * shared by the dialog choices provider and getResponseMapper, so a stored identifier always
 * refers to this same list.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimetranscriptionsession;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings({"restriction"})
class CreateRealtimeTranscriptionSessionNodeParameters implements HttpRequestNodeParameters {

    // Defaults to the bundled example, and loadDefaultIfAbsent applies it when saved settings lack
    // this entry. validate rejects empty or schema-violating text before use.
    @Widget(title = "Body", description = """
        Create an ephemeral API key with the given session configuration.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    // Static, so it is already set when the instance initialiser above reads it, even though it is
    // declared later.
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateRealtimeTranscriptionSessionNodeParameters.class);
    
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // Defaults to the identifier of MAPPERS[0], the structured table. Its choices come from the
    // provider below, and settings load through ResponseMapperMigration.
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Client Secret:</b> Ephemeral key returned by the API. Only present when the session is
		created on the server via REST API.</li>
				<li><b>Modalities:</b> The set of modalities the model can respond with. To disable audio,
		set this to [&quot;text&quot;].</li>
				<li><b>Input Audio Format:</b> The format of input audio. Options are <tt>pcm16</tt>, <tt>g711_ulaw</tt>, or <tt>g711_alaw</tt>.</li>
				<li><b>Input Audio Transcription:</b> Configuration of the transcription model.</li>
				<li><b>Turn Detection:</b> Configuration for turn detection. Can be set to <tt>null</tt> to turn off. Server
		VAD means that the model will detect the start and end of speech based on
		audio volume and respond at the end of user speech.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateRealtimeTranscriptionSessionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    // Each shift target rows[0][n] must match the n-th addBodyColumn call. For example,
    // input_audio_format maps to rows[0][2], the third column, Input Audio Format, stored as a
    // string, while turn_detection at index 4 becomes the last column, typed as JSON. Adding a key
    // means appending a column at the same index.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"client_secret\":\"rows[0][0]\",\"modalities\":\"rows[0][1]\",\"input_audio_format\":\"rows[0][2]\",\"input_audio_transcription\":\"rows[0][3]\",\"turn_detection\":\"rows[0][4]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Client Secret", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Modalities", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Input Audio Format", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Input Audio Transcription", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Turn Detection", JSONCellFactory.TYPE).createSpec())
			.build(),
    		new SimpleResponseMapper.Builder().withBody().build()
    };

    private final static class CreateRealtimeTranscriptionSessionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
    }
    
    // Returns the first mapper whose identifier equals resultFormat. An unknown identifier makes
    // orElseThrow raise NoSuchElementException.
    @Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

    // The body must be non-empty before the schema is consulted, and the result format is checked
    // only after both body checks pass, so the first problem found is the one reported.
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
