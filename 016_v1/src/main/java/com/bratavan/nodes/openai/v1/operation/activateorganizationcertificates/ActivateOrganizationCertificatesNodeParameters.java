/*
 * Defines the settings for the certificate activation request: a JSON body checked against a
 * bundled schema, and a choice of how the response becomes a table. The HttpRequestNodeParameters
 * overrides at the end expose the body, its JSON type, the expected response type and the mapper
 * matching resultFormat.
 */
package com.bratavan.nodes.openai.v1.operation.activateorganizationcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
class ActivateOrganizationCertificatesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Prefilled from the bundled example so a new node starts with a payload; validate rejects
     * null or empty text and anything not matching body_schema.json.
     */
    @Widget(title = "Body", description = """
            The certificate activation payload.
            """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from a resource next to this class when the class loads; static fields initialise
     * before any instance exists, so the body field above already sees the loaded text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", ActivateOrganizationCertificatesNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Defaults to the first mapper's identifier, the structured table; the stored value must equal
     * one of the identifiers in MAPPERS for getResponseMapper to succeed.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Data:</b> </li>
            	<li><b>First Id:</b> </li>
            	<li><b>Last Id:</b> </li>
            	<li><b>Has More:</b> </li>
            	<li><b>Object:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(ActivateOrganizationCertificatesNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies the dialog's choices from the same MAPPERS array that getResponseMapper searches,
     * so the dialog and the lookup share one list.
     */
    private final static class ActivateOrganizationCertificatesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The first mapper's Jolt shift moves each top-level response field into row 0, at the index
     * of the column added in that same position, giving one row. For
     * {"first_id":"a","has_more":false}, First Id gets a and Has More gets false. The second
     * mapper keeps the raw response.
     */
    private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"first_id\":\"rows[0][1]\",\"last_id\":\"rows[0][2]\",\"has_more\":\"rows[0][3]\",\"object\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Linear search by identifier; orElseThrow raises NoSuchElementException if resultFormat
     * matches no mapper in MAPPERS.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * The schema check only runs on non-empty text, and the result format is checked afterwards,
     * so a bad body is reported first.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The request sends the body as JSON and expects a JSON response, which is what the structured
     * table mapper parses.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return this.body;
    }

}
