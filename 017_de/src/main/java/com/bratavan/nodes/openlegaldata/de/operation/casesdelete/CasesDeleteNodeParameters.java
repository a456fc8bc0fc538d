/*
 * Holds the settings of the case deletion node and turns them into a DELETE request. The integer
 * id fills the path template, and resultFormat selects one response mapper by identifier from the
 * static MAPPERS list, which also supplies the dialog's choices. validate only rejects a missing
 * format, and getRequestParams then builds the request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesdelete;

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

final class CasesDeleteNodeParameters implements HttpRequestNodeParameters {

    /**
     * Node Parameters
     *
     */
    @Widget(title = "Id", description = """
        Ein eindeutiger Ganzzahl-Wert, der case identifiziert.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int id = 0;

    /**
     * Response Mapping
     *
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
    @ChoicesProvider(CasesDeleteNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers the same MAPPERS list as the choices of the Result Format widget, so the dialog and
     * getRequestParams work from the same identifiers.
     */
    private static final class CasesDeleteNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The static block below fills this list before any instance exists, so the resultFormat
     * initializer above can already read element 0 even though the list is declared later.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_delete"));
        // The sort is ascending and stable. If the built-in body mapper and an extension mapper
        // report equal priorities, the body mapper stays first and its identifier becomes the
        // default format. An extension mapper with a lower priority would take index 0 instead.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only presence is checked here. A non-empty identifier that no mapper carries passes this
        // check and is left to pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Request Building
     *
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder b = new HttpRequestParams.Builder();
        b.setMethod("DELETE");
        b.setPath("/api/cases/{id}/");
        // Registered as a PATH parameter under the same name as the {id} placeholder. id keeps its
        // default of 0 unless it is set in the dialog.
        b.addParam(new Param(ParamType.PATH, "id", id));
        b.setBodyType(BodyType.NONE);
        b.setResponseType("application/json");
        // Response Mapper
        b.pickResponseMapper(MAPPERS, resultFormat);
        // Construct parameters
        return b.build();
    }

}
