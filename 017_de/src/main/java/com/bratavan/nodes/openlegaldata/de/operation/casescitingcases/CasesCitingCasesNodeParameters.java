/*
 * Holds the dialog settings for listing the cases that cite a given case and converts them into a
 * GET request description. Only a case id and a result format are configured. The format choices
 * and the mapper used at request time come from one static list built once and sorted by priority.
 * validate only requires a format, and getRequestParams builds a GET with no body to the
 * citing-cases path.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescitingcases;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
final class CasesCitingCasesNodeParameters implements HttpRequestNodeParameters {
    
    // @formatter:off
    
    @Widget(
            title = "Id",
            description = """
                    Ein eindeutiger Ganzzahl-Wert, der case identifiziert.
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;
    
    /**
     * Stores the chosen mapper identifier. MAPPERS is filled by the static block before any
     * instance exists, so the default is the mapper that sorts first by priority.
     */
    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Id:</b> </li>
                    	<li><b>Slug:</b> </li>
                    	<li><b>Court:</b> </li>
                    	<li><b>File Number:</b> File number as defined by court</li>
                    	<li><b>Date:</b> Publication date as in source</li>
                    	<li><b>Created Date:</b> Entry is created at this date time</li>
                    	<li><b>Updated Date:</b> Date time of last change</li>
                    	<li><b>Type:</b> Type of decision (Urteil, Beschluss, ...)</li>
                    	<li><b>Ecli:</b> European Case Law Identifier</li>
                    	<li><b>Source Url:</b> Identifier of source object (URL for web pages, file names or IDs for corpora)</li>
                    	<li><b>Review Status:</b> Review status for case visibility</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)    
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesCitingCasesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Shared by the choices provider and getRequestParams, so the dialog offers the same list the
     * request picks from.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    
    static {
        // The "*" level matches each element of the response array, and rows[#2] uses that
        // element's position as the row index. For example, the third citing case becomes rows[2],
        // with its ecli in column 8 (Ecli). Columns below must follow indices 0 to 10 in order,
        // and court lands in a JSON column rather than a text one.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"slug\":\"rows[#2][1]\",\"court\":\"rows[#2][2]\",\"file_number\":\"rows[#2][3]\",\"date\":\"rows[#2][4]\",\"created_date\":\"rows[#2][5]\",\"updated_date\":\"rows[#2][6]\",\"type\":\"rows[#2][7]\",\"ecli\":\"rows[#2][8]\",\"source_url\":\"rows[#2][9]\",\"review_status\":\"rows[#2][10]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date", LocalDateCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Source Url", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // Second built-in mapper, configured only with withBody and no column mapping.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Adds any mappers registered elsewhere under the same operation id that the factory lists
        // as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_citing_cases"));
        // Sorting after the additions lets an extension mapper with a lower priority value become
        // the first entry and therefore the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    private static final class CasesCitingCasesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, the same one getRequestParams picks from.
            return CasesCitingCasesNodeParameters.MAPPERS;
        }
        
    }
    
    // @formatter:on

    @Override
    public void validate() throws InvalidSettingsException {
        
        // Only the format is checked. The id has no range check, so the default 0 is sent as is.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/cases/{id}/citing_cases/");
        // The parameter name matches the {id} placeholder in the path and carries the dialog's
        // integer id.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        // A GET carries no payload, so no JSON body is set.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Passes the full sorted list with the stored identifier so the builder can select the
        // mapper for this run.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }

}
