/*
 * Holds the settings for the image-scan extraction node and builds one multipart POST request from
 * them. Besides the file, it keeps five integer tuning values with defaults, and every one of them
 * is sent on each request. validate() checks only the file path and the result format.
 * getRequestParams() then adds the parts in a fixed order, asks for a zip reply, and picks the
 * mapper from MAPPERS by resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimagescans;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class ExtractImageScansNodeParameters implements HttpRequestNodeParameters {

	/* Input Parameters */

	@Widget(title = "File Input", description = """

	""")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * No bounds are given to NumberInputWidget, so any int, including zero or a negative number,
	 * is sent as entered. With untouched settings the request carries 5, 20, 8000, 500 and 1.
	 */
	@Widget(title = "Angle Threshold", description = """
	The angle threshold for the image scan extraction
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int angleThreshold = 5;

	@Widget(title = "Tolerance", description = """
	The tolerance for the image scan extraction
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int tolerance = 20;

	@Widget(title = "Min Area", description = """
	The minimum area for the image scan extraction
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int minArea = 8000;

	@Widget(title = "Min Contour Area", description = """
	The minimum contour area for the image scan extraction
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int minContourArea = 500;

	@Widget(title = "Border Size", description = """
	The border size for the image scan extraction
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int borderSize = 1;

	/* Result Format */

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ExtractImageScansNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Supplies this node's MAPPERS to the shared choices provider for the Result Format dropdown.
	 */
	private static final class ExtractImageScansNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}
	/**
	 * Static, so it is ready before the instance initialiser reads MAPPERS[0] for the resultFormat
	 * default. It has one entry, so only one format can be chosen.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Only the two string settings are checked. The integer settings always hold some value and
	 * get no range check.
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
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/misc/extract-image-scans");
		builder.setBodyType(BodyType.MULTIPART);
		// The stored path is wrapped in a File and sent as the multipart part fileInput.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		// Each integer is sent under its field name on every request. None of them is optional,
		// unlike the toggle-gated field in the extract-images node.
		builder.addParam(new Param(ParamType.BODY, "angleThreshold", angleThreshold));
		builder.addParam(new Param(ParamType.BODY, "tolerance", tolerance));
		builder.addParam(new Param(ParamType.BODY, "minArea", minArea));
		builder.addParam(new Param(ParamType.BODY, "minContourArea", minContourArea));
		builder.addParam(new Param(ParamType.BODY, "borderSize", borderSize));
		builder.setResponseType("application/zip");
		// Hands the builder MAPPERS and the saved identifier to choose how the reply is mapped to
		// the table.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
