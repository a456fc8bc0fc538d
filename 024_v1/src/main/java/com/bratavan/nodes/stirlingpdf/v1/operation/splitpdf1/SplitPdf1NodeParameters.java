/*
 * Holds the dialog settings for the chapter-split request and converts them into an HTTP request
 * description. Fields are dialog widgets whose defaults apply when a saved setting is missing.
 * validate requires a file path and a result format. getRequestParams sends the file, two flag
 * strings and the bookmark level as a multipart POST that expects a ZIP. The reply is mapped to
 * the table by the Result Format mapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf1;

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
final class SplitPdf1NodeParameters implements HttpRequestNodeParameters {

	// Local PDF path. It stays empty until a file is chosen, and validate rejects the empty value.
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";
	
	// Flag kept as the string "true". Its persistor stores it under "includeMetadata", the same
	// name used for the request part.
	@Widget(title = "Include Metadata", description = "Whether to include Metadata or not\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(Include_MetadataPersistor.class)
	String includeMetadata = "true";
	
	// Supplies only the config key under which the metadata flag is saved.
	private static final class Include_MetadataPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		static final String CONFIG_KEY = "includeMetadata";
		@Override public String getConfigKey() { return CONFIG_KEY; };
    }

// Follows the same pattern as includeMetadata, and is stored and sent under "allowDuplicates".
@Widget(title = "Allow Duplicates", description = "Whether to allow duplicates or not\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(Allow_DuplicatesPersistor.class)
	String allowDuplicates = "true";
	
	private static final class Allow_DuplicatesPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		static final String CONFIG_KEY = "allowDuplicates";
		@Override public String getConfigKey() { return CONFIG_KEY; };
    }

// Defaults to 2. The dialog minimum is 0, and validate does not recheck this value.
@Widget(title = "Bookmark Level", description = "Maximum bookmark level required\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget(minValidation = Bookmark_LevelMinValidation.class)
	int bookmarkLevel = 2;
	
	private static final class Bookmark_LevelMinValidation extends NumberInputWidgetValidation.MinValidation {
	    public double getMin() { return 0; }
	}

// MAPPERS is static, so it is initialised at class load before this instance initialiser reads
// MAPPERS[0], even though it is declared further down.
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
    @ChoicesProvider(SplitPdf1NodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
	
	// Holds a single body-keeping mapper, so its identifier is both the only choice and the
	// default.
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};
 
	private static final class SplitPdf1NodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override public ResponseMapper[] getResponseMappers() { return MAPPERS; }
	}

	// Throws InvalidSettingsException when the file path or result format is null or empty. The
	// flags and the bookmark level are not checked.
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
		builder.setPath("/api/v1/general/split-pdf-by-chapters");
		builder.setBodyType(BodyType.MULTIPART);
		// Each setting becomes a body part named after its field. The path is wrapped in File, the
		// flags are sent as their stored strings, and the level is sent as an int.
		builder.addParam(new Param(ParamType.BODY, "fileInput",  new File(fileInput)));
		builder.addParam(new Param(ParamType.BODY, "includeMetadata",  includeMetadata));
		builder.addParam(new Param(ParamType.BODY, "allowDuplicates",  allowDuplicates));
		builder.addParam(new Param(ParamType.BODY, "bookmarkLevel",  bookmarkLevel));
		builder.setResponseType("application/zip");
		// Chooses the mapper from MAPPERS whose identifier equals resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
