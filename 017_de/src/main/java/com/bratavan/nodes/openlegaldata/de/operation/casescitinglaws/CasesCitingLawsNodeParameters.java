/*
 * Holds the dialog settings for the citing-laws request and turns them into HTTP request
 * parameters. The case id fills the {id} placeholder of a GET path, and the chosen result format
 * picks one entry of a static mapper list. That list is filled once in a static block with a table
 * mapper, a raw-body mapper and any extension mappers registered for the operation id, then sorted
 * by priority. validate guards the settings before getRequestParams builds the request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescitinglaws;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class CasesCitingLawsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Falls back to 0 when absent from saved settings. validate does not check it, so 0 is sent as
     * the path value unless the user changes it.
     */
    @Widget(title = "Id", description = "Ein eindeutiger Ganzzahl-Wert, der case identifiziert.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int id = 0;

    /**
     * Stores a mapper identifier. Its default is the first entry of MAPPERS after sorting, which
     * is the table mapper only if no mapper has a lower priority value. Instance initializers run
     * after the static block, so MAPPERS is already filled when this default is read.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Book:</b> The book this law belongs to</li>
            	<li><b>Book Code:</b> </li>
            	<li><b>Book Slug:</b> </li>
            	<li><b>Title:</b> Verbose title of law</li>
            	<li><b>Slug:</b> Slug based on section</li>
            	<li><b>Created Date:</b> Date of creation of this database entry</li>
            	<li><b>Updated Date:</b> Last change of database entry</li>
            	<li><b>Section:</b> Section identifier (with § or Art., formerly &quot;enbez&quot;)</li>
            	<li><b>Amtabk:</b> </li>
            	<li><b>Kurzue:</b> </li>
            	<li><b>Doknr:</b> Document number as in XML source</li>
            	<li><b>Order:</b> Order within law book</li>
            	<li><b>Review Status:</b> Review status for API-submitted laws</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesCitingLawsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers the dialog the same list that getRequestParams later searches, so each choice shown
     * can be resolved by its identifier.
     */
    private static final class CasesCitingLawsNodeParametersResponseMapperChoicesProvider
                                                                                         extends
                                                                                         NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Order matters twice here. The sort decides the default format, and since List.sort is
     * stable, mappers of equal priority keep their insertion order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Jolt shift: "*" visits each element of the "results" list and #2 is that element's index,
        // so "title" of the third element lands in rows[2][4]. The second index is the column
        // position and must stay in step with the order of the addBodyColumn calls below.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"book\":\"rows[#2][1]\",\"book_code\":\"rows[#2][2]\",\"book_slug\":\"rows[#2][3]\",\"title\":\"rows[#2][4]\",\"slug\":\"rows[#2][5]\",\"created_date\":\"rows[#2][6]\",\"updated_date\":\"rows[#2][7]\",\"section\":\"rows[#2][8]\",\"amtabk\":\"rows[#2][9]\",\"kurzue\":\"rows[#2][10]\",\"doknr\":\"rows[#2][11]\",\"order\":\"rows[#2][12]\",\"review_status\":\"rows[#2][13]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper: withBody makes it keep the response body, giving the body and status columns
        // listed in the format description.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Adds whatever extension mappers are registered under this operation id; if none match,
        // the list keeps its two entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_citing_laws"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only the result format is required, and an empty string fails just as null does.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh request on each call from the current field values. With id 42, the PATH
     * param named id pairs with {id} to give /api/cases/42/citing_laws/.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/cases/{id}/citing_laws/");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Resolves resultFormat against MAPPERS; the mapper chosen decides the columns of the
        // output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
