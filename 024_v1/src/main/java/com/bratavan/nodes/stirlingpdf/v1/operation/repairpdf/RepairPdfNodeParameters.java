/*
 * Holds the Repair PDF dialog settings and turns them into a multipart POST to
 * /api/v1/misc/repair. The user picks a local PDF and a result format, and validate rejects empty
 * values for either. getRequestParams sends the file as the fileInput body part, expects an
 * application/pdf response, and hands the chosen format to pickResponseMapper together with
 * MAPPERS, the same array the dialog offers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.repairpdf;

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
 * Node parameters for repairPdf
 */
@SuppressWarnings("restriction")
final class RepairPdfNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as an empty string, so a new node fails validate until a file is chosen.
	 * loadDefaultIfAbsent lets settings saved without this key still load, falling back to that
	 * empty default.
	 */
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * Defaults to the identifier of the only mapper. MAPPERS is static, so it is already
	 * initialised when this instance field is set, even though it is declared further down.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
	@ChoicesProvider(RepairPdfNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Fills the Result Format dropdown from the same MAPPERS array that getRequestParams passes
	 * on, so the offered choices and the accepted ones come from one place.
	 */
	private static final class RepairPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * A single mapper, built with the response body enabled.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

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
		builder.setPath("/api/v1/misc/repair");
		builder.setBodyType(BodyType.MULTIPART);
		// The path string is only wrapped in a File here; validate checks just that it is
		// non-empty, not that the file exists.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		builder.setResponseType("application/pdf");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
