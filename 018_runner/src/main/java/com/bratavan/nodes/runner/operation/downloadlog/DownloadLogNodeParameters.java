/*
 * Holds the settings of the Download Log node and turns them into a GET request for a run's log as
 * plain text. The dialog fills id and resultFormat, and validate rejects missing values.
 * getRequestParams puts the id into the path and picks the mapper whose identifier matches
 * resultFormat from the shared MAPPERS list. The dialog's format choices come from that same list,
 * so every format offered can also be picked when the request is built.
 */
package com.bratavan.nodes.runner.operation.downloadlog;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class DownloadLogNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "ID", description = """
            \tStringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DownloadLogNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the shared list itself, so the dialog lists the mappers in the same sorted order
     * that pickResponseMapper searches.
     */
    private final static class DownloadLogNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public java.util.List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Starts with the raw-body mapper and then adds any extension mappers registered for the
     * DownloadLog operation. If no extension matches, the raw-body mapper is the only choice and
     * also the default.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("DownloadLog"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder pairs with the PATH parameter named id that is added next.
        builder.setPath("/run/{id}/log/download");
        builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        builder.setResponseType("text/plain");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
