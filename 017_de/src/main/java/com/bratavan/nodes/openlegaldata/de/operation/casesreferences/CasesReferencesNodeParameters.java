/*
 * Holds the settings of the 'Cases References' node and turns them into a GET request for
 * /api/cases/{id}/references/. A static block builds the shared list of response mappers once: a
 * JOLT-driven structured table, a raw body mapper and any extension mappers registered for the
 * operation id, all then sorted by priority. The result-format setting stores the identifier of
 * one of these mappers, and the nested choices provider offers that same list in the dialog.
 * validate checks that a format is set, and getRequestParams hands the list and the stored
 * identifier to the request builder.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesreferences;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * The JOLT shift spec in the static block moves each top-level field of the response object to
 * rows[0][n], so the table gets exactly one row. The index n must follow the order of the
 * addBodyColumn calls: for example, note goes to rows[0][9] and so lands in the tenth column,
 * Note.
 */
final class CasesReferencesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the value paired with the {id} path placeholder. Settings saved without this key
     * load with the default 0 rather than failing.
     */
    @Widget( //
        title = "Id", //
        description = """
            Ein eindeutiger Ganzzahl-Wert, der case identifiziert.
            """ //
    ) //
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    // --- Result Format ---

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Structured Table with JOLT mapping
        MAPPERS.add(//
            new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"case_id\":\"rows[0][0]\"," //
                        + "\"case_file_number\":\"rows[0][1]\",\"law_id\":\"rows[0][2]\"," //
                        + "\"law_section\":\"rows[0][3]\",\"total_law_references\":\"rows[0][4]\"," //
                        + "\"total_case_references\":\"rows[0][5]\",\"law_references\":\"rows[0][6]\"," //
                        + "\"case_references\":\"rows[0][7]\",\"references_extracted_at\":\"rows[0][8]\"," //
                        + "\"note\":\"rows[0][9]\"}}]") //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Case Id", //
                        LongCell.LongCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Case File Number", //
                        StringCell.StringCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Law Id", //
                        LongCell.LongCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Law Section", //
                        StringCell.StringCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Total Law References", //
                        LongCell.LongCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Total Case References", //
                        LongCell.LongCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Law References", //
                        JSONCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Case References", //
                        JSONCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("References Extracted At", //
                        ZonedDateTimeCellFactory.TYPE) //
                            .createSpec()) //
                .addBodyColumn( //
                    new DataColumnSpecCreator("Note", //
                        StringCell.StringCellFactory.TYPE) //
                            .createSpec()) //
                .build()); //

        // Raw Response
        MAPPERS.add(//
            new SimpleResponseMapper.Builder() //
                .withBody() //
                .build()); //

        // Extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId(
                "api_cases_references"));

        // The sort runs before any instance exists, so the resultFormat default below reads index
        // 0 of the sorted list. List.sort is stable, so mappers with equal priority keep their
        // insertion order, and with ties the structured table stays ahead of the raw mapper.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Stores the identifier of the chosen mapper, not the mapper itself. The default is the
     * identifier of whichever mapper sorted first, and stored values are loaded through
     * ResponseMapperMigration.
     */
    @Widget( //
        title = "Result Format", //
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" //
            + "and columns.</p>\n" //
            + "<ul>\n" //
            + "\t<li><b>Case Id:</b> </li>\n" //
            + "\t<li><b>Case File Number:</b> </li>\n" //
            + "\t<li><b>Law Id:</b> </li>\n" //
            + "\t<li><b>Law Section:</b> </li>\n" //
            + "\t<li><b>Total Law References:</b> </li>\n" //
            + "\t<li><b>Total Case References:</b> </li>\n" //
            + "\t<li><b>Law References:</b> </li>\n" //
            + "\t<li><b>Case References:</b> </li>\n" //
            + "\t<li><b>References Extracted At:</b> </li>\n" //
            + "\t<li><b>Note:</b> </li>\n" //
            + "</ul>\n" //
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
            + "<ul>\n" //
            + "\t<li><b>body:</b> Response body</li>\n" //
            + "\t<li><b>status:</b> HTTP status code</li>\n" //
            + "</ul>\n" //
    ) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesReferencesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Fills the dialog's format choices from the same static MAPPERS list that getRequestParams
     * passes to the builder, so every identifier the dialog offers comes from that list.
     */
    private static final class CasesReferencesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, already sorted, so the choices appear in priority
            // order.
            return MAPPERS;
        }
    }

    /**
     * Only the result format is checked here; any int id, including the default 0, passes.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string counts as missing just as null does, so a cleared choice is rejected.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }

    }

    /**
     * Builds the request description from the current settings. The path keeps the {id}
     * placeholder, and the PATH parameter named id is paired with it.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/cases/{id}/references/");

        builder.addParam(new Param(ParamType.PATH, "id", id));

        // A GET request carries no body. The response is expected as JSON, which is the input the
        // structured table's JOLT spec reads.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");

        // Passes the whole list plus the stored identifier and leaves the selection of the mapper
        // to the builder.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }

}
