/*
 * Holds the dialog settings for the certificate upload request: a JSON body and a result format,
 * with no path or header getters overridden here. validate requires a non-empty body that passes
 * the bundled schema, and a non-empty format. getResponseMapper resolves the stored format
 * identifier against MAPPERS, whose first entry, a structured table, is the default. The resources
 * body_example.json and body_schema.json are resolved relative to this class.
 */
package com.bratavan.nodes.openai.v1.operation.uploadcertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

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

@SuppressWarnings("unused")
class UploadCertificateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Raw JSON text, which getJsonBody returns unchanged; it defaults to the bundled example
     * payload.
     */
    @Widget(title = "Body", //
            description = """
                    The certificate upload payload.
                    """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read from body_example.json beside this class during class initialization, before any
     * instance uses it as the body default.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", UploadCertificateNodeParameters.class);
    /**
     * Resource name passed to Utils.validateJsonBySchema together with getClass(), which resolves
     * it.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores a mapper identifier and defaults to the first entry of MAPPERS. Saved values load
     * through the shared ResponseMapperMigration.
     */
    @Widget(
            title = "Result Format", //
            description = """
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
    @ChoicesProvider(UploadCertificateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Column order here starts with object at rows[0][0] and the Object column, then id at index
     * 1. Each Jolt target index must match the position of its added column. So
     * certificate_details at index 4 lands in the JSON Certificate Details column, and active at
     * index 5 lands in the boolean Active column. Index 1 of this array maps the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"certificate_details\":\"rows[0][4]\",\"active\":\"rows[0][5]\"}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Certificate Details", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Active", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody().build() //
    };

    /**
     * Hands MAPPERS to the shared choices provider, which lists their identifiers as Result Format
     * options.
     */
    private static final class UploadCertificateNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // First mapper whose identifier equals resultFormat. A null or unmatched value makes
        // orElseThrow throw NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks stop at the first failure, so an empty body is reported before any schema or
        // format problem.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Reached only with a non-empty body; the schema file is resolved against getClass().
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Checked last, so a body problem hides a missing format until the body is valid.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // The JSON body type pairs with getJsonBody, which returns the dialog text as typed.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
