/*
 * Holds the settings of the Overlay PDFs node and builds a multipart POST to the overlay-pdfs
 * endpoint from them. The overlay files and the optional counts are arrays of single-field groups,
 * and each array is saved as a flat string array by its own persistor. validate() must pass before
 * getRequestParams() is useful. getRequestParams() emits one part per overlay file, and one per
 * count only when countsEnabled is set, each in array order. The countsEnabled flag also shows or
 * hides the counts editor through CountsEnabledRef.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlaypdfs;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class OverlayPdfsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the three mode names from OVERLAY_MODE_VALUES. The chosen string is sent verbatim as
	 * overlayMode.
	 */
	private static final class Overlay_ModeChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {

			return Arrays.asList(OverlayPdfsNodeParameters.OVERLAY_MODE_VALUES);

		}

	}

	/**
	 * Flattens the overlay file groups to a string array under "overlayFiles" and rebuilds one
	 * group per string on load. For example, rows a.pdf and b.pdf are saved as [a.pdf, b.pdf] and
	 * restored in that order.
	 */
	private static final class Overlay_FilesPersistor
		implements NodeParametersPersistor<Overlay_Files[]>
	{

		static final String CONFIG_KEY = "overlayFiles";

		@Override
		public Overlay_Files[] load(NodeSettingsRO settings)
			throws InvalidSettingsException
		{

			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
				.map(Overlay_Files::new).toArray(Overlay_Files[]::new);

		}

		@Override
		public void save(Overlay_Files[] obj, NodeSettingsWO settings) {

			String[] stringArray = Arrays.stream(obj).map(s -> s.text)
				.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);

		}

		/**
		 * Declares the one settings key this persistor writes, the same as CONFIG_KEY.
		 */
		@Override
		public String[][] getConfigPaths() {

			return new String[][] { { CONFIG_KEY } };

		}

	}

	/**
	 * Uses the same string-array scheme as the overlay files, under "counts". Each entry keeps its
	 * raw text, so nothing is parsed as an integer on load or save.
	 */
	private static final class CountsPersistor
		implements NodeParametersPersistor<Counts[]>
	{

		static final String CONFIG_KEY = "counts";

		@Override
		public Counts[] load(NodeSettingsRO settings) throws InvalidSettingsException {

			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Counts::new)
				.toArray(Counts[]::new);

		}

		@Override
		public void save(Counts[] obj, NodeSettingsWO settings) {

			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(
				String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);

		}

		@Override
		public String[][] getConfigPaths() {

			return new String[][] { { CONFIG_KEY } };

		}

	}

	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * Starts with one entry whose text is null, so the dialog shows one file row. validate() fails
	 * until a file is chosen for it.
	 */
	@Widget(title = "Overlay Files", description = """
		An array of PDF files to be used as overlays on the base PDF. The order in these files is applied based on the selected mode.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
		addButtonText = "Add")
	@Persistor(Overlay_FilesPersistor.class)
	Overlay_Files[] overlayFiles = { new Overlay_Files(null) };

	/**
	 * One row of the overlay file array. Its text holds the local path that becomes one
	 * "overlayFiles" part.
	 */
	static final class Overlay_Files implements WidgetGroup {

		Overlay_Files() {

		}

		Overlay_Files(String text) {

			this.text = text;

		}

		@Widget(title = "File", description = """
			""")
		@LocalFileReaderWidget
		String text;

	}

	@Widget(title = "Overlay Mode", description = """
		The mode of overlaying: 'SequentialOverlay' for sequential application, 'InterleavedOverlay' for round-robin application, 'FixedRepeatOverlay' for fixed repetition based on provided counts
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Overlay_ModeChoicesProvider.class)
	String overlayMode = OVERLAY_MODE_VALUES[0];

	/**
	 * The order sets the default: index 0, SequentialOverlay, is what overlayMode starts with.
	 */
	private static final String[] OVERLAY_MODE_VALUES = { "SequentialOverlay",
		"InterleavedOverlay", "FixedRepeatOverlay" };

	/**
	 * Controls two things: the SHOW effect on Counts through CountsEnabledRef, and whether
	 * getRequestParams() sends any counts.
	 */
	@Widget(title = "Set Counts", description = """
		Enable to set the optional field <b>Counts</b>""")
	@ValueReference(CountsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean countsEnabled = false;

	/**
	 * Marker reference that ties the countsEnabled value to the Effect predicate on counts.
	 */
	private static final class CountsEnabledRef implements BooleanReference {

	}

	/**
	 * Hidden while countsEnabled is false. Its entries stay saved but are not sent.
	 */
	@Widget(title = "Counts", description = """
		An array of integers specifying the number of times each corresponding overlay file should be applied in the 'FixedRepeatOverlay' mode. This should match the length of the overlayFiles array.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CountsEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
		addButtonText = "Add")
	@Persistor(CountsPersistor.class)
	Counts[] counts = { new Counts(null) };

	/**
	 * One count row. Its text is free text and is checked neither as an integer nor against the
	 * number of overlay files.
	 */
	static final class Counts implements WidgetGroup {

		Counts() {

		}

		Counts(String text) {

			this.text = text;

		}

		@Widget(title = "", description = """
			""")
		String text;

	}

	/**
	 * Accepts any double and is sent unchanged; per the description, 1.0 means background.
	 */
	@Widget(title = "Overlay Position", description = """
		Overlay position 0 is Foregound, 1 is Background
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	double overlayPosition = 0.0;

	/**
	 * MAPPERS is static, so MAPPERS[0] already exists when this instance field is initialised.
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
	@ChoicesProvider(
		OverlayPdfsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class OverlayPdfsNodeParametersResponseMapperChoicesProvider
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

		if (this.fileInput == null || this.fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}

		// Rejects a null array, an empty array, or any row whose path is null or empty. One blank
		// row among valid ones still fails.
		if (this.overlayFiles == null || this.overlayFiles.length == 0
			|| Arrays.stream(this.overlayFiles).anyMatch(f -> f == null || f.text == null || f.text.isEmpty())) {
			throw new InvalidSettingsException("Value for “Overlay Files” is required.");
		}

		if (this.overlayMode == null || this.overlayMode.isEmpty()) {
			throw new InvalidSettingsException("Value for “Overlay Mode” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	@Override
	public HttpRequestParams getRequestParams() {

		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("POST");
		builder.setPath("/api/v1/general/overlay-pdfs");
		builder.setBodyType(BodyType.MULTIPART);

		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(
			this.fileInput)));
		// Adds one "overlayFiles" part per row in array order, all under the same name. For
		// example, two rows give two parts.
		Arrays.stream(this.overlayFiles).forEach(value -> {
			builder.addParam(new Param(ParamType.BODY, "overlayFiles", new File(
				value.text)));
		});
		builder.addParam(new Param(ParamType.BODY, "overlayMode", this.overlayMode));

		// Counts are added only when enabled, as one "counts" part per row in array order, after
		// the overlay file parts.
		if (this.countsEnabled == true) {
			Arrays.stream(this.counts).forEach(value -> {
				builder.addParam(new Param(ParamType.BODY, "counts", value.text));
			});
		}
		// Always sent, whatever the overlay mode.
		builder.addParam(new Param(ParamType.BODY, "overlayPosition",
			this.overlayPosition));

		builder.setResponseType("application/pdf");
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

		return builder.build();
	}

}
