/*
 * Holds the Replace and Invert Color dialog settings and builds a multipart POST to
 * /api/v1/misc/replace-invert-pdf from them. Two dropdowns are filled from static string arrays
 * through their choices providers. Two optional color fields are shown in the dialog only while
 * their boolean switch is on, and they are sent only under the same condition. validate is
 * expected to pass before getRequestParams assembles the body parts, declares a PDF response and
 * selects the output mapping from MAPPERS by the chosen identifier.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.replaceandinvertcolor;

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
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Node parameters for replaceAndInvertColor
 */
@SuppressWarnings("restriction")
final class ReplaceAndInvertColorNodeParameters implements HttpRequestNodeParameters {

	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * The value goes into the replaceAndInvertOption body part unchanged. Its default matches the
	 * first entry of REPLACE_AND_INVERT_OPTION_VALUES.
	 */
	@Widget(title = "Replace and Invert Option", description = """
	Replace and Invert color options of a pdf.
	""")
	@ChoicesProvider(Replace_And_Invert_OptionChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String replaceAndInvertOption = "HIGH_CONTRAST_COLOR";

	/**
	 * Returns a fixed list backed by REPLACE_AND_INVERT_OPTION_VALUES, so it ignores the context
	 * and yields the same choices for every node.
	 */
	private static final class Replace_And_Invert_OptionChoicesProvider implements StringChoicesProvider  {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(REPLACE_AND_INVERT_OPTION_VALUES);
		}
	}

	private static final String [] REPLACE_AND_INVERT_OPTION_VALUES = {
		"HIGH_CONTRAST_COLOR",
		"CUSTOM_COLOR",
		"FULL_INVERSION",
		"COLOR_SPACE_CONVERSION",
		"HIGH_CONTRAST_COLOR",
		"CUSTOM_COLOR",
		"FULL_INVERSION",
		"COLOR_SPACE_CONVERSION"
	};

	/**
	 * Always sent in the body, even when another option is selected. validate still requires it to
	 * be non-empty.
	 */
	@Widget(title = "High Contrast Color Combination", description = """
	If HIGH_CONTRAST_COLOR option selected, then pick the default color option for text and background.
	""")
	@ChoicesProvider(High_Contrast_Color_CombinationChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String highContrastColorCombination = "WHITE_TEXT_ON_BLACK";

	/**
	 * Serves HIGH_CONTRAST_COLOR_COMBINATION_VALUES as a fixed list, regardless of the context.
	 */
	private static final class High_Contrast_Color_CombinationChoicesProvider implements StringChoicesProvider  {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(HIGH_CONTRAST_COLOR_COMBINATION_VALUES);
		}
	}

	private static final String [] HIGH_CONTRAST_COLOR_COMBINATION_VALUES = {
		"WHITE_TEXT_ON_BLACK",
		"BLACK_TEXT_ON_WHITE",
		"YELLOW_TEXT_ON_BLACK",
		"GREEN_TEXT_ON_BLACK",
		"WHITE_TEXT_ON_BLACK",
		"BLACK_TEXT_ON_WHITE",
		"YELLOW_TEXT_ON_BLACK",
		"GREEN_TEXT_ON_BLACK"
	};

	/**
	 * This flag does two jobs: it drives the SHOW effect on Back Ground Color through
	 * BackGroundColorEnabledRef, and it decides in getRequestParams whether that field is sent at
	 * all.
	 */
	@Widget(title = "Set Back Ground Color", description = "Enable to set the optional field <b>Back Ground Color</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(BackGroundColorEnabledRef.class)
	boolean backGroundColorEnabled = false;

	/**
	 * Marker type that lets the Effect on backGroundColor read this boolean.
	 */
	private static final class BackGroundColorEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to null and is not checked by validate. It reaches the request only when
	 * backGroundColorEnabled is true.
	 */
	@Widget(title = "Back Ground Color", description = """
	If CUSTOM_COLOR option selected, then pick the custom color for background. Expected color value should be 24bit decimal value of a color
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = BackGroundColorEnabledRef.class, type = Effect.EffectType.SHOW)
	String backGroundColor = null;

	/**
	 * Same role as backGroundColorEnabled, applied to Text Color: it controls both its visibility
	 * and whether it is sent.
	 */
	@Widget(title = "Set Text Color", description = "Enable to set the optional field <b>Text Color</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(TextColorEnabledRef.class)
	boolean textColorEnabled = false;

	private static final class TextColorEnabledRef implements BooleanReference {
	}

	/**
	 * Only sent while textColorEnabled is true. For example, with the flag off, a stored value of
	 * 16777215 is left out of the body.
	 */
	@Widget(title = "Text Color", description = """
	If CUSTOM_COLOR option selected, then pick the custom color for text. Expected color value should be 24bit decimal value of a color
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TextColorEnabledRef.class, type = Effect.EffectType.SHOW)
	String textColor = null;

	/**
	 * Defaults to the identifier of the single mapper. The static MAPPERS array is initialised
	 * before any instance field, so this reference is valid despite the declaration order.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
	@ChoicesProvider(ReplaceAndInvertColorNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Offers exactly the mappers in MAPPERS, the same array that getRequestParams passes to
	 * pickResponseMapper.
	 */
	private static final class ReplaceAndInvertColorNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Holds one mapper with the response body enabled.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	/**
	 * Checks only the four always-sent fields. Null and empty are treated alike, and the optional
	 * colors are not checked. A new node fails the first check because fileInput starts empty.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (replaceAndInvertOption == null || replaceAndInvertOption.isEmpty()) {
			throw new InvalidSettingsException("Value for “Replace and Invert Option” is required.");
		}
		if (highContrastColorCombination == null || highContrastColorCombination.isEmpty()) {
			throw new InvalidSettingsException("Value for “High Contrast Color Combination” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/misc/replace-invert-pdf");
		builder.setBodyType(BodyType.MULTIPART);
		// The three required parts are always added, in this order, before any optional color
		// part.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		builder.addParam(new Param(ParamType.BODY, "replaceAndInvertOption", replaceAndInvertOption));
		builder.addParam(new Param(ParamType.BODY, "highContrastColorCombination", highContrastColorCombination));
		// The enable flags gate inclusion, so a color typed in and then hidden by switching its
		// flag off is not sent.
		if (backGroundColorEnabled) {
			builder.addParam(new Param(ParamType.BODY, "backGroundColor", backGroundColor));
		}
		if (textColorEnabled) {
			builder.addParam(new Param(ParamType.BODY, "textColor", textColor));
		}
		// Response type and mapper are set last; the mapper is chosen by matching resultFormat
		// against MAPPERS.
		builder.setResponseType("application/pdf");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
