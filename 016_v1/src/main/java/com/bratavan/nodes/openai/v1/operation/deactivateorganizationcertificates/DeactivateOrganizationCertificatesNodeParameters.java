/*
 * Holds the settings of the certificate deactivation request, which are a JSON body and a result
 * format. The body becomes the JSON payload, and validate requires it to be non-empty and to match
 * a bundled schema. The result format picks one of two response mappers, either a one-row
 * structured table or a raw response row. This class overrides neither getPathParams nor
 * getHeaderParams.
 */
package com.bratavan.nodes.openai.v1.operation.deactivateorganizationcertificates;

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

/**
 * Node parameters for the "Deactivate Organization Certificates" node.
 */
class DeactivateOrganizationCertificatesNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Body", description = "The certificate deactivation payload.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json",
            DeactivateOrganizationCertificatesNodeParameters.class);
    /**
     * Schema resource name that validate hands to Utils.validateJsonBySchema along with the
     * runtime class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeactivateOrganizationCertificatesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The Jolt shift moves the top-level fields data, first_id, last_id, has_more and object to
     * rows[0][0] through rows[0][4], matching the five columns added in the same order. Data goes
     * into a JSON cell, Has More into a boolean cell and the rest into strings.
     */
    private static final ResponseMapper[] MAPPERS = {
         new TransformToTableMapper.Builder() //
                 .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"first_id\":\"rows[0][1]\",\"last_id\":\"rows[0][2]\",\"has_more\":\"rows[0][3]\",\"object\":\"rows[0][4]\"}}]") //
                 .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .build(), //
        new SimpleResponseMapper.Builder() //
                 .withBody() //
                 .build(), //
    };
    /**
     * Lets the Result Format dropdown list the mappers from MAPPERS, the same array that
     * getResponseMapper searches.
     */
    private static final class DeactivateOrganizationCertificatesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Streams MAPPERS for the first identifier equal to resultFormat. orElseThrow raises
        // NoSuchElementException when nothing matches, for example when resultFormat is null.
        return Arrays
                .stream(MAPPERS)
                .filter(m -> m
                        .identifier()
                        .equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }


    /**
     * Validate parameters and throw exception if there's an error.
     */
    public void validate() throws InvalidSettingsException {

        // The body is required first, so the schema check below never receives null or an empty
        // string. The first failing check ends validation.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CBody\u201D is required.");
        }
        // A body that Utils.validateJsonBySchema judges not to meet body_schema.json is rejected
        // as a settings error.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201CBody\u201D does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }

    }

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
        // Returned as typed; the schema check happens only in validate.
        return body;
    }

}
