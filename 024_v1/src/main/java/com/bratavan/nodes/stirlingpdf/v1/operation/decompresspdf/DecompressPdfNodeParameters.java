/*
 * Holds the settings of the Decompress PDF node: a required local file and a result format. It
 * turns them into a multipart POST that uploads only that file. validate rejects either value when
 * empty, and the result format picks an entry of MAPPERS, the same array that the dialog choices
 * offer.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.decompresspdf;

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
 * <p>Node parameters for the "Decompress PDF" node.
 *
 *
 * Fully decompresses all PDF streams including text content
 *
 * </p>
 */
@SuppressWarnings("restriction")
final class DecompressPdfNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Path of the PDF sent as the multipart part fileInput; the empty default fails validate.
	 */
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

    /**
     * The default identifier is read from MAPPERS[0]. That static array is ready before any
     * instance initializer runs.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DecompressPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

	private static final class DecompressPdfNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    /**
     * Holds only a body-keeping mapper, so MAPPERS[0] is the single valid format.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * A null or empty value in either field throws with a message naming that field.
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
		builder.setPath("/api/v1/misc/decompress-pdf");
		builder.setBodyType(BodyType.MULTIPART);
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		// Accepts any response type, unlike the crop request, which declares application/pdf.
		builder.setResponseType("*/*");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
