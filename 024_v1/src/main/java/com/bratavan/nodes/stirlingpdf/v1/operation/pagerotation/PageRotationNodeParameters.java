/*
 * Holds the dialog settings of the page rotation node and turns them into one multipart POST
 * request. Each annotated field is a dialog widget. Two static arrays supply both the field
 * defaults and the choice lists, so the dialog offers exactly the values the fields start with.
 * validate rejects empty text settings, and getRequestParams copies the file, comparator and
 * rotation into body params and hands the mapper list with resultFormat to the request builder.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagerotation;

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

@SuppressWarnings("restriction")
final class PageRotationNodeParameters
    implements HttpRequestNodeParameters {

    /**
     * Offers the Comparator dialog the three strings in COMPARATOR_VALUES; the context argument is
     * not read, so the list never depends on the node's input.
     */
    private static final class ComparatorChoicesProvider
        implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(COMPARATOR_VALUES);
        }
    }

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String fileInput = "";

    @Widget(title = "Comparator", description = "The comparison type, accepts Greater, Equal, Less than\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(value = ComparatorChoicesProvider.class)
    String comparator = COMPARATOR_VALUES[0];

    private static final String[] COMPARATOR_VALUES = new String[] {"Greater", "Equal", "Less"};

    @Widget(title = "Rotation", description = "Rotation in degrees\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int rotation = 0;

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = PageRotationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * One mapper built with the body only, so the Result Format list has one entry and the default
     * above is that entry.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    /**
     * Supplies the shared MAPPERS array to the base choices provider, so the dialog choices and
     * the field default come from the same array.
     */
    private static final class PageRotationNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
    	if (fileInput == null || fileInput.isEmpty()) throw new InvalidSettingsException("Value for “File Input” is required.");
    	if (comparator == null || comparator.isEmpty()) throw new InvalidSettingsException("Value for “Comparator” is required.");
    	if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/filter/filter-page-rotation");
        builder.setBodyType(BodyType.MULTIPART);
        // Each value goes into the MULTIPART body as a BODY param under the same name as its
        // field, which is the name the endpoint receives.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "comparator", comparator));
        builder.addParam(new Param(ParamType.BODY, "rotation", rotation));
        builder.setResponseType("application/pdf");
        // Hands the builder the whole mapper list with the stored identifier, the same pair the
        // dialog choices and default are drawn from.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
