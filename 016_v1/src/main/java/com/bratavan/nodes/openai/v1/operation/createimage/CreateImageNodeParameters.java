/*
 * Holds the settings of the image-generation node: a JSON request body and a result format. The
 * body defaults to the text of body_example.json, read from the resources beside this class.
 * validate() checks that the body is non-empty and matches body_schema.json. The result format
 * stores a mapper identifier that getResponseMapper resolves against MAPPERS. The choices provider
 * returns that same array, so the options offered in the dialog and the lookup cannot drift apart.
 */
package com.bratavan.nodes.openai.v1.operation.createimage;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Only the body and resultFormat fields are instance state; every other member is a static
 * constant shared by all instances.
 */
class CreateImageNodeParameters implements HttpRequestNodeParameters {

    // Body

    @Widget(title = BODY_TITLE, description = BODY_DESCRIPTION)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = BODY_ROWS)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Used both as the widget label and inside the validation messages, so any error names the
     * field exactly as the dialog shows it.
     */
    private static final String BODY_TITLE = "Body";

    private static final String BODY_DESCRIPTION = "\n";

    private static final int BODY_ROWS = 15;

    /**
     * Read once during static initialisation. The body field's initialiser runs only when an
     * instance is created, after this value already exists.
     */
    private static final String BODY_DEFAULT_VALUE //
        = Utils.readToString("body_example.json", CreateImageNodeParameters.class);

    /**
     * Resolved relative to getClass() in validate(), so the schema file has to sit beside this
     * class's resources.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // Result Format

    @Widget(title = RESULT_FORMAT_TITLE, description = RESULT_FORMAT_DESCRIPTION)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateImageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final String RESULT_FORMAT_TITLE = "Result Format";

    /**
     * Lists the structured-table columns in the same order as the Jolt targets and the
     * addBodyColumn calls in MAPPERS.
     */
    private static final String RESULT_FORMAT_DESCRIPTION //
        = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n"
            + "<ul>\n"
            + "	<li><b>Created:</b> The Unix timestamp (in seconds) of when the image was created.</li>\n"
            + "	<li><b>Data:</b> The list of generated images.</li>\n"
            + "	<li><b>Background:</b> The background parameter used for the image generation. Either <tt>transparent</tt> or <tt>opaque</tt>.</li>\n"
            + "	<li><b>Output Format:</b> The output format of the image generation. Either <tt>png</tt>, <tt>webp</tt>, or <tt>jpeg</tt>.</li>\n"
            + "	<li><b>Size:</b> The size of the image generated. Either <tt>1024x1024</tt>, <tt>1024x1536</tt>, or <tt>1536x1024</tt>.</li>\n"
            + "	<li><b>Quality:</b> The quality of the image generated. Either <tt>low</tt>, <tt>medium</tt>, or <tt>high</tt>.</li>\n"
            + "	<li><b>Usage:</b> For <tt>gpt-image-1</tt> only, the token usage information for the image generation.</li>\n" //
            + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
            + "<ul>\n" //
            + "	<li><b>body:</b> Response body</li>\n" //
            + "	<li><b>status:</b> HTTP status code</li>\n" //
            + "</ul>\n";

    /**
     * Returns MAPPERS itself, so every option shown in the dialog is one that getResponseMapper
     * can resolve.
     */
    private static final class CreateImageNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Array order matters: index 0, the structured table, is the default result format. The Jolt
     * shift moves each top-level response field into row 0 at a fixed column index. Each index
     * matches the addBodyColumn call at the same position, so "size" goes to rows[0][4], which is
     * the fifth column, "Size". The second entry gives the raw-response format.
     */
    private static final ResponseMapper[] MAPPERS = { //
        new TransformToTableMapper.Builder() //
            .useJoltMapping("" //
                + "[" //
                + "    {" //
                + "        \"operation\": \"shift\"," //
                + "        \"spec\": {" //
                + "            \"created\": \"rows[0][0]\"," //
                + "            \"data\": \"rows[0][1]\"," //
                + "            \"background\": \"rows[0][2]\"," //
                + "            \"output_format\": \"rows[0][3]\"," //
                + "            \"size\": \"rows[0][4]\"," //
                + "            \"quality\": \"rows[0][5]\"," //
                + "            \"usage\": \"rows[0][6]\" " //
                + "        }" //
                + "    }" //
                + "]") //
            .addBodyColumn( //
                new DataColumnSpecCreator("Created", LongCell.LongCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Data", JSONCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Background", StringCell.StringCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Output Format", StringCell.StringCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Size", StringCell.StringCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Quality", StringCell.StringCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .addBodyColumn( //
                new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE) //
                    .createSpec() //
            ) //
            .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Scans the mappers linearly by identifier. If the stored format matches none of them,
        // orElseThrow throws NoSuchElementException instead of returning null.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    public void validate() throws InvalidSettingsException {

        // Runs before the schema check, so schema validation never receives a null or empty
        // string.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “" + BODY_TITLE + "” is required.");
        }
        // A false result means the body does not match the bundled schema, and validation stops
        // with a settings exception.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“" + BODY_TITLE + "” does not conform to the JSON schema.");
        }

        // Rejects only a null or empty format. Whether the identifier names a real mapper is
        // settled later, in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “" + RESULT_FORMAT_TITLE + "” is required.");
        }
    }

    // Configure

    @Override
    public String getResponseType() {
        // Declares a JSON response, which the Jolt mapping of the structured table expects to
        // read.
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // Marks the body as JSON, so the request body is taken from getJsonBody().
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the text as the user entered it, with no reformatting; validate() is where its
        // content is checked.
        return body;
    }

}
