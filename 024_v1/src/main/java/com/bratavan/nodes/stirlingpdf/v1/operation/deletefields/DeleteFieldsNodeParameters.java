/*
 * Holds the dialog settings for a node that sends a PDF and an optional list of field names to the
 * form field deletion endpoint as a multipart POST. The shared node model calls validate and
 * getRequestParams on these settings; validate requires a non-empty file path and result format.
 * One boolean toggle decides both whether the Names box is shown in the dialog and whether the
 * names part is sent. The single entry in MAPPERS feeds both the Result Format choice list and the
 * builder's response mapping.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.deletefields;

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

/**
 * Removes the specified fields from the PDF and returns the updated file
 */
@SuppressWarnings("restriction")
final class DeleteFieldsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Only one mapper, which keeps the response body. Its identifier is the default for
     * resultFormat and the only choice the dialog offers.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
            new SimpleResponseMapper.Builder()//
                    .withBody()//
                    .build()//
    };
    
    @Widget(title = "File", description = "The input PDF file\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String file = "";

    /**
     * Bound to NamesEnabledRef, so it drives the SHOW effect on names. getRequestParams reads it
     * again, so a value in the hidden box is not sent.
     */
    @Widget(title = "Set Names", description = "Enable to set the optional field <b>Names</b>")
    @ValueReference(NamesEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean namesEnabled = false;

    private static final class NamesEnabledRef implements BooleanReference {
    };
    
    /**
     * Starts as null and validate does not check it. When the toggle is on, the text is passed on
     * as typed, without any JSON parsing here.
     */
    @Widget(title = "Names", description = "JSON array of field names or objects with a name property, matching the /fields response format\n")    
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NamesEnabledRef.class, type = Effect.EffectType.SHOW)
    String names = null;

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteFieldsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class DeleteFieldsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    
    /**
     * Rejects a null or empty file or result format with an InvalidSettingsException. Names is
     * optional, so it is left unchecked.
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
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/form/delete-fields");
        builder.setBodyType(BodyType.MULTIPART);

        // The stored path string is wrapped in a File for the multipart part named "file";
        // validate has already ensured the path is non-empty.
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));
        
        if (namesEnabled) {
            builder.addParam(new Param(ParamType.BODY, "names", names));
        }
        
        builder.setResponseType("*/*");
        // Gives the builder the stored identifier and the same MAPPERS array the dialog choices
        // come from, so the chosen format and the mapper come from one list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
