/*
 * Holds the dialog settings for the modify-project-user node and turns them into a POST request.
 * The request has two path parameters (project_id and user_id), a JSON body and a response mapper.
 * validate rejects missing ids, a missing body, a body failing the bundled schema, or an empty
 * result format. The request side then reads getPathParams, getJsonBody and getResponseMapper.
 * resultFormat holds just a mapper identifier, which is resolved against the static MAPPERS array
 * that the dialog's choices provider also lists.
 */
package com.bratavan.nodes.openai.v1.operation.modifyprojectuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class ModifyProjectUserNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so the user must enter a project id; validate rejects both null and empty.
     */
    @Widget(title = "Project Id", description = "The ID of the project.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String projectId = null;

    /**
     * Null by default like projectId and checked the same way in validate; both ids are needed to
     * fill the request path.
     */
    @Widget(title = "User Id", description = "The ID of the user.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String userId = null;

    /**
     * Defaults to the bundled example. The later-declared static BODY_DEFAULT_VALUE is already set
     * when an instance is built, because class initialisation runs first.
     */
    @Widget(title = "Body", description = "The project user update request payload.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read once per class load from a resource located relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyProjectUserNodeParameters.class);

    /**
     * Resource name that validateJsonBySchema resolves against this class inside validate.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores a mapper identifier; the default is the first mapper, the structured table.
     */
    @Widget(title = "Result Format",
            description = """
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
                    """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = ModifyProjectUserNodeParameters.ModifyProjectUserNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format, and the Jolt target indexes must follow the addBodyColumn
     * order. Unlike the project node, Object comes before Id here. For example, "role":"owner"
     * shifts to rows[0][4] and fills the Role cell. "added_at":1711471533 shifts to rows[0][5] and
     * lands in the Long column Added At. Reordering either the spec or the columns without the
     * other would put values under the wrong headers.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","name":"rows[0][2]","email":"rows[0][3]","role":"rows[0][4]","added_at":"rows[0][5]"}}]""")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Added At", LongCell.LongCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()};

    /**
     * Returns the same MAPPERS array, so the dialog choices and the lookup in getResponseMapper
     * cannot drift apart.
     */
    private static final class ModifyProjectUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat. If none matches, for
        // instance when resultFormat is null, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Fails on the first problem found, in field order. The schema check runs only after the body
     * is known to be present.
     */
    public void validate() throws InvalidSettingsException {

        if(Objects.isNull(projectId) || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }

        if(Objects.isNull(userId) || userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }

        if(Objects.isNull(body) || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (Objects.isNull(resultFormat) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Names must match the {project_id} and {user_id} placeholders in the path given to
        // buildExecute; both values are passed on as entered.
        final var params = new ArrayList<Param>();
        params.add(new Param("project_id", projectId));
        params.add(new Param("user_id", userId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returned unchanged; schema conformance is checked only in validate.
        return body;
    }

}
