/*
 * Holds the Scale Pages settings and turns them into one multipart POST request. The KNIME dialog
 * builds its widgets from the annotated fields. Nested classes supply the choice lists and the
 * scale factor's lower bound. validate checks that the three string settings are present.
 * getRequestParams copies the file path, page size and scale factor into body params, expects a
 * PDF reply and picks the response mapper named by resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scalepages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

final class ScalePagesNodeParameters implements HttpRequestNodeParameters {

    @Override
    public void validate() throws InvalidSettingsException {
        // Each string setting is rejected when null or empty. scaleFactor is a primitive double,
        // so it can't be null, and validate does not check it.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (pageSize == null || pageSize.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Size” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/general/scale-pages");
        // MULTIPART lets the file go as its own part beside the two plain values.
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        // The path is wrapped in a File as it stands. This method does not repeat the checks in
        // validate.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pageSize", pageSize));
        // scaleFactor goes in as a double, so the default sends 1.0.
        builder.addParam(new Param(ParamType.BODY, "scaleFactor", scaleFactor));
        builder.setResponseType("application/pdf");

        // The mapper is chosen from MAPPERS by the stored identifier. With a single mapper, the
        // only match is MAPPERS[0], which is also the field default.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

    /**
     * With loadDefaultIfAbsent, a missing key loads the field's initial value, here the empty
     * path.
     */
    @Widget(
            title = "File Input",
            description = "\n"

    )
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * The default is PAGE_SIZE_VALUES[0], "A0". The instance initializer can read a static array
     * declared later because static fields are set when the class initializes, before any instance
     * exists.
     */
    @Widget(
            title = "Page Size",
            description = """
                    The scale of pages in the output PDF. Acceptable values are A0-A6, LETTER, LEGAL, KEEP.
                    """

    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Page_SizeChoicesProvider.class)
    String pageSize = PAGE_SIZE_VALUES[0];
    /**
     * This array feeds both the dropdown choices and the pageSize default, so reordering it
     * changes the default.
     */
    private static final String[] PAGE_SIZE_VALUES = new String[] {
            "A0", "A1", "A2", "A3", "A4", "A5", "A6", "LETTER", "LEGAL", "KEEP"
    };
    private static final class Page_SizeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // Arrays.asList returns a fixed-size list backed by the static array, so no copy is
            // made per call.
            return Arrays.asList(PAGE_SIZE_VALUES);
        }
    }

    @Widget(
            title = "Scale Factor",
            description = """
                    The scale of the content on the pages of the output PDF. Acceptable values are floats.
                    """

    )
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget(minValidation = Scale_FactorMinValidation.class)
    double scaleFactor = 1.0;
    /**
     * Sets the Scale Factor widget's minimum to 0.0. validate does not repeat this bound.
     */
    private static final class Scale_FactorMinValidation extends NumberInputWidgetValidation.MinValidation {


        @Override
        public double getMin() {
            return 0.0;
        }
    }

    /**
     * This setting loads through NodeParametersUtils.ResponseMapperMigration rather than the
     * default-if-absent rule used on the other fields.
     */
    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ScalePagesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * One mapper, built with the body only. Its identifier is the resultFormat default, and it is
     * the only dropdown entry because the choices provider returns this array.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final class ScalePagesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }
}
