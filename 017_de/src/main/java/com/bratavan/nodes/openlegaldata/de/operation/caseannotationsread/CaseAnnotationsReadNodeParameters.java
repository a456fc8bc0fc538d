/*
 * Holds the settings of the read node and converts them into an HttpRequestParams for a GET of one
 * case annotation. Only the integer id, placed in the {id} path segment, and the result format can
 * be set, and no body is sent. MAPPERS is built once when the class loads and shared by the
 * choices provider, the resultFormat default and getRequestParams.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsread;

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

@SuppressWarnings("restriction")
final class CaseAnnotationsReadNodeParameters implements HttpRequestNodeParameters {
	// MAIN SETTINGS: PATH

    @Widget(title = "Id", description = "Ein eindeutiger Ganzzahl-Wert, der case annotation identifiziert.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
	int id = 0;

	// MAIN SETTINGS: RESULT FORMAT

    @Widget(title = "Result Format",
			description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Id:</b> </li>
	<li><b>Belongs To:</b> </li>
	<li><b>Label:</b> </li>
	<li><b>Value Str:</b> </li>
	<li><b>Value Int:</b> </li>
	<li><b>Created At:</b> Entry is created at this date time</li>
	<li><b>Updated At:</b> Date time of last change</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CaseAnnotationsReadNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returning the static list keeps the dropdown and the request-time lookup on one source.
     */
    private static final class CaseAnnotationsReadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Populated in the static block before any instance exists, so MAPPERS.get(0) in the
     * resultFormat initializer always finds an element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Shift example: a response with id 5 and label 2 puts 5 at rows[0][0] and 2 at
        // rows[0][2], matching the Id and Label columns; created_at and updated_at land in the two
        // ZonedDateTime columns, and fields absent from the response produce no Jolt output entry.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\"}}]").addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()).build());
        // Raw response option that carries the body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers for api_case_annotations_read join the list and take part in the sort.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_annotations_read"));

        // Ascending by priority, so whatever sorts first becomes the default format, even an
        // extension mapper.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // META METHODS

    @Override
    public void validate() throws InvalidSettingsException {
                        // This is the only check; id needs none because an int always holds a
                        // value.
                        if (resultFormat == null || resultFormat.isEmpty()) {
                    throw new InvalidSettingsException("Value for “Result Format” is required.");
                }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        // Paired with BodyType.NONE below, so no payload goes with the request.
        builder.setMethod("GET");
        builder.setPath("/api/case_annotations/{id}/");
        // Supplies id as a PATH parameter named to match the {id} placeholder.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Uses the selected resultFormat to choose among MAPPERS for the response.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
