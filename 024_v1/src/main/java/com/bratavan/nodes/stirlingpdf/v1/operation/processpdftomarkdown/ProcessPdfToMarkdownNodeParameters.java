/*
 * Stores the PDF to Markdown dialog settings and converts them into one HTTP request. validate
 * demands a file path and a result format. getRequestParams sends the file as the multipart part
 * fileInput in a POST to /api/v1/convert/pdf/markdown, expects text/markdown, and lets the builder
 * choose a mapper from MAPPERS by resultFormat. The dialog's choices provider returns that same
 * MAPPERS array, keeping the selectable formats and the formats used at request time identical.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftomarkdown;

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
 * The node parameters for the "ProcessPdfToMarkdown" node.
 *
 */
@SuppressWarnings("restriction")
final class ProcessPdfToMarkdownNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Custom choices provider for the result format parameter of the "Process PDF to Markdown" node.
	 */
	private static final class ProcessPdfToMarkdownNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		
		/**
		 * Hands back the outer MAPPERS array directly, so whatever the dialog lists is exactly
		 * what pickResponseMapper later searches.
		 */
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
		
	}
	
	/**
	 * Empty path by default. Because of loadDefaultIfAbsent, older settings lacking this key come
	 * back as the empty string, and validate fails until a file is chosen.
	 */
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";
	
	/**
	 * Starts as the identifier of MAPPERS[0], the single mapper, so the result format check in
	 * validate passes without user input.
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@ChoicesProvider(ProcessPdfToMarkdownNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * Static initialisation runs before any instance exists, so the instance field resultFormat
	 * can read MAPPERS[0] even though this array is declared after it. It contains one mapper
	 * built with withBody().
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};

	@Override
	public void validate() throws InvalidSettingsException {
		// Checked before the result format, so with both fields empty the user sees only the File
		// Input error.
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required."); 
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required."); 
		}
	}
	
	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/convert/pdf/markdown");
		builder.setBodyType(BodyType.MULTIPART);
		// The path string becomes a File under the part name fileInput, the sole request part.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		builder.setResponseType("text/markdown");
		// With the default resultFormat this is MAPPERS[0].identifier(), selecting the body mapper
		// for an unchanged node.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
	
}
