/*
 * Holds the user settings for the bulk delete object records request and turns them into request
 * parameters. The revision is sent as a header and the body text as the JSON payload of a POST to
 * the bulk delete jobs path. The result format selects one of the mappers in the static MAPPERS
 * list. validate rejects a missing revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.bulkdeleteobjectrecords;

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

final class BulkDeleteObjectRecordsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the revision header. The widget only rejects an empty value; the format shown in the
     * description is not checked anywhere in this class.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null, so a new node carries no payload until the user enters one. The text is
     * handed to the request builder without being parsed here.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier. The default calls MAPPERS.get(0) when an instance is
     * constructed, which happens after the static block has sorted the list, so it is the mapper
     * with the smallest priority value.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. \
            The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkDeleteObjectRecordsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The built-in status-only mapper goes in first, followed by any mappers registered for
        // this operation id. The sort that follows sets the final order, and because List.sort is
        // stable, insertion order only matters between mappers of equal priority.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_delete_object_records"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the same static list to the Result Format dropdown, so the offered choices and the
     * lookup in getRequestParams see identical entries.
     */
    private static final class BulkDeleteObjectRecordsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/object-record-bulk-delete-jobs");
        builder.addParam(new Param(ParamType.HEADER,
                "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Resolves the stored identifier against the same MAPPERS list that the dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
