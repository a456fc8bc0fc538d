/*
 * Holds the dialog settings for filling a PDF form and turns them into a multipart POST to the
 * form-fill endpoint. Each optional value, flatten and data, is paired with a boolean toggle. The
 * toggle's BooleanReference drives a SHOW effect, so the value's widget appears only when the
 * toggle is on. getRequestParams adds that value to the request only under the same toggle.
 * validate requires the file path and result format; the request sends the file and data in the
 * body and flatten in the query string.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.fillform;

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

final class FillFormNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type with no members that links flattenEnabled to the SHOW effect on the flatten
     * widget.
     */
    private static final class FlattenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Flatten", description = "Enable to set the optional field <b>Flatten</b>")
    @ValueReference(FlattenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean flattenEnabled = false;

    @Widget(title = "Flatten", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FlattenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(value = FlattenPersistor.class)
    String flatten = "false";

    /**
     * Supplies the config key "flatten" to the inherited BooleanChoicesPersistor logic; it is the
     * same name the query parameter uses.
     */
    private static final class FlattenPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "flatten";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "File", description = "The input PDF file\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String file = "";

    private static final class DataEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Data", description = "Enable to set the optional field <b>Data</b>")
    @ValueReference(DataEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean dataEnabled = false;

    @Widget(title = "Data", description = "JSON object of field-value pairs to apply\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DataEnabledRef.class, type = Effect.EffectType.SHOW)
    String data = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(FillFormNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    private static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Supplies the Result Format choices from MAPPERS, the same array that pickResponseMapper
     * searches.
     */
    private static final class FillFormNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only file and resultFormat are required, and file is checked first. flatten and data are not
     * checked, even when their toggles are on.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/form/fill");
        // flatten goes into the query string, not the multipart body, and only when its toggle is
        // set.
        if (flattenEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "flatten", flatten));
        }
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));
        // With dataEnabled true and data set to {"name":"x"}, a body part named data carrying that
        // text is added. With the toggle off, data is left out even if it is filled in.
        if (dataEnabled) {
            builder.addParam(new Param(ParamType.BODY, "data", data));
        }
        // Accepts any response content type.
        builder.setResponseType("*/*");
        // Selects the mapper whose identifier matches resultFormat; with one entry, the default is
        // the only choice.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
