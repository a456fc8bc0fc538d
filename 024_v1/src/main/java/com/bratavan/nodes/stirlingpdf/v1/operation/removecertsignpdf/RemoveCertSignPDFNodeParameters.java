/*
 * Holds the dialog settings of the Remove Cert Sign PDF node and turns them into one multipart
 * POST request to the signature-removal endpoint. validate rejects a blank file path or a blank
 * result format. getRequestParams then uploads the chosen file as the fileInput part, declares a
 * PDF response and selects the mapper whose identifier matches resultFormat. One MAPPERS array
 * supplies the field default, the dialog choices and the request lookup, so the three cannot drift
 * apart.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removecertsignpdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * Node parameters for the Remove Cert Sign PDF node.
 * This endpoint accepts a PDF file and returns the PDF file without the digital
 *         signature.
 */
@SuppressWarnings("restriction")
final class RemoveCertSignPDFNodeParameters implements HttpRequestNodeParameters {

    /**
     * Path of the local PDF to upload. The empty default makes validate fail until a file is
     * chosen, and loadDefaultIfAbsent lets settings saved without this key load with that empty
     * value.
     */
    @Widget( //
        title = "File Input", //
        description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Defaults to the identifier of the single mapper in MAPPERS. Instance initializers run after
     * static ones, so MAPPERS[0] is already set when this field is assigned.
     */
    @Widget( //
        title = "Result Format", //
        description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RemoveCertSignPDFNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // response mapper

    private static final ResponseMapper[] MAPPERS = { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build()};

    /**
     * Gives the dialog the same array that getRequestParams searches, so any format a user can
     * pick is one the request can resolve.
     */
    private static final class RemoveCertSignPDFNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Each check treats null and empty alike. A fresh instance has fileInput "", so it fails on
     * the first check before resultFormat is examined.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Mandatory parameters
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/security/remove-cert-sign");

        // Request body parameters

        builder.setBodyType(BodyType.MULTIPART);

        // Add required body parameters

        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));

        // Response

        builder.setResponseType("application/pdf");

        // Only the identifier string is stored in the settings, so the mapper object is looked up
        // from MAPPERS here on each build.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
