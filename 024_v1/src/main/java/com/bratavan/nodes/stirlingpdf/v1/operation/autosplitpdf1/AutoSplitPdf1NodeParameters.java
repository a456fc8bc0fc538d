/*
 * Holds the settings for the size-or-count split node and turns them into a multipart POST to
 * /api/v1/general/split-by-size-or-count. The file is always sent. splitType and splitValue each
 * have their own toggle, which both shows the field in the dialog and decides whether
 * getRequestParams sends it. validate requires a file and a result format. The response, expected
 * as a zip, is mapped by the MAPPERS entry that resultFormat names.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf1;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class AutoSplitPdf1NodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    @Widget(title = "Set Split Type", description = "Enable to set the optional field <b>Split Type</b>")
    @ValueReference(SplitTypeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean splitTypeEnabled = false;

    private static final class SplitTypeEnabledRef implements BooleanReference {}

    /**
     * A plain int from a number widget. The description lists 0, 1 and 2, but no range is enforced
     * here, so any int the widget accepts is sent unchanged.
     */
    @Widget(title = "Split Type", description = "Determines the type of split: 0 for size, 1 for page count, 2 for document count\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SplitTypeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int splitType = 0;

    @Widget(title = "Set Split Value", description = "Enable to set the optional field <b>Split Value</b>")
    @ValueReference(SplitValueEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean splitValueEnabled = false;

    private static final class SplitValueEnabledRef implements BooleanReference {}

    /**
     * Free text that is neither parsed nor checked locally. The default "10MB" reaches the request
     * only when Set Split Value is on.
     */
    @Widget(title = "Split Value", description = "Value for split: size in MB (e.g., '10MB') or number of pages (e.g., '5')\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SplitValueEnabledRef.class, type = Effect.EffectType.SHOW)
    String splitValue = "10MB";

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AutoSplitPdf1NodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Static, so it is filled at class load, ahead of the resultFormat initializer that reads
     * MAPPERS[0].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    private static final class AutoSplitPdf1NodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Only the file path and result format must be non-null and non-empty. splitType and
     * splitValue pass through without checks, whether or not they are enabled.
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
        builder.setPath("/api/v1/general/split-by-size-or-count");

        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // Example: with both toggles on, splitType 1 and splitValue "5", the body carries
        // fileInput, splitType=1 and splitValue="5". With both toggles off, it carries only
        // fileInput.
        if (splitTypeEnabled) {
            builder.addParam(new Param(ParamType.BODY, "splitType", splitType));
        }
        if (splitValueEnabled) {
            builder.addParam(new Param(ParamType.BODY, "splitValue", splitValue));
        }

        builder.setResponseType("application/zip");
        // The identifier in resultFormat selects the matching mapper from MAPPERS.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
