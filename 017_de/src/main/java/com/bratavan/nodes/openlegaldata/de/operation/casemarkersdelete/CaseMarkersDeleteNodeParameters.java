/*
 * Holds the dialog settings of the case marker delete node and turns them into a request
 * description. The user enters a numeric id and picks a result format. getRequestParams places the
 * id into the path and passes the chosen format with MAPPERS to pickResponseMapper. The choices
 * provider offers that same list in the dialog, so the dialog and the request work from one set of
 * mappers.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersdelete;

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

@SuppressWarnings("restriction")
final class CaseMarkersDeleteNodeParameters implements HttpRequestNodeParameters { //NOSONAR

    // 0
    @Widget(
        title = "Id",
        description = """
                Ein eindeutiger Ganzzahl-Wert, der case marker identifiziert.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * Defaults to the identifier of whichever mapper sorts first in MAPPERS. The static block runs
     * during class initialization, before any instance sets this field, so the list already holds
     * at least the built-in mapper here.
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
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseMarkersDeleteNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    private static final class CaseMarkersDeleteNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Holds the built-in raw-body mapper plus any extension mappers returned for this operation
     * id. They are sorted by ascending priority, so the lowest value comes first and becomes the
     * default.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_markers_delete"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is checked: a null or empty choice stops the node before a
        // request is built, while id passes unchecked.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/case_markers/{id}/");
        // The parameter name id matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
