/*
 * Holds the dialog settings of the Laws Delete node and turns them into a DELETE request on
 * /api/laws/{id}/. The id setting fills the path placeholder. resultFormat selects one of the
 * response mappers in the static MAPPERS list, and the same list feeds the dialog's choices.
 * validate rejects a blank result format, and getRequestParams assembles the method, path,
 * parameter, body type and mapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsdelete;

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

@SuppressWarnings({"restriction", "unused"})
final class LawsDeleteNodeParameters
        implements HttpRequestNodeParameters {

    // Settings saved without this key load the default 0 instead of failing.
    @Widget(title = "Id",
            description = """
                    Ein eindeutiger Ganzzahl-Wert, der law identifiziert.
                    """)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int id = 0;

    // Defaults to the identifier of the first mapper in MAPPERS after sorting. The static block
    // has already run by the time any instance exists, so the list is filled when this initializer
    // reads it.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(LawsDeleteNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The built-in raw-response mapper. It is added first, so when priorities are equal it
        // stays ahead of extension mappers, because List.sort is stable.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId(
            "api_laws_delete"));
        // Ascending priority decides both the order of the dialog choices and which mapper
        // resultFormat defaults to.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class LawsDeleteNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // The PATH parameter is named id to match the {id} placeholder in the path template. The
    // request carries no body and asks for JSON. The mapper is chosen by passing MAPPERS and the
    // resultFormat identifier to the builder.
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder paramBuilder = new HttpRequestParams.Builder();
        paramBuilder.setMethod("DELETE");
        paramBuilder.setPath("/api/laws/{id}/");
        paramBuilder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
        paramBuilder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        paramBuilder.setResponseType("application/json");
        paramBuilder.pickResponseMapper(MAPPERS, resultFormat);
        return paramBuilder.build();
    }
}
