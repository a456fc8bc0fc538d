/*
 * Holds the dialog settings of the Convert PDF to CBZ node and turns them into a multipart POST to
 * /api/v1/convert/pdf/cbz. validate rejects a missing file path or result format. getRequestParams
 * then sends the file and the DPI as body parts, expects an octet-stream response, and selects
 * from MAPPERS the response mapper named by resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertpdftocbz;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class ConvertPdfToCbzNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * validate does not check this value, so the default 0 is sent unchanged unless the user sets
     * another number.
     */
    @Widget(title = "DPI", description = "The DPI (Dots Per Inch) for rendering PDF pages as images\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int dpi = 0;

    /**
     * Defaults to the identifier of the only mapper in MAPPERS. The static array is initialized
     * when the class loads, before any instance field, so referring to it above its declaration is
     * valid.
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
    @ChoicesProvider(ConvertPdfToCbzNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The single entry is both the only dialog choice, through the choices provider below, and the
     * list that pickResponseMapper searches, so a choice made in the dialog names an entry of this
     * same array.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new SimpleResponseMapper.Builder().withBody().build(), //
    };

    private static final class ConvertPdfToCbzNodeParametersResponseMapperChoicesProvider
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
        builder.setPath("/api/v1/convert/pdf/cbz");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        builder.addParam(new Param(ParamType.BODY, "dpi", this.dpi));
        builder.setResponseType("application/octet-stream");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
