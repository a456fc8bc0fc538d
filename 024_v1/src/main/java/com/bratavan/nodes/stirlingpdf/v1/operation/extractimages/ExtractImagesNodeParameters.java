/*
 * Holds the dialog settings for the extract-images node and turns them into one multipart POST
 * request. The framework fills and saves the annotated fields. validate() rejects empty required
 * strings, and getRequestParams() then adds the file, the format and, only when its toggle is on,
 * allowDuplicates. It asks for a zip reply and picks the response mapper named by resultFormat
 * from MAPPERS. The allowDuplicatesEnabled flag does two things: it shows the Allow Duplicates
 * field in the dialog, and it decides whether that value is sent.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimages;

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
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

final class ExtractImagesNodeParameters implements HttpRequestNodeParameters {

	/* Input Parameters */

	@Widget(title = "File Input", description = """

	""")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * Defaults to png, the first entry of FORMAT_VALUES. The dropdown offers only those three
	 * values, but validate() checks only that the value is not empty, not that it is one of them.
	 */
	@Widget(title = "Format", description = """
	The output image format e.g., 'png', 'jpeg', or 'gif'
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(FormatChoicesProvider.class)
	String format = "png";
	/**
	 * Builds the dropdown from FORMAT_VALUES. Arrays.asList wraps the array in a fixed-size list
	 * that is backed by the array.
	 */
	private static final class FormatChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(FORMAT_VALUES);
		}
	}
	/**
	 * Declared below the provider that reads it. This works because the array is read only when
	 * choices() is called, after the class has been initialised.
	 */
	private static final String[] FORMAT_VALUES = { "png", "jpeg", "gif" };

	/**
	 * Gate for the optional field. Its ValueReference drives the SHOW effect on allowDuplicates,
	 * and getRequestParams() adds allowDuplicates to the request only when this flag is true.
	 */
	@Widget(title = "Set Allow Duplicates", description = "Enable to set the optional field <b>Allow Duplicates</b>")
	@ValueReference(AllowDuplicatesEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean allowDuplicatesEnabled = false;
	/**
	 * Marker type that links the Effect on allowDuplicates to allowDuplicatesEnabled.
	 */
	private static final class AllowDuplicatesEnabledRef implements BooleanReference {
	}

	/**
	 * Kept as a string chosen from BooleanChoicesProvider, not as a boolean, and sent as that
	 * string. Its value is ignored while allowDuplicatesEnabled is false.
	 */
	@Widget(title = "Allow Duplicates", description = """
	Boolean to enable/disable the saving of duplicate images, true to enable duplicates
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AllowDuplicatesEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(Allow_DuplicatesPersistor.class)
	String allowDuplicates = "false";
	/**
	 * Reuses the shared boolean-choice persistor and only fixes the config key. Renaming
	 * CONFIG_KEY changes where this setting is stored.
	 */
	private static final class Allow_DuplicatesPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		static final String CONFIG_KEY = "allowDuplicates";

		@Override
		public String getConfigKey() {
			return CONFIG_KEY;
		}
	}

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
	@ChoicesProvider(ExtractImagesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Gives the shared choices provider this node's MAPPERS, so the Result Format dropdown lists
	 * their identifiers.
	 */
	private static final class ExtractImagesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}
	/**
	 * Static, so it is set before any instance initialiser reads MAPPERS[0] for the resultFormat
	 * default. It has a single body mapper, so the dropdown offers one choice.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Checks only that the file path, format and result format are not null or empty. It does not
	 * check that the file exists, and allowDuplicates is not checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (format == null || format.isEmpty()) {
			throw new InvalidSettingsException("Value for “Format” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/misc/extract-images");
		builder.setBodyType(BodyType.MULTIPART);
		// Wraps the stored path in a File and sends it as the multipart part fileInput. The names
		// given in these Params are the form field names the endpoint receives.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		builder.addParam(new Param(ParamType.BODY, "format", format));
		// When the flag is false the field is left out of the request entirely, whatever
		// allowDuplicates holds.
		if (allowDuplicatesEnabled) {
			builder.addParam(new Param(ParamType.BODY, "allowDuplicates", allowDuplicates));
		}
		builder.setResponseType("application/zip");
		// Passes MAPPERS and the saved identifier so the builder can select the matching mapper
		// for the reply.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
