/*
 * Holds the dialog settings of the Overlay Image node and turns them into a multipart POST request
 * to the add-image endpoint. The framework persists the fields. validate() rejects a missing file,
 * image or result format. getRequestParams() then sends both files, the two coordinates and the
 * every-page flag as body parts, and sets a PDF response type. The result format selects an entry
 * of MAPPERS, which holds a single body-only mapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlayimage;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class OverlayImageNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the every-page choice under the key "everyPage". The inherited boolean-choices
	 * handling is reused, and only the key is supplied here.
	 */
	private static final class Every_PagePersistor extends NodeParametersUtils.BooleanChoicesPersistor {

		static final String CONFIG_KEY = "everyPage";

		@Override
		public String getConfigKey() {
			return CONFIG_KEY;
		}

	}

	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	@Widget(title = "Image File", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String imageFile = "";

	/**
	 * Neither coordinate is range-checked. Any double, including a negative one, goes to the
	 * server unchanged.
	 */
	@Widget(title = "X", description = """
		The x-coordinate at which to place the top-left corner of the image.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	double x = 0;

	@Widget(title = "Y", description = """
		The y-coordinate at which to place the top-left corner of the image.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	double y = 0;

	/**
	 * Kept as a string chosen from the boolean choices provider, starting as "false", rather than
	 * as a boolean. It is sent to the server as that text.
	 */
	@Widget(title = "Every Page", description = """
		Whether to overlay the image onto every page of the PDF.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(Every_PagePersistor.class)
	String everyPage = "false";

	/**
	 * Defaults to the identifier of the first mapper. MAPPERS is static, so it is initialised
	 * before any instance field even though it is declared further down.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(OverlayImageNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class OverlayImageNodeParametersResponseMapperChoicesProvider
		extends NodeParametersUtils.ResponseMapperChoicesProvider
	{

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	private static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder()
		.withBody().build() };

	@Override
	public void validate() throws InvalidSettingsException {

		// Only null and empty are rejected; the path is not checked to exist here.
		if (this.fileInput == null || this.fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}

		if (this.imageFile == null || this.imageFile.isEmpty()) {
			throw new InvalidSettingsException("Value for “Image File” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	@Override
	public HttpRequestParams getRequestParams() {

		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("POST");
		builder.setPath("/api/v1/misc/add-image");
		builder.setBodyType(BodyType.MULTIPART);

		// Part names mirror the field names. For example, the path chosen in File Input is sent as
		// the file part "fileInput".
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
		builder.addParam(new Param(ParamType.BODY, "imageFile", new File(this.imageFile)));
		builder.addParam(new Param(ParamType.BODY, "x", this.x));
		builder.addParam(new Param(ParamType.BODY, "y", this.y));
		builder.addParam(new Param(ParamType.BODY, "everyPage", this.everyPage));

		builder.setResponseType("application/pdf");
		// Picks a mapper from MAPPERS by the saved resultFormat. With one entry, the body-only
		// mapper is the only possible result.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

		return builder.build();
	}

}
