/*
 * Holds the settings of the case-marker read node and converts them into a GET request. The user
 * gives a marker id and picks a result format from a list of response mappers. The static block
 * builds that list, sorts it by priority and shares it with the dialog's choices provider.
 * validate checks only the format, and getRequestParams combines the path, the id and the selected
 * mapper with no request body.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersread;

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

/**
 * This is the node parameters of "Case Markers Read" node. It defines user settable parameters by the means of framework
 * types. The parameters are persisted by the framework.
 */
@SuppressWarnings("restriction")
final class CaseMarkersReadNodeParameters implements HttpRequestNodeParameters {

    /**
     * Substituted for {id} in the path. It stays 0 unless set, and validate accepts 0, so a
     * never-edited node requests marker 0.
     */
    @Widget(title = "Id", description = """
                        Ein eindeutiger Ganzzahl-Wert, der case marker identifiziert.
                        """)
    @NumberInputWidget
    @Migrate(loadDefaultIfAbsent = true)
    int id = 0;

    /**
     * Holds a mapper identifier and defaults to the first MAPPERS entry after sorting. That entry
     * is available because static initialization finishes before any instance field is set.
     */
    @Widget(title = "Result Format", description = """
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
                        	<li><b>Start:</b> Start position of marker (from 0)</li>
                        	<li><b>End:</b> End position of marker</li>
                        </ul>
                        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                        <ul>
                        	<li><b>body:</b> Response body</li>
                        	<li><b>status:</b> HTTP status code</li>
                        </ul>
                        """)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built once per class load and shared by all instances, the choices provider and
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Column order must follow the Jolt indices: rows[0][0] is "Id", and "end" lands at
        // rows[0][8], the ninth column "End" (Long). "created_at" and "updated_at" go to the two
        // ZonedDateTime columns at indices 5 and 6.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"belongs_to\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"value_str\":\"rows[0][3]\",\"value_int\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"updated_at\":\"rows[0][6]\",\"start\":\"rows[0][7]\",\"end\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Belongs To", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Label", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Str", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Value Int", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Start", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("End", LongCell.LongCellFactory.TYPE).createSpec()).build());
        // Raw Response format: the unparsed body, added as the second built-in choice.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_case_markers_read"));
        // Stable sort by priority: ties keep their insertion order, and index 0 becomes the
        // default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the same list to the dialog, so any identifier the user can choose is one that
     * pickResponseMapper can find.
     */
    private static final class ResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Default constructor.
     */
    CaseMarkersReadNodeParameters() {
    }

    /**
     * Only the format is required, since this node has no body to check.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a new request on each call. The "id" param name matches the {id} placeholder in the
     * path, and BodyType.NONE means no body is attached.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/case_markers/{id}/");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
