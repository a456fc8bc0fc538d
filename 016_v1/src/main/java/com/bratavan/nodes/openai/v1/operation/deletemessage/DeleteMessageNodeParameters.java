/*
 * Holds the settings for deleting a message from a thread and maps them onto a request with no
 * body. The thread and message ids fill the two path placeholders, the OpenAI Beta choice is sent
 * as a header, and the result format picks one of two response mappers. Both dropdowns take their
 * choices from static arrays, and each default is the first entry of its array. validate requires
 * every setting to be non-empty and checks the beta value, the two ids and the format in that
 * order, reporting only the first failure.
 */
package com.bratavan.nodes.openai.v1.operation.deletemessage;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class DeleteMessageNodeParameters
implements HttpRequestNodeParameters {

    /**
     * Returns the entries of OPEN_AI_BETA_VALUES as the dropdown choices; with one entry there is
     * a single option.
     */
    private static final class Open_AI_BetaChoicesProvider
    implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Using OPEN_AI_BETA_VALUES ahead of its declaration works because static fields are set when
     * the class loads, before any instance initializer runs. The default is the array's only
     * entry, assistants=v2.
     */
    @Widget(title = "OpenAI Beta", description = """
        Calls to the Assistants API require that you pass a beta HTTP header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * Adding or reordering entries changes both the dropdown and the default, which is always
     * index 0.
     */
    private static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};

    /**
     * Null until the user enters a value, so validate fails on a new node; loadDefaultIfAbsent
     * keeps older settings without this key loadable.
     */
    @Widget(title = "Thread Id", description = """
        The ID of the thread to which this message belongs.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Same rule as threadId: null by default and required by validate.
     */
    @Widget(title = "Message Id", description = """
        The ID of the message to delete.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String messageId = null;

    // response mapper

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                .useJoltMapping("""
                    [{"operation":"shift","spec":{"id":"rows[0][0]","deleted":"rows[0][1]","object":"rows[0][2]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    /**
     * Supplies MAPPERS as the Result Format choices. Here the Jolt shift places id, deleted and
     * object in cells 0, 1 and 2 of row 0, matching the order of the Id, Deleted and Object
     * columns. This order differs from the invite node's mapper, so the spec and its columns have
     * to be edited together.
     */
    private static final class DeleteMessageNodeParametersResponseMapperChoicesProvider
    extends NodeParametersUtils.ResponseMapperChoicesProvider
    {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The default selects the first mapper, the structured table.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Id:</b> </li>
        \t<li><b>Deleted:</b> </li>
        \t<li><b>Object:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    @Override
    public ResponseMapper getResponseMapper() {
        // Matches the stored identifier against MAPPERS. An unknown or null format matches
        // nothing, and orElseThrow then raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    // parameter validation

    public void validate() throws InvalidSettingsException {

        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }

        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }

        if (messageId == null || messageId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Message Id” is required.");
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
        final var params = new ArrayList<Param>();
        // The two names match the {thread_id} and {message_id} placeholders in the factory's path
        // template.
        params.add(new Param("thread_id", threadId));
        params.add(new Param("message_id", messageId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        final var params = new ArrayList<Param>();
        // The header name is fixed; only its value comes from the dialog, and validate ensures
        // that value is not empty.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // No request body is sent, which matches getJsonBody returning null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
