/*
 * Holds the user settings for the state read request and turns them into request parameters for
 * the shared HTTP request code. A static list of response mappers is built once and sorted by
 * priority. It supplies the choices for the Result Format field, its first entry gives that
 * field's default, and getRequestParams picks from it by the chosen identifier. The integer id is
 * sent as the {id} path parameter, and validate requires only that a result format is set.
 */
package com.bratavan.nodes.openlegaldata.de.operation.statesread;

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

@SuppressWarnings("restriction")
final class StatesReadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Falls back to the default of 0 when the setting is absent from loaded settings.
     */
    @Widget(title = "Id",
            description = "Ein eindeutiger Ganzzahl-Wert, der state identifiziert.\n")
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int id = 0;

    /**
     * Stores a mapper identifier rather than a label. The default is the identifier of whichever
     * mapper sorts first, read at instance creation, after the static block below has filled and
     * sorted the list.
     */
    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Id:</b> </li>
                	<li><b>Name:</b> </li>
                	<li><b>Country:</b> </li>
                	<li><b>Slug:</b> Name field as slug</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @ChoicesProvider(StatesReadNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift operation writes the body's id, name, country and slug fields into row 0,
        // columns 0 to 3. These positions must line up with the four body columns added below in
        // the same order. For example, a body {"id":5,"name":"X","country":1,"slug":"x"} becomes
        // one row 5, X, 1, x.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{
                  "operation": "shift",
                  "spec": {
                    "id":           "rows[0][0]",
                    "name":         "rows[0][1]",
                    "country":      "rows[0][2]",
                    "slug":         "rows[0][3]"
                  }
                }]""")
            .addBodyColumn(new DataColumnSpecCreator("Id",
                LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name",
                StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Country",
                LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug",
                StringCell.TYPE).createSpec())
            .build());
        // Raw mapper, built with the response body included.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Appends mappers registered elsewhere for this operation id, so the choice list can hold
        // more than the two built-in entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_states_read"));
        // Ascending priority fixes both the order of the choices and which mapper becomes the
        // default. List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the choices mechanism the same sorted list that getRequestParams searches, so the
     * dropdown and the request lookup agree.
     */
    private static final class StatesReadNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is checked, so any int id, including 0, passes validation.
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/states/{id}/");
        // The parameter name matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Looks up the mapper by the stored identifier in the same list that supplied the choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
