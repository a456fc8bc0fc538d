/*
 * Holds the settings for the delete-thread node: the OpenAI-Beta header value, a required thread
 * id and a result format. getPathParams fills the thread id into the {thread_id} placeholder.
 * getHeaderParams adds the beta header. getResponseMapper resolves the chosen format from MAPPERS,
 * the same array the dropdown lists. validate rejects empty values before execution, and the
 * request carries no body while expecting JSON back.
 */
package com.bratavan.nodes.openai.v1.operation.deletethread;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("unused")
class DeleteThreadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers exactly the entries of OPEN_AI_BETA_VALUES, so the dropdown and the default below
     * share one source.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Defaults to the first and only listed value, "assistants=v2". The static array declared
     * after this field is initialised at class load, before this instance initialiser runs.
     */
    @Widget(
            title = "OpenAI Beta",
            description = """
                    Calls to the Assistants API require that you pass a beta HTTP header.
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];
    private static final String[] OPEN_AI_BETA_VALUES = {
        "assistants=v2"
    };
    /**
     * Starts as null. If saved settings lack the key, the null default stays and validate rejects
     * it.
     */
    @Widget(
            title = "Thread Id",
            description = """
                    The ID of the thread to delete.
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Defaults to MAPPERS[0], so new nodes produce the structured table rather than the raw
     * response.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Deleted:</b> </li>
            	<li><b>Object:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteThreadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Returns MAPPERS, keeping the offered identifiers in step with the lookup in
     * getResponseMapper.
     */
    private static final class DeleteThreadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The Jolt shift moves JSON fields id, deleted and object into row 0, columns 0, 1 and 2.
     * These positions match the order of the addBodyColumn calls. For example,
     * {"id":"t1","deleted":true,"object":"x"} yields one row: Id "t1", Deleted true, Object "x".
     * The second mapper returns the raw body plus status.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"deleted\":\"rows[0][1]\",\"object\":\"rows[0][2]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Picks the mapper whose identifier equals resultFormat. An identifier that matches none
        // makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, so only the first missing value is reported.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // JSON is expected here, unlike the delete-response node, which returns an empty type.
        // Both mappers read the JSON body.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        // "thread_id" must equal the placeholder in "/threads/{thread_id}" passed to buildExecute.
        params.add(new Param("thread_id", threadId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        final var params = new ArrayList<Param>();
        // Sends the selected beta value, "assistants=v2" by default, as the OpenAI-Beta header,
        // which the field description says Assistants API calls require.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // No request body; getJsonBody returns null to match.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
