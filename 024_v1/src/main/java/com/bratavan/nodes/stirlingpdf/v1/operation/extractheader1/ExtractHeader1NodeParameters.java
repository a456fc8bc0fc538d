/*
 * Holds the settings for the auto-rename request, including one optional flag that is sent only
 * when the user turns it on. A boolean toggle, through its value reference, controls whether the
 * flag's dropdown is shown. getRequestParams checks the same toggle to decide whether to add the
 * flag as a multipart part. validate checks only the file and the result format. The optional flag
 * is stored as a string chosen from boolean choices and saved under its own config key by a
 * dedicated persistor.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader1;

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

final class ExtractHeader1NodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "File Input", description = "\n")
    @LocalFileReaderWidget
    @Migrate(loadDefaultIfAbsent = true)
    String fileInput = "";

    /**
     * Acts as the on/off switch for the optional field. It is exposed through
     * UseFirstTextAsFallbackEnabledRef so other widgets can react to it, and it is read again in
     * getRequestParams.
     */
    @ValueReference(UseFirstTextAsFallbackEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Use First Text As Fallback", description = "Enable to set the optional field <b>Use First Text As Fallback</b>")
    boolean useFirstTextAsFallbackEnabled = false;

    /**
     * An empty marker type. It only links the toggle's value to the Effect on
     * useFirstTextAsFallback.
     */
    private static final class UseFirstTextAsFallbackEnabledRef implements BooleanReference {}

    /**
     * This field is visible only while the toggle is true. Hiding it does not clear it, so a
     * previously chosen value is kept but not sent.
     */
    @Widget(title = "Use First Text As Fallback", description = "Flag indicating whether to use the first text as a fallback if no suitable title is found. Defaults to false.\n")
    @Effect(predicate = UseFirstTextAsFallbackEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(Use_First_Text_As_FallbackPersistor.class)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    String useFirstTextAsFallback = "false";

    private static final class Use_First_Text_As_FallbackPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        /**
         * Settings are saved and loaded under this key. Renaming it would make older saved
         * settings miss the key, and loadDefaultIfAbsent would then silently load "false".
         */
        static final String CONFIG_KEY = "useFirstTextAsFallback";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @ChoicesProvider(ExtractHeader1NodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class ExtractHeader1NodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The one mapper is a body-only SimpleResponseMapper, shared by the dialog choices and the
     * request-time lookup.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Only the file and result format are required. The optional flag needs no check because
        // it is either omitted or sent as stored.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/auto-rename");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // When the toggle is off, no useFirstTextAsFallback part is added, so the request carries
        // only the file. For example, toggle false with value "true" still sends just fileInput.
        if (useFirstTextAsFallbackEnabled) {
            builder.addParam(new Param(ParamType.BODY, "useFirstTextAsFallback", useFirstTextAsFallback));
        }
        // This request declares application/pdf as its response type, while the chosen mapper
        // still turns the reply into the result table.
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
