/*
 * Collects the dialog settings for adding a user to a project and exposes them to the shared HTTP
 * node model: the project_id path value, a JSON body, the response media type and the mapper that
 * turns the response into a table. The entries of MAPPERS appear in the dialog as result formats.
 * resultFormat stores the chosen identifier, and getResponseMapper looks it up again. validate()
 * rejects missing values, and rejects a body that fails the bundled JSON schema, before a request
 * is sent.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectuser;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class CreateProjectUserNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so no project is preset. validate() treats null and empty alike as missing.
     * Older settings without this key get the default instead of an error.
     */
    @Widget(title = "Project Id", description = "The ID of the project.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String projectId = null;

    @Widget(title = "Body", description = "The project user create request payload.\n")
    @TextAreaWidget(rows=15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Loaded once, when the class initializes, from the body_example.json resource next to this
     * class. It is therefore ready before any instance assigns it to body.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CreateProjectUserNodeParameters.class);
    /**
     * Looked up relative to this class when validate() calls validateJsonBySchema.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Starts at the identifier of MAPPERS[0], the structured table. Any stored value must equal
     * one of the MAPPERS identifiers for getResponseMapper to succeed.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Object:</b> The object type, which is always <tt>organization.project.user</tt></li>
            \t<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
            \t<li><b>Name:</b> The name of the user</li>
            \t<li><b>Email:</b> The email address of the user</li>
            \t<li><b>Role:</b> <tt>owner</tt> or <tt>member</tt></li>
            \t<li><b>Added At:</b> The Unix timestamp (in seconds) of when the project was added.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(CreateProjectUserNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies MAPPERS to the shared choices provider, so the dialog shows these formats in array
     * order and no others.
     */
    private static final class CreateProjectUserNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 is the default format, so the order matters. In the Jolt shift, each response key
     * goes to row 0 at the position of its column in the addBodyColumn sequence. For example,
     * email goes to rows[0][3] and becomes the Email column, and added_at goes to rows[0][5] and
     * fills the long column Added At. Keys and columns must be changed together to stay aligned.
     * The second entry returns the body as one value.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"email\":\"rows[0][3]\",\"role\":\"rows[0][4]\",\"added_at\":\"rows[0][5]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Added At", LongCell.LongCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Streams MAPPERS and returns the first mapper whose identifier equals resultFormat. If
     * nothing matches, for instance a null or unknown identifier, orElseThrow throws
     * NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper(){
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * The first failing check ends validation, so the error messages come in a fixed order. The
     * schema is checked only after the body is known to be non-empty.
     */
    public void validate() throws InvalidSettingsException {
        if(projectId == null || projectId.isEmpty()){
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if(body == null || body.isEmpty()){
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if(!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())){
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if(resultFormat == null || resultFormat.isEmpty()){
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Always the JSON media type, whichever result format is selected.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Creates a fresh list on every call holding a single entry, named to match the {project_id}
     * placeholder in the factory's path and holding the project id as typed.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("project_id", projectId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Hands over the raw dialog text; it is checked against the schema only in validate().
     */
    @Override
    public String getJsonBody() {
        return body;
    }

}
