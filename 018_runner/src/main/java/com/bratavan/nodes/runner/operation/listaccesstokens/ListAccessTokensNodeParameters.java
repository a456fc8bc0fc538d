/*
 * Holds the dialog settings for the List Access Tokens node and builds a GET request with no body
 * that expects JSON back. The only setting is the result format, picked from a static list of
 * response mappers. That list holds a structured-table mapper, a raw mapper that keeps the body,
 * and any extension mappers for this operation. Both the dropdown and getRequestParams read the
 * same list, so a stored format identifier is resolved against exactly the choices the user saw.
 */
package com.bratavan.nodes.runner.operation.listaccesstokens;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class ListAccessTokensNodeParameters implements HttpRequestNodeParameters {

    /**
     * No fields need setting beyond resultFormat, whose initializer picks the first mapper.
     */
    ListAccessTokensNodeParameters() {
    }

        
    /**
     * <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows and columns.</p>
<ul>
	<li><b>Tokens:</b> </li>
	<li><b>Count:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the response body and the HTTP status code.</p>
     */
    @Widget( //
            title = "Result Format", //
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Tokens:</b> </li>\n\t<li><b>Count:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n" //
    )    
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListAccessTokensNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Static, so it is filled before any instance evaluates the resultFormat default that reads
     * index 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves the response's tokens field to row 0, column 0 and count to row 0,
        // column 1, matching the order of the two body columns below. For example,
        // {"tokens":[...],"count":3} maps to a single row with Tokens holding the JSON array and
        // Count the double 3.0.
        MAPPERS.add(new TransformToTableMapper.Builder()
                        .useJoltMapping(
                                "[{\"operation\":\"shift\",\"spec\":{\"tokens\":\"rows[0][0]\",\"count\":\"rows[0][1]\"}}]") //
                        .addBodyColumn(
                                new DataColumnSpecCreator("Tokens", JSONCellFactory.TYPE).createSpec()) //
                        .addBodyColumn(
                                new DataColumnSpecCreator("Count", DoubleCell.DoubleCellFactory.TYPE).createSpec()) //
                        .build());
        
        // withBody keeps the response body in the raw output alongside the status.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                        .withBody() //
                        .build());
        
        // Extension mappers registered for the ListAccessTokens operation id join the two built-in
        // mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListAccessTokens"));
        // Sorting ascending by priority chooses the default: the lowest-priority mapper lands at
        // index 0 and becomes resultFormat's initial value, regardless of the order in which the
        // mappers were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the Result Format dropdown from MAPPERS.
     */
    private static final class ListAccessTokensNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return ListAccessTokensNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty identifiers are both rejected before a request is built.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/access-token");
        builder.setBodyType(BodyType.NONE);
        // Declares a JSON response, the form the structured-table mapper's Jolt spec reads.
        builder.setResponseType("application/json");

        // Looks up the mapper whose identifier equals the stored resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
