/*
 * Holds the settings for a request that modifies an organization certificate: a certificate_id
 * path value, a JSON body and a Result Format. validate() rejects a missing ID or body, or a body
 * that fails the bundled schema. The getters then hand these values to the shared HTTP request
 * code. The chosen Result Format identifier selects one of two mappers, a six-column structured
 * table or a raw body row.
 */
package com.bratavan.nodes.openai.v1.operation.modifycertificate;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class ModifyCertificateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so new settings fail validate() until an ID is entered. getPathParams()
     * sends it under the name certificate_id.
     */
    @Widget(title = "Certificate Id", description = "Unique ID of the certificate to modify.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String certificateId = null;

    /**
     * Sent as-is by getJsonBody(). The default example is read from body_example.json once, when
     * the class is initialized.
     */
    @Widget(title = "Body", description = "The certificate modification payload.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyCertificateNodeParameters.class);
    /**
     * Resolved relative to the class passed to Utils.validateJsonBySchema in validate().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores the identifier of a mapper from MAPPERS, defaulting to the structured table at index
     * 0.
     */
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>Object:</b> <p>The object type.</p>
    <ul>
    <li>If creating, updating, or getting a specific certificate, the object type is <tt>certificate</tt>.</li>
    <li>If listing, activating, or deactivating certificates for the organization, the object type is <tt>organization.certificate</tt>.</li>
    <li>If listing, activating, or deactivating certificates for a project, the object type is <tt>organization.project.certificate</tt>.</li>
    </ul></li>
    		<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
    		<li><b>Name:</b> The name of the certificate.</li>
    		<li><b>Created At:</b> The Unix timestamp (in seconds) of when the certificate was uploaded.</li>
    		<li><b>Certificate Details:</b> </li>
    		<li><b>Active:</b> Whether the certificate is currently active at the specified scope. Not returned when getting details for a specific certificate.</li>
    	</ul>
    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	<ul>
    		<li><b>body:</b> Response body</li>
    		<li><b>status:</b> HTTP status code</li>
    	</ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ModifyCertificateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The shift spec places each top-level field at rows[0][n], and n must equal the position of
     * the matching addBodyColumn call. For example, certificate_details lands in rows[0][4], the
     * fifth column, kept as JSON, and active lands in rows[0][5] as a BooleanCell. Changing one
     * list without the other misaligns the columns.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","name":"rows[0][2]","created_at":"rows[0][3]","certificate_details":"rows[0][4]","active":"rows[0][5]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Certificate Details", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCell.TYPE).createSpec())
                    .build(),

            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Supplies MAPPERS to the Result Format dropdown, so the choices and the lookup in
     * getResponseMapper() use the same array.
     */
    private static final class ModifyCertificateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Picks the first mapper whose identifier equals resultFormat. It throws
     * NoSuchElementException when none matches, for example when the stored identifier is null.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

    /**
     * Stops at the first problem found, checking the ID, then the body and its schema, then the
     * Result Format.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (certificateId == null || certificateId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Certificate Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else {
            if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
                throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
            }
        }
        // Checks presence only. An unknown identifier passes here and fails later in
        // getResponseMapper().
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a fresh one-element list whose name matches the {certificate_id} placeholder in the
     * path set by ModifyCertificateNodeFactory.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("certificate_id", certificateId));
        return params;
    }

    /**
     * Declares the body as JSON, paired with getJsonBody() returning the Body text unchanged.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
