/*
 * Holds the dialog settings for the bulk events node and converts them into a single request
 * description. The result format names an entry in a shared static mapper list: a plain status
 * mapper plus any extension mappers for this operation id, ordered by priority. validate requires
 * a revision and a result format. getRequestParams then produces a POST to the events job path
 * with the revision header, the body as raw JSON and the selected mapper.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreateevents;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for Bulk Create Events.
 */
final class BulkCreateEventsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the revision header on every call. loadDefaultIfAbsent supplies the fixed default
     * when older settings lack this key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Forwarded verbatim as the JSON body. It defaults to null, and validate leaves it unchecked,
     * so only the widget's non-empty rule guards it.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds an identifier, not a mapper. The default comes from whichever mapper sorts first,
     * which is the status mapper unless an extension mapper has a lower priority value. Reading
     * MAPPERS here works because the static initializer has already run.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkCreateEventsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dialog the same list that getRequestParams selects from.
     */
    private static final class BulkCreateEventsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Populated only in the static block below. It always contains the status mapper, so reading
     * element 0 for the default succeeds.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_create_events"));
        // Sorts ascending by priority. The stable sort keeps the status mapper ahead of extension
        // mappers with equal priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // A null or empty revision stops the node with a settings error naming the field.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Method and path first, then the revision header, then the body as JSON text, and last the
     * mapper chosen from MAPPERS by resultFormat.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/event-bulk-create-jobs");
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
