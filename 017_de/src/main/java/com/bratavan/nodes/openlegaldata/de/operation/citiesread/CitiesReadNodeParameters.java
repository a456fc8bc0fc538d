/*
 * Holds the city read settings and turns them into a GET request. The single id setting fills the
 * {id} segment of the route. The Result Format setting picks one of the response mappers in a
 * static list, and the same list supplies the dropdown choices. Validation only requires a
 * non-empty format, so the id is sent as given, including its default of zero.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citiesread;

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

/**
 * Each node instance holds one id and one format identifier. Every mapper option comes from the
 * shared static list below.
 */
final class CitiesReadNodeParameters implements HttpRequestNodeParameters {

    // Parameters

    @Widget(title = "Id", description = "Ein eindeutiger Ganzzahl-Wert, der city identifiziert.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    // Response-Mapper

    @Widget(
        title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Name:</b> City name</li>
            	<li><b>State:</b> State of city</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CitiesReadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The static block below fills and sorts this list once. The resultFormat initializer reads
     * its first element, which works because static setup finishes before any constructor runs.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // This Jolt shift handles a single object: its top-level id, name and state go to cells 0,
        // 1 and 2 of row 0, matching the order in which the columns are added. For example,
        // {"id":7,"name":"Bonn","state":2} becomes one row: 7, Bonn, 2.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping( //
                """
                    [{"operation":"shift","spec":{"id":"rows[0][0]","name":"rows[0][1]","state":"rows[0][2]"}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec()) //
            .build());
        // The raw option keeps the response body instead of parsing it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds any extension mappers found for this operation id. If none match, only the two
        // built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cities_read"));
        // Sorts ascending by priority, so the mapper with the lowest value becomes the default
        // format. List.sort is stable, so equal priorities keep insertion order: table, raw, then
        // extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * The dropdown reads the same sorted list that getRequestParams resolves against, so a shown
     * choice always has a matching mapper.
     */
    private static final class CitiesReadNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects a blank format before any request is built. The id needs no check because every
        // int value is accepted.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // Operation
        builder.setMethod("GET");
        // The {id} placeholder matches, by name, the PATH parameter added next.
        builder.setPath("/api/cities/{id}/");

        // Parameters
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Request-Body
        builder.setBodyType(BodyType.NONE);

        // Response
        builder.setResponseType("application/json");
        // Passes the full mapper list together with the stored identifier, so the choice is
        // resolved against the list the dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // Every call builds a new request from the current field values, and nothing is cached
        // between executions.
        return builder.build();
    }

}
