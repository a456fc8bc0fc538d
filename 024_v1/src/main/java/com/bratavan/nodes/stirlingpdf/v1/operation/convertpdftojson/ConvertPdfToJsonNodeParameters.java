/*
 * Holds the dialog settings of the Convert PDF to JSON node and turns them into a multipart POST
 * to /api/v1/convert/pdf/text-editor that expects a JSON response. A checkbox controls the
 * optional lightweight flag: the flag is shown in the dialog, and added as a query parameter, only
 * while the checkbox is set. validate requires a file path and a result format. getRequestParams
 * adds the file as the only body part and selects from MAPPERS the response mapper named by
 * resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertpdftojson;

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

final class ConvertPdfToJsonNodeParameters implements HttpRequestNodeParameters {

    /**
     * Gates the Lightweight field. The ValueReference publishes this value through
     * LightweightEnabledRef, and the Effect on lightweight reads it to show or hide that field.
     */
    @Widget(title = "Set Lightweight", description = "Enable to set the optional field <b>Lightweight</b>")
    @ValueReference(LightweightEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean lightweightEnabled = false;

    private static final class LightweightEnabledRef implements BooleanReference {
    }

    /**
     * Kept as a string chosen from the shared boolean choices and saved under the key lightweight
     * by its persistor. While lightweightEnabled is false, the value stays stored but is not sent.
     */
    @Widget(title = "Lightweight", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LightweightEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(LightweightPersistor.class)
    String lightweight = "false";

    /**
     * Supplies only the config key; the save and load logic comes from the BooleanChoicesPersistor
     * base.
     */
    private static final class LightweightPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "lightweight";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * The default comes from the static MAPPERS array, which is initialized when the class loads,
     * before any instance field, so the forward reference is valid.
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
    @ChoicesProvider(ConvertPdfToJsonNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The single entry is both the only dialog choice, through the provider below, and the list
     * that pickResponseMapper searches.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new SimpleResponseMapper.Builder().withBody().build(), //
    };

    private static final class ConvertPdfToJsonNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty paths are both rejected here. getRequestParams passes the string straight
        // to new File, which throws on null.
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
        builder.setPath("/api/v1/convert/pdf/text-editor");
        // With the checkbox off, the query string has no lightweight entry whatever the stored
        // value, so a saved "true" is ignored.
        if (this.lightweightEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "lightweight", lightweight));
        }
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
