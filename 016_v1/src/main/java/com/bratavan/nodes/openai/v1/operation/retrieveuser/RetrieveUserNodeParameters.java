/*
 * Holds the settings for the user lookup: a required user id that fills the {user_id} path
 * placeholder and a result format that selects one of two response mappers. The static MAPPERS
 * array is the one list that both the dialog's format choices and getResponseMapper read, so
 * adding or reordering a mapper changes both. Its first entry supplies the default format.
 * validate rejects a missing id or format before a request is built, and the request carries no
 * body.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class RetrieveUserNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null and, because of loadDefaultIfAbsent, stays null when stored settings lack
     * this key, so validate then rejects it. The widget's not-empty check only guards the dialog.
     */
    @Widget(
        title = "User Id",
        description = """
        The ID of the user.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String userId = null;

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
    @ChoicesProvider(RetrieveUserNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Feeds the dialog's format choices from the MAPPERS array itself, so the dialog offers
     * exactly the entries getResponseMapper searches.
     */
    private static final class
        RetrieveUserNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * The Jolt shift spec sends each top-level response field to a fixed cell of a single row, and
     * index n lines up with the n-th addBodyColumn call. For example, added_at goes to rows[0][5]
     * and so to the sixth column, "Added At", typed as a long. Keep the indices and the column
     * order in step when adding a field.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{//
        new TransformToTableMapper.Builder()//
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"email\":\"rows[0][3]\",\"role\":\"rows[0][4]\",\"added_at\":\"rows[0][5]\"}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Added At", LongCell.LongCellFactory.TYPE).createSpec())
            .build(), //
        new SimpleResponseMapper.Builder()//
            .withBody()//
            .build()};

    /**
     * Picks the mapper whose identifier equals resultFormat. If none matches, including a null
     * format, orElseThrow raises NoSuchElementException; validate only tests for null or empty,
     * not for a known identifier.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Checks run in field order and stop at the first failure, so a missing id is reported before
     * a missing format.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (userId == null || userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list on each call, holding one entry whose name matches the {user_id}
     * placeholder in the factory's path.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("user_id", userId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * Returns null, which matches BodyType.NONE above, since this GET sends no body.
     */
    @Override
    public String getJsonBody() {
        return null;
    }
}
