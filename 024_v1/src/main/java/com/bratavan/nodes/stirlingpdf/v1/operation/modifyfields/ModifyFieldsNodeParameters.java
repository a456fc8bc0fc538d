/*
 * Holds the dialog settings for the modify-fields request and turns them into an HTTP request
 * description. validate rejects an empty file path or result format. getRequestParams builds a
 * multipart POST that carries the file, and adds the updates text only while the Updates checkbox
 * is set. The result format string picks one entry of MAPPERS, the same array the dialog offers as
 * choices.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.modifyfields;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class ModifyFieldsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Empty by default, so validate fails until a file is chosen. Settings saved without this key
     * load the empty default instead of failing.
     */
    @Widget(
            title = "File",
            description = "The input PDF file\n"
    )
    @LocalFileReaderWidget
    @Migrate(loadDefaultIfAbsent = true)
    String file = "";

    /**
     * Exposed through UpdatesEnabledRef so the Effect on the Updates field can read whether the
     * box is checked.
     */
    @Widget(
            title = "Set Updates",
            description = "Enable to set the optional field <b>Updates</b>"
    )
    @ValueReference(UpdatesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean updatesEnabled = false;

    /**
     * Marker type that ties the checkbox value to the SHOW effect below.
     */
    private static final class UpdatesEnabledRef implements BooleanReference { }

    /**
     * Starts null. If the checkbox is set but nothing is typed, null is the value placed into the
     * updates param.
     */
    @Widget(title = "Updates", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = UpdatesEnabledRef.class, type = Effect.EffectType.SHOW)
    String updates = null;

    /**
     * Defaults to the identifier of the only mapper in MAPPERS.
     */
    @Widget(
            title = "Result Format",
            description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ModifyFieldsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A single mapper with body only. As a static field it is set up at class load, before any
     * instance, so the resultFormat initializer above can read MAPPERS[0].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Returns the same MAPPERS array that getRequestParams picks from, so the dialog lists exactly
     * the identifiers that can be chosen.
     */
    private static final class ModifyFieldsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks presence only: a non-empty path passes even if no file exists there, and updates is
     * not checked at all.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFile\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/form/modify-fields");

        builder.setBodyType(BodyType.MULTIPART);
        // Sent as the multipart part named file. The path string is wrapped in a File, so the
        // builder gets a file rather than the path text.
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));

        // When the box is unchecked the updates part is left out entirely, even if text remains in
        // the field.
        if (updatesEnabled) {
            builder.addParam(new Param(ParamType.BODY, "updates", updates));
        }

        // Accepts any response media type; the chosen mapper decides how the reply fills the
        // result table.
        builder.setResponseType("*/*");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
