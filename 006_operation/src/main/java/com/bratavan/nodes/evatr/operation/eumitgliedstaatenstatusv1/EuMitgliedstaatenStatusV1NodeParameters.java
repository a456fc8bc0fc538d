/*
 * Holds the single setting of the EU member-state status request, the result format, and turns it
 * into the parameters of a bodiless GET that expects JSON. One static mapper list is filled and
 * sorted at class load. It supplies the dropdown choices, the default value and the mapper that
 * getRequestParams picks, so all three always agree.
 */
package com.bratavan.nodes.evatr.operation.eumitgliedstaatenstatusv1;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class EuMitgliedstaatenStatusV1NodeParameters implements HttpRequestNodeParameters {

    @SuppressWarnings("hiding")
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Alpha2:</b> </li>
            \t<li><b>Name:</b> </li>
            \t<li><b>Verfuegbar:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(EuMitgliedstaatenStatusV1NodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class EuMitgliedstaatenStatusV1NodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same shared list, so the offered choices are exactly the mappers that
            // getRequestParams can select from.
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // In this Jolt shift, * matches each top-level element of the response and #2 numbers the
        // rows by that element's position. For example,
        // [{"alpha2":"AT","name":"Österreich","verfuegbar":true}] becomes rows[0] =
        // ["AT","Österreich",true]. Indices 0 to 2 follow the order of the addBodyColumn calls
        // below.
        var transformMapper = new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"*\":{\"alpha2\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"verfuegbar\":\"rows[#2][2]\"}}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Alpha2", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Verfuegbar", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build();

        MAPPERS.add(transformMapper);

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Mappers registered under this operation id are appended, then all mappers are ordered by
        // ascending priority. List.sort is stable, so mappers with equal priority keep the order
        // in which they were added.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("euMitgliedstaatenStatusV1"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // This checks only that a value is present. Whether it names an existing mapper is left to
        // pickResponseMapper.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v1/info/eu_mitgliedstaaten");
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // The chosen mapper decides how the JSON response becomes the output table.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
