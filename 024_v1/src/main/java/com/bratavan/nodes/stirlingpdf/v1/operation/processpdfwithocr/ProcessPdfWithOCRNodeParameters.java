/*
 * Holds the dialog settings of the OCR node and turns them into a multipart POST to the OCR path.
 * The file, the language list, the OCR type and the render type are always sent. Sidecar, deskew,
 * clean, clean final and remove-images-after each pair a boolean switch with a string value, and
 * the value is shown in the dialog and sent only while its switch is on. Custom persistors store
 * each of these under a fixed key: languages as a flat string array, and the optional values
 * through the shared boolean-choice persistor. validate checks the always-sent fields, and
 * getRequestParams assembles the parts in a fixed order.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdfwithocr;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Suppresses restriction warnings from the internal LocalFileReaderWidget import.
 */
@SuppressWarnings("restriction")
final class ProcessPdfWithOCRNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to empty, which validate rejects until a file is chosen.
     */
    @Widget(title = "File Input", description = """
            
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Starts with a single "eng" row. Each row later becomes its own "languages" body part, and
     * the whole array is saved through LanguagesPersistor rather than as nested groups.
     */
    @Widget(title = "Languages", description = """
            List of languages to use in OCR processing, e.g., 'eng', 'deu'
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(LanguagesPersistor.class)
    Languages[] languages = {new Languages("eng")};

	/**
	 * Wraps one language code so the array widget can edit it as a row with a single text field.
	 */
	static final class Languages implements WidgetGroup {
		@Widget(title = "", description = "")
		String text;

        /**
         * Leaves text null until a value is assigned.
         */
        Languages() {}

        Languages(String text) {
            this.text = text;
        }
	}

	/**
	 * Saves the rows as one flat string array under "languages" and rebuilds the rows on load. For
	 * example, stored {"eng","deu"} loads as two Languages objects with those texts, and saving
	 * them writes the same two strings back in the same order.
	 */
	private static final class LanguagesPersistor implements NodeParametersPersistor<Languages[]> {

		static final String CONFIG_KEY = "languages";

        @Override
		public Languages[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A stored empty array yields zero rows, which validate then rejects as a missing
            // value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Languages::new)
					.toArray(Languages[]::new);
		}

        @Override
		public void save(Languages[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single settings path that load and save use, built from the same CONFIG_KEY.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

    /**
     * When this switch is true, SidecarEnabledRef shows the sidecar field, and getRequestParams
     * adds the sidecar part; otherwise it does neither.
     */
    @Widget(title = "Set Sidecar", description = """
            Enable to set the optional field <b>Sidecar</b>""")
    @ValueReference(SidecarEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sidecarEnabled = false;

    private static final class SidecarEnabledRef implements BooleanReference {}

    /**
     * Kept as a string picked from the boolean choices and sent as that text. While its switch is
     * off, the value stays stored but is not sent: sidecarEnabled false with sidecar "true"
     * produces no sidecar part.
     */
    @Widget(title = "Sidecar", description = """
            Include OCR text in a sidecar text file if set to true
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SidecarEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(SidecarPersistor.class)
    String sidecar = "false";

	/**
	 * The shared base persistor does the loading and saving; a subclass only supplies the key,
	 * here matching the request parameter name.
	 */
	private static final class SidecarPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "sidecar";

        @Override
		public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Follows the same switch-plus-value pattern as sidecar, with DeskewEnabledRef controlling
     * visibility and sending.
     */
    @Widget(title = "Set Deskew", description = """
            Enable to set the optional field <b>Deskew</b>""")
    @ValueReference(DeskewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean deskewEnabled = false;

    private static final class DeskewEnabledRef implements BooleanReference {}

    @Widget(title = "Deskew", description = """
            Deskew the input file if set to true
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DeskewEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(DeskewPersistor.class)
    String deskew = "false";

	private static final class DeskewPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "deskew";

        @Override
		public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Uses the same switch-plus-value pattern, controlled through CleanEnabledRef.
     */
    @Widget(title = "Set Clean", description = """
            Enable to set the optional field <b>Clean</b>""")
    @ValueReference(CleanEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cleanEnabled = false;

    private static final class CleanEnabledRef implements BooleanReference {}

    @Widget(title = "Clean", description = """
            Clean the input file if set to true
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CleanEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(CleanPersistor.class)
    String clean = "false";

	private static final class CleanPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "clean";

        @Override
		public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Uses the same pattern for the final-output cleaning value, controlled through
     * CleanFinalEnabledRef.
     */
    @Widget(title = "Set Clean Final", description = """
            Enable to set the optional field <b>Clean Final</b>""")
    @ValueReference(CleanFinalEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean cleanFinalEnabled = false;

    private static final class CleanFinalEnabledRef implements BooleanReference {}

    @Widget(title = "Clean Final", description = """
            Clean the final output if set to true
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CleanFinalEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Clean_FinalPersistor.class)
    String cleanFinal = "false";

	/**
	 * The key "cleanFinal" is also the name of the request part, so renaming one does not rename
	 * the other.
	 */
	private static final class Clean_FinalPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "cleanFinal";

        @Override
		public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Always sent. The default is OCR_TYPE_VALUES[0], "skip-text", read from a static array that
     * is initialised before this instance field even though it appears later.
     */
    @Widget(title = "Ocr Type", description = """
            Specify the OCR type, e.g., 'skip-text', 'force-ocr', or 'Normal'
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Ocr_TypeChoicesProvider.class)
    String ocrType = OCR_TYPE_VALUES[0];

	private static final String[] OCR_TYPE_VALUES = {"skip-text", "force-ocr", "Normal"};

	/**
	 * Offers the three fixed strings exactly as they are sent, including the capital N in
	 * "Normal".
	 */
	private static final class Ocr_TypeChoicesProvider implements StringChoicesProvider {

		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(OCR_TYPE_VALUES);
		}
	}

    /**
     * The default is the literal "hocr", which equals OCR_RENDER_TYPE_VALUES[0]. If either one
     * changes alone, the default no longer matches the first choice.
     */
    @Widget(title = "Ocr Render Type", description = """
            Specify the OCR render type, either 'hocr' or 'sandwich'
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Ocr_Render_TypeChoicesProvider.class)
    String ocrRenderType = "hocr";

	private static final String[] OCR_RENDER_TYPE_VALUES = {"hocr", "sandwich"};

	private static final class Ocr_Render_TypeChoicesProvider implements StringChoicesProvider {

		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(OCR_RENDER_TYPE_VALUES);
		}
	}

    /**
     * Same switch-plus-value pattern, controlled through RemoveImagesAfterEnabledRef.
     */
    @Widget(title = "Set Remove Images After", description = """
            Enable to set the optional field <b>Remove Images After</b>""")
    @ValueReference(RemoveImagesAfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean removeImagesAfterEnabled = false;

    private static final class RemoveImagesAfterEnabledRef implements BooleanReference {}

    @Widget(title = "Remove Images After", description = """
            Remove images from the output PDF if set to true
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = RemoveImagesAfterEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_Images_AfterPersistor.class)
    String removeImagesAfter = "false";

	private static final class Remove_Images_AfterPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeImagesAfter";

        @Override
		public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Defaults to the identifier of the only mapper in MAPPERS.
     */
    @Widget(
            title = "Result Format",
            description =
                    """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ProcessPdfWithOCRNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * Static and initialised before resultFormat reads MAPPERS[0]. Its single body-only mapper
	 * leaves one format to choose.
	 */
	private final static ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * Gives the dialog the same array that getRequestParams selects from.
     */
    private final static class ProcessPdfWithOCRNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    /**
     * Only the always-sent fields are checked. For languages only the array length is tested, not
     * each row's text, and the optional string values are not checked at all.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (languages == null || languages.length == 0) {
            throw new InvalidSettingsException("Value for “Languages” is required.");
        }
        if (ocrType == null || ocrType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ocr Type” is required.");
        }
        if (ocrRenderType == null || ocrRenderType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ocr Render Type” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Adds the parts in this fixed order. Example: the defaults with only deskewEnabled switched
     * on give fileInput, languages=eng, deskew=false, ocrType=skip-text, ocrRenderType=hocr.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/ocr-pdf");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // Adds one body part per row, all named "languages", in array order; two rows give two
        // parts with the same name.
        Arrays.stream(languages).forEach(value -> builder.addParam(new Param(ParamType.BODY, "languages", value.text)));
        // Each optional part is added only while its switch is on, whatever value the hidden field
        // holds.
        if (sidecarEnabled) {
            builder.addParam(new Param(ParamType.BODY, "sidecar", sidecar));
        }
        if (deskewEnabled) {
            builder.addParam(new Param(ParamType.BODY, "deskew", deskew));
        }
        if (cleanEnabled) {
            builder.addParam(new Param(ParamType.BODY, "clean", clean));
        }
        if (cleanFinalEnabled) {
            builder.addParam(new Param(ParamType.BODY, "cleanFinal", cleanFinal));
        }
        // The type and render type are added unconditionally, since validate requires both.
        builder.addParam(new Param(ParamType.BODY, "ocrType", ocrType));
        builder.addParam(new Param(ParamType.BODY, "ocrRenderType", ocrRenderType));
        if (removeImagesAfterEnabled) {
            builder.addParam(new Param(ParamType.BODY, "removeImagesAfter", removeImagesAfter));
        }
        // Declares a PDF response, unlike the XML node, before the mapper is picked from MAPPERS
        // by resultFormat.
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
