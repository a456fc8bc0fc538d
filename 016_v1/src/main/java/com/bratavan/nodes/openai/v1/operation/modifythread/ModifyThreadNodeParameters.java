/*
 * Holds the editable settings of the modify-thread request and turns them into what the HTTP call
 * needs: a thread_id path parameter, an OpenAI-Beta header, a JSON body and a response mapper.
 * validate checks the required fields and checks the body against a bundled JSON schema. Result
 * Format is stored as a mapper identifier string and resolved against MAPPERS only when
 * getResponseMapper is called. The same MAPPERS array also feeds the dropdown, so the offered
 * choices and the lookup draw on one list.
 */
package com.bratavan.nodes.openai.v1.operation.modifythread;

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
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class ModifyThreadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the entries of OPEN_AI_BETA_VALUES as dropdown choices, which is one value here.
     */
    private static final class Open_AI_BetaChoicesProvider implements
        StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * An instance field may read OPEN_AI_BETA_VALUES even though that array is declared below it,
     * because static fields are set when the class initializes, before any instance exists. The
     * same holds for body and resultFormat further down.
     */
    @Widget(title = "OpenAI Beta", description = """
        Calls to the Assistants API require that you pass a beta HTTP header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * Index 0 serves as the default for openAIBeta, so a new entry added in front of it changes
     * the default.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    /**
     * Starts as null, so a freshly created settings object fails validate until a thread ID is
     * entered.
     */
    @Widget(title = "Thread Id", description = """
        The ID of the thread to modify. Only the <tt>metadata</tt> can be modified.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Default text comes from BODY_DEFAULT_VALUE, which is read once during class initialization.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read through Utils.readToString with this class given as the lookup anchor for
     * body_example.json.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
        "body_example.json", ModifyThreadNodeParameters.class);
    /**
     * Only the file name is kept here, and validate passes it to Utils.validateJsonBySchema
     * together with getClass().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores a mapper identifier, not a mapper. The default is the identifier of MAPPERS[0], the
     * structured-table mapper.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
        		<li><b>Object:</b> The object type, which is always <tt>thread</tt>.</li>
        		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the thread was created.</li>
        		<li><b>Tool Resources:</b> A set of resources that are made available to the assistant's tools in this thread. The resources are specific to the type of tool. For example, the <tt>code_interpreter</tt> tool requires a list of file IDs, while the <tt>file_search</tt> tool requires a list of vector store IDs.</li>
        		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
        useful for storing additional information about the object in a structured
        format, and querying for objects via API or the dashboard.</p>
        <p>Keys are strings with a maximum length of 64 characters. Values are strings
        with a maximum length of 512 characters.</p></li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        	</ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ModifyThreadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0 is the structured table and index 1 the raw response. The Jolt shift spec moves each
     * top-level response field into row 0 at a fixed column index, and those indices must match
     * the order of the addBodyColumn calls. For example, created_at: 123 goes to rows[0][2], the
     * third column, which is the Long column "Created At". Likewise tool_resources and metadata go
     * to indices 3 and 4, which are JSON columns. Adding a field needs both a spec entry and a
     * column at the matching position.
     */
    private static final ResponseMapper[] MAPPERS = {

        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"tool_resources\":\"rows[0][3]\",\"metadata\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tool Resources", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder().withBody().build(),};

    /**
     * Returns the same MAPPERS array that getResponseMapper searches, so every entry in the
     * dropdown can be resolved.
     */
    private static final class ModifyThreadNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * A linear search where the first identifier match wins. If resultFormat is null, equals(null)
     * is false for every mapper, and an unknown identifier also matches none; in both cases
     * orElseThrow throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Checks run in field order and throw at the first failure, so only one problem is reported at
     * a time.
     */
    public void validate() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }

        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema check runs only after the body is known to be non-null and non-empty.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        // Only checks that a value is present; whether it names an entry of MAPPERS is settled in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list on each call, holding one entry whose name is the thread_id placeholder of
     * the factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("thread_id", threadId));
        return params;
    }

    /**
     * Sends the selected beta value as the OpenAI-Beta header.
     */
    @Override
    public List<Param> getHeaderParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the body text exactly as entered, with no reformatting here.
     */
    @Override
    public String getJsonBody() {
        return body;
    }
}
