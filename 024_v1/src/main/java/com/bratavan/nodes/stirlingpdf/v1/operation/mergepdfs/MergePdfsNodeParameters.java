/*
 * Holds the dialog settings for the merge-pdfs request and turns them into an HTTP request
 * description. The files come as a list of dialog rows, which File_InputPersistor stores as a
 * plain string array. Sort type and certificate-signature removal are sent with every request.
 * File order, table of contents and client file ids each sit behind an enable checkbox that both
 * shows the field and decides whether it is sent. validate rejects empty required values, and
 * getRequestParams then builds a POST with an optional query parameter and a multipart body
 * holding one file part per row.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergepdfs;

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

@SuppressWarnings({"restriction"})
final class MergePdfsNodeParameters implements HttpRequestNodeParameters {

    // Gates fileOrder in two ways: its Effect shows the field only while this is true, and
    // getRequestParams adds it only then.
    @Widget(title = "Set File Order", description = "Enable to set the optional field <b>File Order</b>")
    @ValueReference(FileOrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fileOrderEnabled = false;

    private static final class FileOrderEnabledRef implements BooleanReference {
    }

    // Unlike every other value, this one goes out as a query parameter rather than a body part.
    // validate does not check it, so when it is enabled the null default is passed to the builder
    // as it is.
    @Widget(title = "File Order", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FileOrderEnabledRef.class, type = Effect.EffectType.SHOW)
    String fileOrder = null;

    // Starts with one row whose path is null, so the dialog shows a single empty entry and
    // validate fails until it is filled; the Add button appends further rows.
    @Widget(title = "File Input", description = """
        The input PDF files
        """)
    @Persistor(File_InputPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    File_Input[] fileInput = {new File_Input(null)};

    // One dialog row; as a WidgetGroup, each element of the array is rendered with its own File
    // widget.
    static final class File_Input implements WidgetGroup {

        @Widget(title = "File", description = "")
        @LocalFileReaderWidget
        String text;

        File_Input() {
        }

        /**
         * Used by the persistor's load through File_Input::new to wrap each stored path.
         */
        File_Input(final String text) {
            this.text = text;
        }
    }

    // Stores the rows as a flat string array under one key rather than as nested groups. For
    // example, rows a.pdf and b.pdf are saved as the array [a.pdf, b.pdf] and loaded back as two
    // rows in the same order.
    private static final class File_InputPersistor implements NodeParametersPersistor<File_Input[]> {

        static final String CONFIG_KEY = "fileInput";

        @Override
        public File_Input[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(File_Input::new)
                         .toArray(File_Input[]::new);
        }

        @Override
        public void save(final File_Input[] obj, final NodeSettingsWO settings) {
            // A row whose text is null is written as a null element. Row order is kept, and that
            // order becomes the order of the uploaded parts.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor reads and writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    // Required by validate and sent with every request; the default orderProvided is the first
    // entry of SORT_TYPE_VALUES.
    @Widget(title = "Sort Type", description = """
        The type of sorting to be applied on the input files before merging.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Sort_TypeChoicesProvider.class)
    String sortType = "orderProvided";

    // Offers the fixed SORT_TYPE_VALUES list; Arrays.asList wraps that static array rather than
    // copying it.
    private static final class Sort_TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_TYPE_VALUES);
        }
    }

    private static final String[] SORT_TYPE_VALUES = {
        "orderProvided",
        "byFileName",
        "byDateModified",
        "byDateCreated",
        "byPDFTitle"
    };

    // Has no enable checkbox, so its value, "true" by default, goes into every request.
    @Widget(title = "Remove Cert Sign", description = """
        Flag indicating whether to remove certification signatures from the merged PDF. If true, all certification signatures will be removed from the final merged document.
        """)
    @Persistor(Remove_Cert_SignPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    String removeCertSign = "true";

    // Supplies the settings key removeCertSign to the shared boolean-choice persistor.
    private static final class Remove_Cert_SignPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "removeCertSign";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    // Controls both whether generateToc is visible and whether it is sent.
    @Widget(title = "Set Generate Toc", description = "Enable to set the optional field <b>Generate Toc</b>")
    @ValueReference(GenerateTocEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean generateTocEnabled = false;

    private static final class GenerateTocEnabledRef implements BooleanReference {
    }

    // Sent only when generateTocEnabled is true; otherwise the request has no generateToc part.
    @Widget(title = "Generate Toc", description = """
        Flag indicating whether to generate a table of contents for the merged PDF. If true, a table of contents will be created using the input filenames as chapter names.
        """)
    @Persistor(Generate_TocPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GenerateTocEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    String generateToc = "false";

    private static final class Generate_TocPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "generateToc";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    // Controls both whether clientFileIds is visible and whether it is sent.
    @Widget(title = "Set Client File Ids", description = "Enable to set the optional field <b>Client File Ids</b>")
    @ValueReference(ClientFileIdsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean clientFileIdsEnabled = false;

    private static final class ClientFileIdsEnabledRef implements BooleanReference {
    }

    // Free text passed on unparsed; nothing here checks that it is JSON or that its length matches
    // the number of file rows.
    @Widget(title = "Client File Ids", description = """
        JSON array of client-provided IDs for each uploaded file (same order as fileInput)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ClientFileIdsEnabledRef.class, type = Effect.EffectType.SHOW)
    String clientFileIds = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(MergePdfsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // Static, so it is filled at class initialization before resultFormat's initializer reads
    // MAPPERS[0]; it holds one mapper, with the body included.
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final class MergePdfsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    // Stops at the first failing check, testing the files, then the sort type, then the result
    // format; getRequestParams relies on the file check having passed.
    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects a missing or zero-length list, and any row without a path.
        if ((this.fileInput == null) || (this.fileInput.length == 0)
            || Arrays.stream(this.fileInput).anyMatch(fi -> fi == null || fi.text == null || fi.text.isEmpty())) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if ((this.sortType == null) || this.sortType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Sort Type” is required.");
        }
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Builds the request in a fixed order. For example, rows a.pdf and b.pdf with all three
    // optional checkboxes off give no query parameter and the body parts fileInput (a.pdf),
    // fileInput (b.pdf), sortType and removeCertSign.
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/general/merge-pdfs");

        if (this.fileOrderEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "fileOrder", this.fileOrder));
        }

        builder.setBodyType(BodyType.MULTIPART);

        // Adds one part per row, all under the same name fileInput, in array order. new File
        // throws NullPointerException on a null path, which the validate check rules out.
        Arrays.stream(this.fileInput).forEach(value -> builder.addParam(new Param(ParamType.BODY, "fileInput", new File(value.text))));

        builder.addParam(new Param(ParamType.BODY, "sortType", this.sortType));
        builder.addParam(new Param(ParamType.BODY, "removeCertSign", this.removeCertSign));

        if (this.generateTocEnabled) {
            builder.addParam(new Param(ParamType.BODY, "generateToc", this.generateToc));
        }

        if (this.clientFileIdsEnabled) {
            builder.addParam(new Param(ParamType.BODY, "clientFileIds", this.clientFileIds));
        }

        // Declares a PDF response and hands the mapper list and the chosen format to the builder.
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
