/*
 * Holds the dialog settings for the vector store file GET node and turns them into the parts of a
 * request: two path parameters, one OpenAI-Beta header, no body and a JSON response type. validate
 * rejects a null or empty value for any of the four settings, and getResponseMapper picks one of
 * two output formats by matching resultFormat against the identifiers in MAPPERS. Instance field
 * defaults read the static arrays OPEN_AI_BETA_VALUES and MAPPERS. Those arrays are already set
 * before any instance exists, even though they are declared below the fields.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetVectorStoreFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the dropdown entries for the OpenAI Beta setting; it ignores the context and always
     * offers the entries of OPEN_AI_BETA_VALUES.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList((OPEN_AI_BETA_VALUES));
        }
    }

    /**
     * Defaults to the first and only listed value, "assistants=v2". With loadDefaultIfAbsent,
     * settings saved without this key load with that default instead of failing.
     */
    @Widget(title = "OpenAI Beta", description =
            "Calls to the Assistants API require that you pass a beta HTTP header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * The static array is filled during class initialization, before any instance initializer
     * runs, so the field default above can index it safely.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {
            "assistants=v2"
    };

    /**
     * Starts as null, so a new node fails validate until the user enters an ID. The not-empty
     * widget check only marks the problem in the dialog.
     */
    @Widget(title = "Vector Store Id", description =
            "The ID of the vector store that the file belongs to.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;

    @Widget(title = "File Id", description =
            "The ID of the file being retrieved.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    /**
     * Exposes MAPPERS to the shared choices provider, so the Result Format dropdown lists exactly
     * the two mappers defined in this class.
     */
    private static final class GetVectorStoreFileNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Stores a mapper identifier rather than a label. The default is the identifier of MAPPERS[0],
     * the structured table. The migration class decides how older stored values are read back.
     */
    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(GetVectorStoreFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the structured table and index 1 the raw response. In the Jolt shift spec, each
     * JSON key is copied to rows[0][n], and n must equal that column's position in the
     * addBodyColumn calls. For example, usage_bytes goes to rows[0][2], which is the third column,
     * "Usage Bytes", typed as Long. Reordering either list without the other shifts values into
     * the wrong columns. Nested values such as last_error and chunking_strategy get JSON columns.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"usage_bytes\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"vector_store_id\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"last_error\":\"rows[0][6]\",\"chunking_strategy\":\"rows[0][7]\",\"attributes\":\"rows[0][8]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Usage Bytes", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Vector Store Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Last Error", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Chunking Strategy", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If the stored value matches
     * none of them, orElseThrow raises NoSuchElementException; that includes null, because
     * equals(null) is false.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Checks run in a fixed order and the first failure throws, so the user sees only one missing
     * setting at a time. Null and the empty string are both rejected, but whitespace-only values
     * pass.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.openAIBeta == null || this.openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (this.vectorStoreId == null || this.vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (this.fileId == null || this.fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * A fresh list is built on each call. The names vector_store_id and file_id must match the
     * placeholders in the factory's path template exactly, or those placeholders are left
     * unfilled.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("vector_store_id", this.vectorStoreId));
        params.add(new Param("file_id", this.fileId));
        return params;
    }

    /**
     * Sends the selected beta value under the OpenAI-Beta header, which the Assistants API calls
     * need.
     */
    @Override
    public List<Param> getHeaderParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("OpenAI-Beta", this.openAIBeta));
        return params;
    }

    /**
     * The request is a GET, so no body type is declared. This matches getJsonBody returning null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
