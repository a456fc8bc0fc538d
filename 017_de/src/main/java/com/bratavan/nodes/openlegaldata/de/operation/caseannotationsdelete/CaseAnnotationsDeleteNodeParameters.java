/*
 * Holds the settings of the delete node and turns them into one HTTP request description. The id
 * fills the {id} placeholder of the path. resultFormat names one entry of the static MAPPERS list,
 * which holds the raw body mapper plus any extension mappers registered for this operation id,
 * sorted by priority. The dialog's choices come from that same list through the nested provider.
 * validate rejects a missing format; getRequestParams then assembles the method, path, path
 * parameter, body type, response type and chosen mapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsdelete;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Contains all parameters of the node.
 * 
 */
@SuppressWarnings("restriction")
final class CaseAnnotationsDeleteNodeParameters implements HttpRequestNodeParameters {

    /**
     * Loads as 0 when absent from saved settings. No range check is made here, so any integer,
     * including the default 0, becomes the path segment.
     */
    @Widget(title = "Id", description = """
        Ein eindeutiger Ganzzahl-Wert, der case annotation identifiziert.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * Stores a mapper identifier rather than a display label, and loading of saved values goes
     * through NodeParametersUtils.ResponseMapperMigration. The default is the identifier of
     * whichever mapper sorts first in MAPPERS.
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
    @ChoicesProvider(CaseAnnotationsDeleteNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Although declared after resultFormat, this static list is filled during class
     * initialization, before any instance exists, so the resultFormat default can read from it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Adding the built-in raw mapper unconditionally keeps the list non-empty, so
        // MAPPERS.get(0) cannot fail even when no extension matches.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Extensions are matched by the same operation id as the factory keyword; with no matches,
        // only the raw mapper remains.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_annotations_delete"));
        // Ascending priority decides both the dialog order and the default. For example, an
        // extension mapper with a lower priority value than the raw mapper moves ahead of it and
        // becomes the default. List.sort is stable, so mappers with equal priority keep insertion
        // order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the shared choices provider the very list that getRequestParams picks from, so each
     * offered choice can be resolved.
     */
    private static final class CaseAnnotationsDeleteNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the format is checked; the id is accepted as is.
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/case_annotations/{id}/");
        // The name "id" must match the {id} placeholder in the path string above for the value to
        // be substituted.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // No request body is sent; only the path carries input.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
