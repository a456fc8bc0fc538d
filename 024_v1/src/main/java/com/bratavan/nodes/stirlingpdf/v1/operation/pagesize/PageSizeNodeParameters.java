/*
 * Holds the dialog settings of the Page Size node and turns them into one multipart POST request.
 * The framework fills the annotated fields, and the choice providers supply the allowed strings
 * from the static arrays. validate rejects blank required fields, and getRequestParams copies the
 * fields into form parts and picks the response mapper named by resultFormat. Two field defaults
 * are read from those arrays, so reordering an array can change a default.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagesize;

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

/**
 * Node parameters for Page Size (PageSize).
 *
 */
final class PageSizeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Feeds the Standard Page Size dropdown from STANDARD_PAGE_SIZE_VALUES. Arrays.asList gives a
     * fixed-size view over that array.
     */
    private static final class Standard_Page_SizeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(STANDARD_PAGE_SIZE_VALUES);
        }
    }

    
    private static final class ComparatorChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(COMPARATOR_VALUES);
        }
    }

    
    /**
     * Path of the local PDF to upload. The empty default is what validate rejects, so a new node
     * fails its settings check until a file is picked. loadDefaultIfAbsent lets saved settings
     * that lack this key load as empty.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget  String fileInput="";
    
    /**
     * The comparison type, accepts Greater, Equal, Less
     */
    @Widget(title = "Comparator", description = """
            The comparison type, accepts Greater, Equal, Less than
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ComparatorChoicesProvider.class)
    String comparator = COMPARATOR_VALUES[0];
    
    /**
     * Sets the order of the Comparator dropdown. Index 0 is the field default, so comparator
     * starts as Greater.
     */
    private static final String[] COMPARATOR_VALUES =
        new String[] { "Greater", "Equal", "Less" };

    
    /**
     * Standard Page Size
     */
    @Widget(title = "Standard Page Size", description = """
            Standard Page Size
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Standard_Page_SizeChoicesProvider.class)
    String standardPageSize = "A4";
    
    /**
     * The A4 default of standardPageSize is in this list, so the default is one of the offered
     * choices.
     */
    private static final String[] STANDARD_PAGE_SIZE_VALUES =
        new String[] { "A0", "A1", "A2", "A3", "A4", "A5", "A6", "LETTER", "LEGAL" };

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(PageSizeNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A single mapper that keeps the response body, so resultFormat defaults to its identifier and
     * the dropdown offers one entry. It is static because both the resultFormat initializer and
     * the choices provider read it.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    private static final class PageSizeNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks each required string for null or empty in dialog order and throws on the first one
     * found. It does not check whether a value is in the dropdown lists.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CFile Input\u201D is required.");
        }
        if (this.comparator == null || this.comparator.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CComparator\u201D is required.");
        }
        if (this.standardPageSize == null || this.standardPageSize.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for \u201CStandard Page Size\u201D is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Sets the method, path and multipart body type before adding parts. It then sends fileInput
     * as a file part, and comparator and standardPageSize as plain values under the same names as
     * the fields. The accepted response type is fixed here rather than taken from a setting, and
     * pickResponseMapper resolves resultFormat against MAPPERS.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/filter/filter-page-size");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "comparator", comparator));
        builder.addParam(new Param(ParamType.BODY, "standardPageSize", standardPageSize));
        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
