/*
 * Holds the dialog settings for the auto-split node and turns them into a multipart POST to
 * /api/v1/misc/auto-split-pdf. validate rejects a missing file or result format. getRequestParams
 * builds the request from the current field values: the chosen file always goes in, and duplexMode
 * goes in only when its toggle is on. The zip response is mapped to the table by the MAPPERS entry
 * that resultFormat names. The choices provider and the request builder share MAPPERS, so the
 * dialog offers the same mappers the request can resolve.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf;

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
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class AutoSplitPdfNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * This toggle shows the Duplex Mode field in the dialog through DuplexModeEnabledRef. It also
     * decides, in getRequestParams, whether duplexMode is sent at all.
     */
    @Widget(title = "Set Duplex Mode", description = "Enable to set the optional field <b>Duplex Mode</b>")
    @ValueReference(DuplexModeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean duplexModeEnabled = false;

    private static final class DuplexModeEnabledRef implements BooleanReference {}

    /**
     * Kept as a string picked from BooleanChoicesProvider rather than as a boolean, and saved
     * under the key "duplexMode" by Duplex_ModePersistor. That string is what goes into the
     * request body.
     */
    @Widget(title = "Duplex Mode", description = "Flag indicating if the duplex mode is active, where the page after the divider also gets removed.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DuplexModeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Duplex_ModePersistor.class)
    @SuppressWarnings({"unused"})
    String duplexMode = "false";

    private static final class Duplex_ModePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "duplexMode";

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
    @ChoicesProvider(AutoSplitPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Static, so it is filled when the class loads, before the resultFormat initializer reads
     * MAPPERS[0]. It holds a single mapper built with withBody().
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    private static final class AutoSplitPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks only that the two strings are non-null and non-empty, in this order. For example, a
     * blank path fails with the File Input message before Result Format is looked at.
     */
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
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/auto-split-pdf");

        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // With the toggle off, the multipart body holds only the fileInput part, whatever
        // duplexMode contains.
        if (duplexModeEnabled) {
            builder.addParam(new Param(ParamType.BODY, "duplexMode", duplexMode));
        }

        builder.setResponseType("application/zip");
        // The identifier stored in resultFormat selects the matching entry of MAPPERS.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
