/*
 * Collects the PDF to Presentation dialog settings and builds one HTTP request from them. The
 * settings are a local file path, an output format from a fixed list and a result format. validate
 * requires all three to be non-empty. getRequestParams sends the file and outputFormat as
 * multipart parts in a POST to /api/v1/convert/pdf/presentation and lets the builder pick a mapper
 * from MAPPERS by resultFormat. Two nested providers feed the dialog: one returns MAPPERS and the
 * other returns OUTPUT_FORMAT_VALUES, so the dialog offers only values that the request code also
 * uses.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftopresentation;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * The node parameters for the "ProcessPdfToPresentation" node.
 *
 */
@SuppressWarnings("restriction")
final class ProcessPdfToPresentationNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Custom choices provider for the result format parameter of the "Process PDF to Presentation" node.
	 */
	private static final class ProcessPdfToPresentationNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		
		/**
		 * Returns the outer MAPPERS array itself, so the result formats offered match those passed
		 * to pickResponseMapper.
		 */
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
		
	}
	
	/**
	 * Empty by default. With loadDefaultIfAbsent, settings missing this key reload as the empty
	 * string, and validate rejects them until a file is selected.
	 */
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";
	
	/**
	 * Supplies the Output Format dropdown from the static OUTPUT_FORMAT_VALUES array.
	 */
	private static final class Output_FormatChoicesProvider implements StringChoicesProvider {
		
		@Override
		public List<String> choices(NodeParametersInput context) {
			// Arrays.asList gives a fixed-size list view over the shared array, so the choices are
			// ppt, pptx and odp in array order.
			return Arrays.asList(OUTPUT_FORMAT_VALUES);
		}
		
	}
	
	/**
	 * Defaults to OUTPUT_FORMAT_VALUES[0], "ppt". Settings without this key load that default
	 * because of loadDefaultIfAbsent, so the output format check in validate passes for them.
	 */
	@Widget(title = "Output Format", description = "The output Presentation format\n")
	@ChoicesProvider(Output_FormatChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String outputFormat = OUTPUT_FORMAT_VALUES[0];
	/**
	 * Static, so it is filled at class load, before the instance field outputFormat reads index 0
	 * above it. Adding a value here adds it to the dialog through Output_FormatChoicesProvider.
	 */
	private static final String[] OUTPUT_FORMAT_VALUES = new String[] {
		"ppt",
		"pptx",
		"odp"
	};
	
	/**
	 * Defaults to the identifier of the single mapper in MAPPERS.
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@ChoicesProvider(ProcessPdfToPresentationNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();
	
	/**
	 * One mapper built with withBody(). Like OUTPUT_FORMAT_VALUES, it is static, so resultFormat
	 * may read it even though it is declared later.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in the order file, output format, result format, and the first empty value
		// stops validation with its own message.
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required."); 
		}
		if (outputFormat == null || outputFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Output Format” is required."); 
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required."); 
		}
	}
	
	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/convert/pdf/presentation");
		builder.setBodyType(BodyType.MULTIPART);
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		// Sent as a plain string body part next to the file part. Whatever string is stored goes
		// out unchanged, with no check against OUTPUT_FORMAT_VALUES.
		builder.addParam(new Param(ParamType.BODY, "outputFormat", outputFormat));
		// This value is the same for every outputFormat choice.
		builder.setResponseType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		// With the default resultFormat this is MAPPERS[0].identifier(), so an untouched node
		// selects the body mapper.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
	
}
