/*
 * Holds the settings for deleting an assistant and gives the shared HTTP request model an
 * assistant_id path parameter, an OpenAI-Beta header, no body and a response mapper. The beta
 * header value comes from a fixed list whose first entry is the default, while the assistant ID
 * must be typed in. validate checks that all three settings are present, and getResponseMapper
 * maps the chosen Result Format back to one of the two shared mappers.
 */
package com.bratavan.nodes.openai.v1.operation.deleteassistant;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class DeleteAssistantNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers exactly the values in OPEN_AI_BETA_VALUES; Arrays.asList returns a fixed-size view
     * backed by that array, so choices cannot be added or removed through it.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    @Widget(
            title = "OpenAI Beta",
            description = """
                    Calls to the Assistants API require that you pass a beta HTTP header.
                    """)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    @Migrate(loadDefaultIfAbsent = true)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * Adding values extends the dropdown, and the first entry stays the default for new settings.
     */
    private static final String[] OPEN_AI_BETA_VALUES = new String[] {
            "assistants=v2"
    };

    @Widget(
            title = "Assistant Id",
            description = """
                    The ID of the assistant to delete.
                    """)
    @TextInputWidget(
            minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String assistantId = null;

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
                    """)
    @ChoicesProvider(DeleteAssistantNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format, and findFirst in getResponseMapper takes the first identifier
     * match, so two mappers sharing an identifier would hide the second. The shift spec puts id,
     * deleted and object into row 0, columns 0 to 2, matching the order of the body columns:
     * {"id":"a1","deleted":true,"object":"o"} becomes one row [a1, true, o].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"deleted\":\"rows[0][1]\",\"object\":\"rows[0][2]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Supplies the Result Format dropdown from MAPPERS, the same array getResponseMapper searches.
     */
    private static final class DeleteAssistantNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    @SuppressWarnings("unused")
    @Override
    public ResponseMapper getResponseMapper() {
        // Throws NoSuchElementException through orElseThrow when resultFormat matches no
        // identifier, such as a null or unrecognised stored value.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    @SuppressWarnings("unused")
    @Override
    public void validate() throws InvalidSettingsException {

        // Each check stops at the first missing value, so only one message is reported at a time.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }

        if (assistantId == null || assistantId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Assistant Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @SuppressWarnings("unused")
    @Override
    public String getResponseType() {
        return "application/json";
    }

    @SuppressWarnings("unused")
    @Override
    public List<Param> getPathParams() {
        List<Param> params = new ArrayList<Param>();
        // Must match the {assistant_id} placeholder in the factory's path template.
        params.add(new Param("assistant_id", assistantId));
        return params;
    }

    @SuppressWarnings("unused")
    @Override
    public List<Param> getHeaderParams() {
        List<Param> params = new ArrayList<HttpRequestNodeParameters.Param>();
        // Supplies the OpenAI-Beta header with the value picked in the dialog.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @SuppressWarnings("unused")
    @Override
    public BodyType getBodyType() {
        // This request sends no body: the type is NONE and getJsonBody below returns null.
        return HttpRequestNodeParameters.BodyType.NONE;
    }

    @SuppressWarnings("unused")
    @Override
    public String getJsonBody() {
        return null;
    }

}
