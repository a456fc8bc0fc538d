/*
 * Holds the dialog settings for the GET request that reads one country and turns them into
 * HttpRequestParams. The integer id fills the {id} segment of the path. resultFormat names one
 * entry from the static MAPPERS list, which the nested choices provider also offers in the dialog.
 * validate rejects a missing result format, and getRequestParams hands the builder the whole
 * mapper list plus the chosen identifier.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countriesread;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class CountriesReadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to 0; with loadDefaultIfAbsent, settings that lack this key load that default.
     * validate applies no range check to it.
     */
    @Widget(title = "Id", description = """
            Ein eindeutiger Ganzzahl-Wert, der country identifiziert.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * Stores a mapper identifier, not an index. The default is the identifier of whichever mapper
     * sorts first in MAPPERS. That list is already filled and sorted because static initialization
     * finishes before any instance field is set.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Name:</b> </li>
            	<li><b>Code:</b> ISO country code (en, de, fr, ...)</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CountriesReadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec moves the JSON keys id, name and code into row 0, columns 0, 1 and
        // 2. This matches the Id (long), Name and Code columns, which are added in that same
        // order.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"code\":\"rows[0][2]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any further mappers returned for the operation id api_countries_read, so the
        // choice list can grow beyond the two built-in formats.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_countries_read"));
        // Sorting by priority sets both the order of the choices and which mapper becomes the
        // default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes this class's MAPPERS list to the shared choices provider, so the dialog offers
     * exactly the mappers that getRequestParams selects from.
     */
    private static final class CountriesReadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are both treated as unset. The id needs no check here because an int
        // always holds a value.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/countries/{id}/");
        // The PATH parameter named id pairs with the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
