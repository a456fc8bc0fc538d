/*
 * Holds the dialog settings for the update-attributes request and turns them into request parts:
 * two path parameters, one beta header, a JSON body and the chosen response mapper. Each annotated
 * field becomes a dialog widget, and its initializer gives the default. validate rejects missing
 * values and any body that fails the bundled JSON schema. Result Format stores only a mapper
 * identifier, which getResponseMapper looks up in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.updatevectorstorefileattributes;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("unused")
class UpdateVectorStoreFileAttributesNodeParameters implements HttpRequestNodeParameters {
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList wraps the static array without copying it, so the list is fixed-size
            // and reflects OPEN_AI_BETA_VALUES directly.
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Sent as the OpenAI-Beta header by getHeaderParams. The default reads OPEN_AI_BETA_VALUES[0],
     * which works even though that array is declared below, because static fields are initialized
     * before any instance field initializer runs.
     */
    @Widget(title = "OpenAI Beta", //
            description = """
                    Calls to the Assistants API require that you pass a beta HTTP header.
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];
    /**
     * Both the dropdown and the field default read this array. A value added after index 0 becomes
     * selectable but does not change the default.
     */
    private static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};


    /**
     * Fills the vector_store_id path parameter. It starts as null, and the non-empty widget
     * validation flags it in the dialog until it is filled; validate also rejects null or empty.
     */
    @Widget(title = "Vector Store Id", //
            description = """
                    The ID of the vector store the file belongs to.
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;

    /**
     * Fills the file_id path parameter, with the same null default and the same checks as
     * vectorStoreId.
     */
    @Widget(title = "File Id", //
            description = """
                    The ID of the file to update attributes.
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    /**
     * Raw JSON text, which getJsonBody sends as the request body unchanged; it defaults to the
     * bundled example.
     */
    @Widget(title = "Body", //
            description = "\n" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Loaded from body_example.json beside this class during class initialization, before any
     * instance takes it as the body default.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", UpdateVectorStoreFileAttributesNodeParameters.class);
    /**
     * Resource name passed to Utils.validateJsonBySchema, together with the class used to resolve
     * it.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Holds the identifier of one entry in MAPPERS and defaults to the first. Saved values load
     * through the shared ResponseMapperMigration, and the options come from the provider class
     * below.
     */
    @Widget(
            title = "Result Format", //
            description = """
                    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    	and columns.</p>
                    	<ul>
                    		<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
                    		<li><b>Object:</b> The object type, which is always <tt>vector_store.file</tt>.</li>
                    		<li><b>Usage Bytes:</b> The total vector store usage in bytes. Note that this may be different from the original file size.</li>
                    		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the vector store file was created.</li>
                    		<li><b>Vector Store Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/vector-stores/object">vector store</a> that the <a href="https://platform.openai.com/docs/api-reference/files">File</a> is attached to.</li>
                    		<li><b>Status:</b> The status of the vector store file, which can be either <tt>in_progress</tt>, <tt>completed</tt>, <tt>cancelled</tt>, or <tt>failed</tt>. The status <tt>completed</tt> indicates that the vector store file is ready for use.</li>
                    		<li><b>Last Error:</b> The last error associated with this vector store file. Will be <tt>null</tt> if there are no errors.</li>
                    		<li><b>Chunking Strategy:</b> The strategy used to chunk the file.</li>
                    		<li><b>Attributes:</b> Set of 16 key-value pairs that can be attached to an object. This can be
                    useful for storing additional information about the object in a structured
                    format, and querying for objects via API or the dashboard. Keys are strings
                    with a maximum length of 64 characters. Values are strings with a maximum
                    length of 512 characters, booleans, or numbers.</li>
                    	</ul>
                    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    	<ul>
                    		<li><b>body:</b> Response body</li>
                    		<li><b>status:</b> HTTP status code</li>
                    	</ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateVectorStoreFileAttributesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0, the structured table mapper, is the default. Its Jolt shift spec moves each
     * top-level response key into row 0 at a fixed column index, and the body columns are added in
     * that same order. For example, id goes to rows[0][0] and the Id column, usage_bytes goes to
     * rows[0][2] and the long Usage Bytes column, and attributes goes to rows[0][8] and the JSON
     * Attributes column. Reordering one list without the other misaligns values and column types.
     * Index 1 maps the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"usage_bytes\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"vector_store_id\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"last_error\":\"rows[0][6]\",\"chunking_strategy\":\"rows[0][7]\",\"attributes\":\"rows[0][8]\"}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Usage Bytes", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Vector Store Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Last Error", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Chunking Strategy", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()).build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody().build() //
    };

    /**
     * Hands MAPPERS to the shared choices provider, so that their identifiers appear as Result
     * Format options.
     */
    private static final class UpdateVectorStoreFileAttributesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat. A null or unknown
        // identifier matches nothing, and orElseThrow then throws NoSuchElementException instead
        // of falling back to a default.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in a fixed order and stop at the first failure, so each call reports only
        // one problem.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Reached only with a non-empty body. getClass() gives the class that the schema resource
        // is resolved against.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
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
        // The names match the placeholders in the factory's path template, and each value is the
        // dialog text as entered.
        var params = new ArrayList<Param>();
        params.add(new Param("vector_store_id", vectorStoreId));
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        var params = new ArrayList<Param>();
        // The only header this node adds; it carries the selected beta value.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The JSON body type pairs with getJsonBody, which returns the dialog text without parsing
        // or reformatting it.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
