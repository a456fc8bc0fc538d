/*
 * Holds the settings for the pipeline request, which are a list of local files plus a JSON
 * pipeline definition, and turns them into one multipart POST to /api/v1/pipeline/handleData that
 * expects a ZIP back. Files are edited as an array of FileInput rows and stored by a custom
 * persistor as one flat string array. validate checks them, and they are then sent as repeated
 * fileInput parts in row order. The single-entry MAPPERS array backs the default result format,
 * the dialog's choices and the mapper lookup.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.handledata;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class HandleDataNodeParameters implements HttpRequestNodeParameters {
    /**
     * One row of the file array, wrapping a single local path so the dialog can show it as a file
     * picker.
     */
    static final class FileInput implements WidgetGroup {
        @Widget(title = "File", description = "")
        @LocalFileReaderWidget
        String text;

        /**
         * The no-argument form leaves text null. The one-argument form is used by the persistor
         * and by the field's default value.
         */
        FileInput() {}
        FileInput(final String text) {
            this.text = text;
        }
    }

    /**
     * Saves the rows as one string array under fileInput, instead of one settings entry per row,
     * and rebuilds the rows from that array on load.
     */
    private static final class FileInputPersistor implements NodeParametersPersistor<FileInput[]> {
        static final String CONFIG_KEY = "fileInput";

        @Override
        public FileInput[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one row, in the same order. For example, a stored array
            // ["a.pdf", "b.pdf"] yields two rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(i -> new FileInput(i)).toArray(FileInput[]::new);
        }

        @Override
        public void save(final FileInput[] obj, final NodeSettingsWO settings) {
            // Takes each row's text in row order. A row whose text is null contributes a null
            // entry to the array.
            final var strings = Arrays.stream(obj).map(o -> o.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strings);
        }

        /**
         * Reports the single key written above as this field's only settings path.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } }; // NOSONAR
        }
    }

    /**
     * Starts with one row whose path is null, so validate fails until a path is entered.
     */
    @Widget(title = "File Input", description = """
        The input files
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(FileInputPersistor.class)
    FileInput[] fileInput = new FileInput[] { new FileInput(null) };

    /**
     * Sent verbatim as a text part. It starts as null, and both the widget's not-empty check and
     * validate require a value.
     */
    @Widget(title = "Json", description = """
        Pipeline configuration in JSON format containing name and operations list
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String json = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(HandleDataNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final class HandleDataNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
          return MAPPERS;
        }
    };

    @Override
    public void validate() throws InvalidSettingsException {
        // Every row must hold a non-empty path, not just the first. For example, rows "a.pdf" and
        // "" are rejected as a whole.
        if (this.fileInput == null || this.fileInput.length == 0
            || Arrays.stream(this.fileInput).anyMatch(fi -> fi == null || fi.text == null || fi.text.isEmpty())) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (this.json == null || this.json.isEmpty()) {
            throw new InvalidSettingsException("Value for “Json” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    @Override
    public HttpRequestParams getRequestParams() {
        var b = new HttpRequestParams.Builder();
        b.setMethod("POST");
        b.setPath("/api/v1/pipeline/handleData");
        b.setBodyType(BodyType.MULTIPART);
        // Adds one part per row, all under the same name fileInput, so the parts follow the order
        // of the rows in the dialog.
        Arrays.stream(this.fileInput).forEach(fi -> {
            b.addParam(new Param(ParamType.BODY, "fileInput", new File(fi.text)));
        });
        b.addParam(new Param(ParamType.BODY, "json", this.json));
        b.setResponseType("application/zip");
        b.pickResponseMapper(MAPPERS, this.resultFormat);
        return b.build();
    }
}
