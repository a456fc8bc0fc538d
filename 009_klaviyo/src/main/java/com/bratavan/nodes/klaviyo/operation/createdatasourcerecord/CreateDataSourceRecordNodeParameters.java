/*
 * Holds the settings for the Create Data Source Record node and turns them into one request
 * description. getRequestParams produces a POST to /api/data-source-record-create-jobs with a
 * revision header, the JSON body text and the chosen response mapper. Unlike the data-source node,
 * this node has no query options and no structured-table mapper. Its static MAPPERS list starts
 * with one raw mapper and is shared by the choices provider, the default result format and the
 * request builder.
 */
package com.bratavan.nodes.klaviyo.operation.createdatasourcerecord;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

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

/**
 * Node parameters for the Create Data Source Record node.
 */
@SuppressWarnings("restriction")
final class CreateDataSourceRecordNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the revision header; validate rejects null or empty values.
     */
    @Widget( //
            title = "Revision", //
            description = """
                            API endpoint revision (format: YYYY-MM-DD[.suffix])
                            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null, so a fresh node sends no body until one is entered. The text is passed
     * directly to setJsonBody.
     */
    @Widget( //
            title = "Body", //
            description = """
                            Create a data source record job
                            """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Takes the identifier of the first mapper after sorting. This instance initializer runs only
     * after the static block has filled MAPPERS.
     */
    @Widget( //
            title = "Result Format", //
            description = """
                            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                            <ul>
                            	<li><b>status:</b> HTTP status code</li>
                            </ul>
                            """ //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateDataSourceRecordNodeParameters.CreateDataSourceRecordNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Declared after resultFormat but filled in time, because static initialization finishes
     * before any instance field initializer runs.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Raw mapper built without withBody(), matching the dialog text that lists only the status
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        // Adds any mappers registered for this operation id. With none registered, the raw mapper
        // is the only choice and therefore the default.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_data_source_record"));
        // Stable ascending sort by priority, which sets both the dropdown order and the default
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CreateDataSourceRecordNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog order matches the lookup order.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks only revision and result format; the body is not examined here.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    /**
     * Unlike the data-source node, this builder sets no response type and adds no query
     * parameters.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/data-source-record-create-jobs");
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
