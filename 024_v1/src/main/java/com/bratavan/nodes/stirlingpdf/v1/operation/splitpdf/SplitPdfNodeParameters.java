/*
 * Holds the dialog settings for the section-split request and turns them into an HTTP request
 * description. Each field is a dialog widget whose default is loaded when a saved setting is
 * absent. validate requires a file path and a result format. getRequestParams packs the file, both
 * division counts and the merge flag into a multipart POST that expects a ZIP. The response is
 * mapped to a table by the mapper chosen in Result Format.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf;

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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

// @formatter:off
@SuppressWarnings({"restriction","javadoc"})
final class SplitPdfNodeParameters implements HttpRequestNodeParameters {

	// Path to the local PDF. The empty default makes validate fail until a file is chosen.
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";
	
	// Defaults to 0, while vertical divisions default to 1. The dialog minimum for both counts is
	// 0, and validate does not check either count.
	@Widget(title = "Horizontal Divisions", description = "Number of horizontal divisions for each PDF page\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget(minValidation = Horizontal_DivisionsMinValidation.class)
	int horizontalDivisions = 0;
	
	private static final class Horizontal_DivisionsMinValidation extends NumberInputWidgetValidation.MinValidation {
	    public double getMin() { return 0; }
	}

@Widget(title = "Vertical Divisions", description = "Number of vertical divisions for each PDF page\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget(minValidation = Vertical_DivisionsMinValidation.class)
	int verticalDivisions = 1;
	
	private static final class Vertical_DivisionsMinValidation extends NumberInputWidgetValidation.MinValidation {
	    public double getMin() { return 0; }
	}

// Kept as the string "true" rather than a boolean. MergePersistor saves it under the key "merge",
// and the same string is sent as the merge part of the request.
@Widget(title = "Merge", description = "Merge the split documents into a single PDF\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(MergePersistor.class)
	String merge = "true";
	
	// The persistor's only job here is to supply the config key for the merge flag.
	private static final class MergePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		static final String CONFIG_KEY = "merge";
		@Override public String getConfigKey() { return CONFIG_KEY; };
    }

// The default reads MAPPERS although that array is declared below. Static fields are initialised
// when the class loads, before any instance field initialiser runs, so MAPPERS[0] already exists
// here.
@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. \
			The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with \
			the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SplitPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
	
	// Holds a single mapper, which keeps the response body. Result Format therefore offers one
	// choice, and that choice's identifier is the default.
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};
 
	private static final class SplitPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override public ResponseMapper[] getResponseMappers() { return MAPPERS; }
	}

	// Checks presence only: a null or empty file path or result format throws
	// InvalidSettingsException.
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
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/general/split-pdf-by-sections");
		builder.setBodyType(BodyType.MULTIPART);
		// Every setting goes into the multipart body under its own field name. The path is wrapped
		// in File rather than sent as text, and the counts are passed as ints.
		builder.addParam(new Param(ParamType.BODY, "fileInput",  new File(fileInput)));
		builder.addParam(new Param(ParamType.BODY, "horizontalDivisions",  horizontalDivisions));
		builder.addParam(new Param(ParamType.BODY, "verticalDivisions",  verticalDivisions));
		builder.addParam(new Param(ParamType.BODY, "merge",  merge));
		builder.setResponseType("application/zip");
		// Selects the entry of MAPPERS whose identifier matches resultFormat. With a single
		// mapper, the default value picks MAPPERS[0].
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
