/*
 * Holds the dialog settings for the bookmark node and turns them into one HTTP request
 * description. validate rejects an empty file path or result format. getRequestParams then builds
 * a multipart POST that carries the file as the part "file" and picks a response mapper. The
 * dialog's format choices and the request-time mapper lookup both read the single MAPPERS array,
 * so they always offer and resolve the same list.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractbookmarks;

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

final class ExtractBookmarksNodeParameters implements HttpRequestNodeParameters {

    /**
     * An empty description string gives the widget no help text. The "" default is rejected by
     * validate, so a path must be chosen before the node runs.
     */
    @Widget(title = "File", description = "\n")
    @LocalFileReaderWidget
    @Migrate(loadDefaultIfAbsent = true)
    String file = "";

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @ChoicesProvider(ExtractBookmarksNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Returns the shared MAPPERS array itself, so any mapper added there shows up in the dialog
     * and can also be picked in getRequestParams.
     */
    private static final class ExtractBookmarksNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * There is exactly one entry, a SimpleResponseMapper built with withBody. Removing it would
     * break the resultFormat default, which reads index 0.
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
        // Only null and the empty string are rejected. Whether the path points to an existing file
        // is not checked here.
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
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
        builder.setPath("/api/v1/general/extract-bookmarks");
        builder.setBodyType(BodyType.MULTIPART);
        // The part name "file" is what goes out in the multipart body, so it has to match the name
        // the endpoint reads.
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));
        builder.setResponseType("*/*");
        // Looks up the mapper in the same array the dialog offered, using the stored identifier in
        // resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
