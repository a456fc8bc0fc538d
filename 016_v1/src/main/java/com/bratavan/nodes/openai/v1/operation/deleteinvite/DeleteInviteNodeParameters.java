/*
 * Holds the dialog settings for deleting an invite and turns them into the parts of a request with
 * no body. The invite id becomes the only path parameter, the response type is JSON, and the
 * chosen result format selects one of two response mappers. The Result Format dropdown lists the
 * same MAPPERS array that getResponseMapper searches, so a stored identifier resolves back to its
 * mapper. validate rejects a null or empty invite id or result format.
 */
package com.bratavan.nodes.openai.v1.operation.deleteinvite;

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
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class DeleteInviteNodeParameters
implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node fails validate until an id is entered; loadDefaultIfAbsent
     * lets settings saved without this key still load, using that default.
     */
    @Widget(title = "Invite Id", description = """
        The ID of the invite to delete.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String inviteId = null;

    // response mapper

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                .useJoltMapping("""
                    [{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","deleted":"rows[0][2]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    /**
     * Supplies MAPPERS as the Result Format choices. In the first mapper the Jolt shift moves the
     * response's object, id and deleted fields into cells 0, 1 and 2 of row 0, the same order in
     * which the Object, Id and Deleted columns are added, so the spec and the columns must be
     * changed together. The second mapper returns the raw response.
     */
    private static final class DeleteInviteNodeParametersResponseMapperChoicesProvider
    extends NodeParametersUtils.ResponseMapperChoicesProvider
    {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The default is the first mapper's identifier, which selects the structured table.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Object:</b> The object type, which is always <tt>organization.invite.deleted</tt></li>
        \t<li><b>Id:</b> </li>
        \t<li><b>Deleted:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteInviteNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the mapper whose identifier equals the stored format. If none matches, including
        // when resultFormat is null because equals(null) is false, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    // parameter validation

    public void validate() throws InvalidSettingsException {

        // Checks run in field order, so only the first missing value is reported.
        if (inviteId == null || inviteId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Invite Id” is required.");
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
        // The name invite_id matches the placeholder in the path template that the factory passes
        // to buildExecute.
        params.add(new Param("invite_id", inviteId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The request carries no body, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
