/*
 * Holds the editable settings of the modify-user request: a user ID for the path, a JSON body and
 * a Result Format identifier. validate checks these and checks the body against a bundled schema.
 * MAPPERS is the one list that backs both the dropdown and getResponseMapper. This class does not
 * override getHeaderParams.
 */
package com.bratavan.nodes.openai.v1.operation.modifyuser;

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

class ModifyUserNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate rejects a new settings object until a user ID is entered.
     */
    @Widget(title = "User Id", description = """
        The ID of the user.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String userId = null;

    @Widget(title = "Body", description = """
        The new user role to modify. This must be one of <tt>owner</tt> or <tt>member</tt>.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Loaded once during class initialization through Utils.readToString, with this class as the
     * lookup anchor.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
        "body_example.json", ModifyUserNodeParameters.class);
    /**
     * Passed to Utils.validateJsonBySchema together with getClass() when validate runs.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Holds a mapper identifier, which defaults to the structured-table mapper at MAPPERS[0].
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Object:</b> The object type, which is always <tt>organization.user</tt></li>
        	<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
        	<li><b>Name:</b> The name of the user</li>
        	<li><b>Email:</b> The email address of the user</li>
        	<li><b>Role:</b> <tt>owner</tt> or <tt>reader</tt></li>
        	<li><b>Added At:</b> The Unix timestamp (in seconds) of when the user was added.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ModifyUserNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The Jolt shift places object, id, name, email, role and added_at at row 0, columns 0 to 5,
     * in the same order as the six addBodyColumn calls. For example, added_at: 42 lands in
     * rows[0][5], the Long column "Added At", while every other field lands in a String column.
     * Reordering either list without the other puts values under the wrong headers.
     */
    private static final ResponseMapper[] MAPPERS = {

        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"email\":\"rows[0][3]\",\"role\":\"rows[0][4]\",\"added_at\":\"rows[0][5]\"}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Added At", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder().withBody().build(),};

    /**
     * Shares MAPPERS with getResponseMapper, so each choice offered can be resolved.
     */
    private static final class ModifyUserNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. A null or unknown value
     * matches nothing, and orElseThrow then throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Stops at the first failing check. The schema check is reached only with a non-empty body.
     */
    public void validate() throws InvalidSettingsException {
        if (userId == null || userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        // Checks only that a value is present, not that it is one of the MAPPERS identifiers.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list on each call, holding only user_id, which matches the placeholder in the
     * factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("user_id", userId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the body text verbatim as the JSON payload.
     */
    @Override
    public String getJsonBody() {
        return body;
    }
}
