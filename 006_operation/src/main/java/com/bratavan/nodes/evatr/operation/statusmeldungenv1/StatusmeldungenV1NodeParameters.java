/*
 * Holds the result-format setting for the status message lookup and builds a bodiless GET request
 * that expects JSON from it. A static, priority-sorted mapper list is built once. It provides the
 * dropdown choices, the default format and the mapper chosen when the request is built. validate
 * only rejects a missing format.
 */
package com.bratavan.nodes.evatr.operation.statusmeldungenv1;

import com.bratavan.nodes.evatr.ExtensionResponseMapper;
import com.bratavan.nodes.evatr.HttpRequestNodeParameters;
import com.bratavan.nodes.evatr.NodeParametersUtils;
import com.bratavan.nodes.evatr.ResponseMapper;
import com.bratavan.nodes.evatr.SimpleResponseMapper;
import com.bratavan.nodes.evatr.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class StatusmeldungenV1NodeParameters implements HttpRequestNodeParameters {

    @SuppressWarnings("hiding")
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Status:</b> </li>
            \t<li><b>Kategorie:</b> </li>
            \t<li><b>Httpcode:</b> </li>
            \t<li><b>Feld:</b> </li>
            \t<li><b>Meldung:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(StatusmeldungenV1NodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class StatusmeldungenV1NodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same list used for the request, so every offered choice can also be
            // resolved in getRequestParams.
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // Each top-level element of the response becomes one row, and #2 numbers the rows by that
        // element's position. For example,
        // [{"status":"s","kategorie":"k","httpcode":200,"feld":"f","meldung":"m"}] gives rows[0] =
        // ["s","k",200,"f","m"]. Indices 0 to 4 match the order of the addBodyColumn calls, and
        // Httpcode is the only integer column.
        var transformMapper = new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"*\":{\"status\":\"rows[#2][0]\",\"kategorie\":\"rows[#2][1]\",\"httpcode\":\"rows[#2][2]\",\"feld\":\"rows[#2][3]\",\"meldung\":\"rows[#2][4]\"}}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Kategorie", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Httpcode", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Feld", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Meldung", StringCell.StringCellFactory.TYPE).createSpec())
            .build();

        MAPPERS.add(transformMapper);

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Extra mappers registered for statusmeldungenV1 are appended before sorting. Ascending
        // priority decides which mapper comes first and so becomes the default. The stable sort
        // keeps the insertion order among ties.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("statusmeldungenV1"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // Null and the empty string are both rejected. A non-empty value is not compared against
        // the mapper identifiers here.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v1/info/statusmeldungen");
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // The mapper whose identifier matches resultFormat turns the JSON response into the result
        // table.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
