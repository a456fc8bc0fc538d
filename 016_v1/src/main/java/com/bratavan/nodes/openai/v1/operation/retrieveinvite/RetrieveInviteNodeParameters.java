/*
 * Holds the settings for the invite retrieval node and turns them into the parts of an HTTP
 * request: one path parameter, no body and a JSON response type. The user gives an invite ID and
 * picks a result format. The format string selects one of the two entries of MAPPERS, which either
 * splits the invite JSON into typed columns or returns the raw body. The same MAPPERS array feeds
 * the dialog's choices and the lookup in getResponseMapper, so both work from one list.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveinvite;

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
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class RetrieveInviteNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, and stays null when stored settings lack the key, because
     * loadDefaultIfAbsent loads this default. The widget's non-empty check flags it in the dialog,
     * and validate rejects it.
     */
    @Widget(title = "Invite Id",
            description = "The ID of the invite to retrieve.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String inviteId = null;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table. This is safe in an instance
     * initializer because the static array is filled when the class initializes, before any
     * instance exists. That mapper's shift spec sends each top-level key to rows[0][n], so an
     * invite's email lands in row 0, slot 2, matching the third body column, Email. Every key
     * targets row 0, so one invite yields one row.
     */
    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Object:</b> The object type, which is always <tt>organization.invite</tt></li>
                	<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
                	<li><b>Email:</b> The email address of the individual to whom the invite was sent</li>
                	<li><b>Role:</b> <tt>owner</tt> or <tt>reader</tt></li>
                	<li><b>Status:</b> <tt>accepted</tt>,<tt>expired</tt>, or <tt>pending</tt></li>
                	<li><b>Invited At:</b> The Unix timestamp (in seconds) of when the invite was sent.</li>
                	<li><b>Expires At:</b> The Unix timestamp (in seconds) of when the invite expires.</li>
                	<li><b>Accepted At:</b> The Unix timestamp (in seconds) of when the invite was accepted.</li>
                	<li><b>Projects:</b> The projects that were granted membership upon acceptance of the invite.</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands the base provider the same MAPPERS array that getResponseMapper searches, so the
     * dialog and the lookup share one list.
     */
    private static final class ResponseMapperChoicesProvider
            extends com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /** Available mappings. The first one is the default. */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"invited_at\":\"rows[0][5]\",\"expires_at\":\"rows[0][6]\",\"accepted_at\":\"rows[0][7]\",\"projects\":\"rows[0][8]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Email", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Role", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Invited At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Accepted At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
     * raises NoSuchElementException, so a format outside MAPPERS fails here.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Checks only for null and empty, so an ID made of spaces passes. A non-empty resultFormat is
     * not proven to name a mapper; getResponseMapper is where that fails.
     */
    public void validate() throws InvalidSettingsException {
        if (inviteId == null || inviteId.isEmpty())
            throw new InvalidSettingsException("Value for “Invite Id” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Fixed for both result formats; no setting changes it.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("invite_id", inviteId));
        return params;
    }

    /**
     * The request is a GET with no payload, which is why getJsonBody returns null.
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
