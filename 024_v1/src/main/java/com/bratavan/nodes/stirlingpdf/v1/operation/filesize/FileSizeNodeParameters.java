/*
 * Holds the dialog settings for the file-size check and turns them into one multipart POST. Field
 * annotations drive the dialog: choice providers fill the comparator and result-format dropdowns.
 * loadDefaultIfAbsent lets saved settings that lack a field fall back to that field's initializer.
 * validate rejects empty required strings. getRequestParams packs the file, comparator and size
 * into the request body and picks the response mapper named by resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.filesize;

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

final class FileSizeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the comparator dropdown straight from COMPARATOR_VALUES and ignores the context, so
     * the options are the same three fixed strings in every dialog.
     */
    private static final class ComparatorChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(COMPARATOR_VALUES);
        }
    }

    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    @Widget(title = "Comparator", description = "The comparison type, accepts Greater, Equal, Less than\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ComparatorChoicesProvider.class)
    String comparator = COMPARATOR_VALUES[0];
    /**
     * Holds three entries; the trailing comma is legal Java and adds no fourth element.
     */
    private static final String[] COMPARATOR_VALUES = {"Greater", "Equal", "Less",};

    @Widget(title = "File Size", description = "Size of the file in bytes\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int fileSize = 0;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(FileSizeNodeParameters.FileSizeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    private static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Feeds the Result Format dropdown from MAPPERS, so the offered choices and pickResponseMapper
     * in getRequestParams read the same array.
     */
    private static final class FileSizeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks the three string settings in declaration order and throws on the first one that is
     * null or empty; fileSize is not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (comparator == null || comparator.isEmpty()) {
            throw new InvalidSettingsException("Value for “Comparator” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/filter/filter-file-size");
        builder.setBodyType(BodyType.MULTIPART);
        // The path is wrapped as a File as it stands; an empty path is rejected by validate, not
        // here.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "comparator", comparator));
        builder.addParam(new Param(ParamType.BODY, "fileSize", fileSize));
        builder.setResponseType("application/pdf");
        // Chooses from MAPPERS by the stored identifier; with a single mapper, the default value
        // is the only choice the dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
