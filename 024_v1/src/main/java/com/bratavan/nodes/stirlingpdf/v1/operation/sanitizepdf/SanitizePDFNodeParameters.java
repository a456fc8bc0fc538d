/*
 * Holds the settings of the sanitize node and builds from them a multipart POST to the security
 * endpoint. Besides the file path, six removal options are kept as strings, each picked from a
 * shared boolean choice list. Each option is saved under its own config key by a small persistor
 * subclass. validate guards the path and the result format; getRequestParams then sends every
 * option as a body part and picks the table mapper by resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sanitizepdf;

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

final class SanitizePDFNodeParameters implements HttpRequestNodeParameters {
    /**
     * A single mapper that keeps the body. Both the result format default and the choices provider
     * below use this array, so the dialog offers only entries the builder can pick.
     */
    private static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * This subclass exists only to hand this node's MAPPERS to the shared provider base.
     */
    private static final class SanitizePDFNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Widget(title = "File Input", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    @Widget(title = "Remove Java Script", description = """
        Remove JavaScript actions from the PDF
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_Java_ScriptPersistor.class)
    String removeJavaScript = "true";

    /**
     * Each option has its own persistor subclass whose only job is to supply the config key. Here
     * the key equals the field name and the body part name used in getRequestParams.
     */
    private static final class Remove_Java_ScriptPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeJavaScript";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Remove Embedded Files", description = """
        Remove embedded files from the PDF
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_Embedded_FilesPersistor.class)
    String removeEmbeddedFiles = "true";

    private static final class Remove_Embedded_FilesPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeEmbeddedFiles";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Remove XMP Metadata", description = """
        Remove XMP metadata from the PDF
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_XMP_MetadataPersistor.class)
    String removeXMPMetadata = "false";

    private static final class Remove_XMP_MetadataPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeXMPMetadata";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Remove Metadata", description = """
        Remove document info metadata from the PDF
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_MetadataPersistor.class)
    String removeMetadata = "false";

    private static final class Remove_MetadataPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeMetadata";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Remove Links", description = """
        Remove links from the PDF
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_LinksPersistor.class)
    String removeLinks = "false";

    private static final class Remove_LinksPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeLinks";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Remove Fonts", description = """
        Remove fonts from the PDF
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Remove_FontsPersistor.class)
    String removeFonts = "false";

    private static final class Remove_FontsPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "removeFonts";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SanitizePDFNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the path and the result format are checked; the six options keep their string
        // defaults and are sent without checks.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/security/sanitize-pdf");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // Each option goes out as its own body part named like its field and carrying the stored
        // string. With default settings, for example, the request carries removeJavaScript=true,
        // removeEmbeddedFiles=true and removeFonts=false.
        builder.addParam(new Param(ParamType.BODY, "removeJavaScript", removeJavaScript));
        builder.addParam(new Param(ParamType.BODY, "removeEmbeddedFiles", removeEmbeddedFiles));
        builder.addParam(new Param(ParamType.BODY, "removeXMPMetadata", removeXMPMetadata));
        builder.addParam(new Param(ParamType.BODY, "removeMetadata", removeMetadata));
        builder.addParam(new Param(ParamType.BODY, "removeLinks", removeLinks));
        builder.addParam(new Param(ParamType.BODY, "removeFonts", removeFonts));
        // Declares a PDF response. The chosen mapper then turns it into the output table, which
        // per the Result Format description is one row with body and status.
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
