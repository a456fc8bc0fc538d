/*
 * Holds the dialog settings of the PDF-to-XML node and turns them into one HTTP request
 * description. The user picks a local file and a result format, and validate rejects a null or
 * empty value for either. getRequestParams builds a multipart POST to the conversion path with the
 * file as the only body part and declares XML as the response type. The result format is an
 * identifier checked against MAPPERS, and the choices provider offers that same array in the
 * dialog, so the dialog and the request pick from identical mappers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoxml;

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
 * Suppresses restriction warnings caused by LocalFileReaderWidget, which comes from an internal
 * package.
 */
@SuppressWarnings("restriction")
final class ProcessPdfToXMLNodeParameters implements HttpRequestNodeParameters {

    /**
     * Path of the local PDF. It defaults to empty, so validate fails until a file is chosen, and
     * that empty default is also loaded when older settings lack the key.
     */
    @Widget(title = "File Input", description = """
            
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Defaults to the identifier of the first and only mapper, so a fresh node is valid for this
     * field.
     */
    @Widget(
            title = "Result Format",
            description =
                    """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ProcessPdfToXMLNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * Static, so it is set during class initialisation, before the resultFormat initialiser reads
	 * MAPPERS[0], even though it appears later in the source. It holds one body-only mapper, so
	 * the format choice has a single option.
	 */
	private final static ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Returns the same array that getRequestParams selects from, which keeps the offered formats
     * and the usable formats identical.
     */
    private final static class ProcessPdfToXMLNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    /**
     * Reports the first missing required value as an InvalidSettingsException naming that field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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
        builder.setPath("/api/v1/convert/pdf/xml");
        builder.setBodyType(BodyType.MULTIPART);
        // The path string is wrapped as a file value and sent as the multipart part "fileInput".
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.setResponseType("application/xml");
        // Passes the full mapper list together with the stored identifier, so the selection is
        // resolved against the same array that the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
