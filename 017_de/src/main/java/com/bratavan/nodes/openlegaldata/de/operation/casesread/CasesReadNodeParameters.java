/*
 * Holds the settings of the case read node and builds a GET request for one case from them. The
 * user sets only the id and the result format, and no body is sent. The result format names one
 * mapper in a static list. That mapper can turn the JSON response into a twelve-column table,
 * return the raw response, or be an extra mapper that ExtensionResponseMapper returns for this
 * operation id.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesread;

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
final class CasesReadNodeParameters implements HttpRequestNodeParameters {

    /**
     * When the key is absent from saved settings, the field loads as 0. No range check is done, so
     * any int, including 0 or a negative value, is put into the path.
     */
    @Widget(
        title = "Id",
        description = """
            Ein eindeutiger Ganzzahl-Wert, der case identifiziert.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int id = 0;

    /**
     * Defaults to the identifier of the first mapper in MAPPERS after the sort in the static
     * block.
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
            	<li><b>Content:</b> Case full-text formatted in Legal HTML</li>
            	<li><b>Source Url:</b> Identifier of source object (URL for web pages, file names or IDs for corpora)</li>
            	<li><b>Review Status:</b> Review status for case visibility</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CasesReadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Only the static block below changes this list, so the choices provider can return the list
     * itself.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Each key of the response object is shifted to one column of row 0. Each index in the
        // spec must match the position of the addBodyColumn call. For example, court goes to index
        // 2 and lands in the third column, which is typed as JSON.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("""
                [{"operation":"shift","spec":{"id":"rows[0][0]","slug":"rows[0][1]","court":"rows[0][2]","file_number":"rows[0][3]","date":"rows[0][4]","created_date":"rows[0][5]","updated_date":"rows[0][6]","type":"rows[0][7]","ecli":"rows[0][8]","content":"rows[0][9]","source_url":"rows[0][10]","review_status":"rows[0][11]"}}]""")
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("File Number", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Date", LocalDateCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Ecli", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Content", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Source Url", StringCell.TYPE).createSpec()
                )
                .addBodyColumn(
                    new DataColumnSpecCreator("Review Status", StringCell.TYPE).createSpec()
                )
                .build()
        );
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extra mappers are added before sorting. An extra mapper with a lower priority than the
        // built-in ones therefore becomes the default format.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_read"));
        // The sort is stable, so built-in mappers with equal priority stay in the order they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CasesReadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is required here, because the id is a primitive int and always
        // has a value.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is matched by the name of the path parameter added next.
        builder.setPath("/api/cases/{id}/");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // GET sends no body, unlike the partial update node, which sends JSON.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Looks up the mapper in MAPPERS by the stored identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
