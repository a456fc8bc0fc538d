/*
 * Defines the settings of a node that sends a DELETE request for one law book, identified by a
 * single integer path parameter. The dialog holds the id and the chosen result format.
 * getRequestParams turns them into a request description. Its response mapper comes from the
 * static MAPPERS list, the same list the result-format choices provider offers.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksdelete;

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
final class LawBooksDeleteNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the PATH parameter named "id", which matches the {id} placeholder in the path.
     * Settings saved without this field load the default 0.
     */
    @Widget(title="Id", description="Ein eindeutiger Ganzzahl-Wert, der law book identifiziert.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int id = 0;

    /**
     * Holds the identifier of one MAPPERS entry. The default is the first entry after sorting,
     * which is the mapper with the lowest priority value. The initializer reads MAPPERS when an
     * instance is created, after the static block has filled it.
     */
    @Widget(title="Result Format", description="<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n"
            + "	<li><b>body:</b> Response body</li>\n"
            + "	<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(LawBooksDeleteNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private final static class LawBooksDeleteNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block and then shared by the choices provider, the resultFormat
     * default and getRequestParams.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_law_books_delete"));
        // Sorts in ascending order of priority. List.sort is stable, so mappers with equal
        // priority keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is checked here, and the id is accepted as it is, including 0.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/law_books/{id}/");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the whole list with the stored identifier, so the mapper is chosen from the same
        // list the dialog offered.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

}
