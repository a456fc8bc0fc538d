/*
 * Holds the dialog settings for the chat completion update request and turns them into what the
 * HTTP node model asks for: one path parameter, a JSON body, the accepted response type and a
 * response mapper. The framework fills the fields from the dialog, validate checks them, and the
 * getters pass the values on unchanged. Result Format stores only a mapper identifier, and
 * getResponseMapper turns it back into one of the two mappers in MAPPERS, which the dialog also
 * offers as its choices.
 */
package com.bratavan.nodes.openai.v1.operation.updatechatcompletion;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class UpdateChatCompletionNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Completion Id", description = """
            The ID of the chat completion to update.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String completionId = null;

    @Widget(title = "Body", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateChatCompletionNodeParameters.class);
    /**
     * Resource name passed with this class to Utils.validateJsonBySchema when validate checks the
     * body.
     */
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>Id:</b> A unique identifier for the chat completion.</li>
            \t\t<li><b>Choices:</b> A list of chat completion choices. Can be more than one if <tt>n</tt> is greater than 1.</li>
            \t\t<li><b>Created:</b> The Unix timestamp (in seconds) of when the chat completion was created.</li>
            \t\t<li><b>Model:</b> The model used for the chat completion.</li>
            \t\t<li><b>Service Tier:</b> <p>Specifies the processing type used for serving the request.</p>
            <ul>
            <li>If set to 'auto', then the request will be processed with the service tier configured in the Project settings. Unless otherwise configured, the Project will use 'default'.</li>
            <li>If set to 'default', then the request will be processed with the standard pricing and performance for the selected model.</li>
            <li>If set to '<a href="https://platform.openai.com/docs/guides/flex-processing">flex</a>' or '<a href="https://openai.com/api-priority-processing/">priority</a>', then the request will be processed with the corresponding service tier.</li>
            <li>When not set, the default behavior is 'auto'.</li>
            </ul>
            <p>When the <tt>service_tier</tt> parameter is set, the response body will include the <tt>service_tier</tt> value based on the processing mode actually used to serve the request. This response value may be different from the value set in the parameter.</p></li>
            \t\t<li><b>System Fingerprint:</b> <p>This fingerprint represents the backend configuration that the model runs with.</p>
            <p>Can be used in conjunction with the <tt>seed</tt> request parameter to understand when backend changes have been made that might impact determinism.</p></li>
            \t\t<li><b>Object:</b> The object type, which is always <tt>chat.completion</tt>.</li>
            \t\t<li><b>Usage:</b> Usage statistics for the completion request.</li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateChatCompletionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * In the first mapper, the column index in each shift target matches the order of the
     * addBodyColumn calls. For example, the response {"id":"c1","model":"m"} puts c1 in cell 0
     * (Id) and m in cell 3 (Model). choices and usage go to JSON columns and created goes to a
     * long column. The second mapper is the raw response with the body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"choices\":\"rows[0][1]\",\"created\":\"rows[0][2]\",\"model\":\"rows[0][3]\",\"service_tier\":\"rows[0][4]\",\"system_fingerprint\":\"rows[0][5]\",\"object\":\"rows[0][6]\",\"usage\":\"rows[0][7]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Choices", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created", LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Model", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Service Tier", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("System Fingerprint", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()

    };

    /**
     * Gives the dialog the same MAPPERS array, so the choices offered and the lookup in
     * getResponseMapper come from one list.
     */
    private static final class UpdateChatCompletionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order by identifier. If resultFormat is null or matches no mapper,
        // the stream is empty and orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in order and the first failure is the one reported, so a missing id hides
        // any problem with the body.
        if (this.completionId == null || this.completionId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Completion Id” is required.");
        }
        if (this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Runs only once the body is known to be non-empty, so the schema check never sees null.
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // A non-empty value that names no mapper passes this check and only fails later, in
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
        // Builds a new one-element list on each call.
        List<Param> params = new ArrayList<>();

        params.add(new Param("completion_id", this.completionId));

        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the dialog text unchanged, the same string validate checked against the schema.
        return this.body;
    }
}
