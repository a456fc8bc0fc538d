/*
 * Holds the settings for fetching a run's resource statistics and converts them into a GET request
 * whose path carries the run ID. A static, priority-sorted list of response mappers backs both the
 * Result Format choices and the mapper picked when the request is built. Both therefore see the
 * same entries in the same order. validate requires a non-empty ID and result format.
 */
package com.bratavan.nodes.runner.operation.getrunstats;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class GetRunStatsNodeParameters implements HttpRequestNodeParameters {
        
	/**
	 * The text widget rejects an empty ID in the dialog. validate repeats the check because the
	 * stored value can still be null, for example when loaded with the default.
	 */
	@Widget(title = "ID", description = 
    		"""
				\tStringified ObjectId (hexadecimal string with 24 characters).
				See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
				"""
    )
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Initialised from the first mapper after sorting. This relies on the static block having
	 * filled MAPPERS, which class initialisation completes before any instance is built.
	 */
	@Widget(title = "Result Format", description = 
			"""
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Timestamp:</b> </li>
					<li><b>Memory Usage:</b> </li>
					<li><b>Network Rx Delta:</b> </li>
					<li><b>Network Tx Delta:</b> </li>
					<li><b>Block IO Read Delta:</b> </li>
					<li><b>Block IO Write Delta:</b> </li>
					<li><b>CPU Percent:</b> </li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
				""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetRunStatsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// Each element of the stats array becomes one row, because #2 takes the element's position
    	// within stats. For example, stats[1].cpuPercent lands in rows[1][6], and three samples
    	// yield three rows of seven columns. The column specs follow target indices 0 to 6 in
    	// order, so reordering one without the other puts values under the wrong header.
    	MAPPERS.add(
				new TransformToTableMapper.Builder()
					.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"stats\":{\"*\":{\"timestamp\":\"rows[#2][0]\",\"memoryUsage\":\"rows[#2][1]\",\"networkRxDelta\":\"rows[#2][2]\",\"networkTxDelta\":\"rows[#2][3]\",\"blockIoReadDelta\":\"rows[#2][4]\",\"blockIoWriteDelta\":\"rows[#2][5]\",\"cpuPercent\":\"rows[#2][6]\"}}}}]"
					)
					.addBodyColumn(new DataColumnSpecCreator("Timestamp", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Memory Usage", IntCell.IntCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Network Rx Delta", IntCell.IntCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Network Tx Delta", IntCell.IntCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Block IO Read Delta", IntCell.IntCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Block IO Write Delta", IntCell.IntCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("CPU Percent", IntCell.IntCellFactory.TYPE).createSpec())
	        		.build()
        );
		// Built-in mapper configured with the body only. The sort below may move it ahead of the
		// table mapper, depending on priorities.
		MAPPERS.add(
				new SimpleResponseMapper.Builder()
					.withBody()
	        		.build()
        );
        MAPPERS.addAll(
        		ExtensionResponseMapper.matchingOperationId("GetRunStats")
        );
        // Ascending priority decides the dialog order and the default. Extension mappers matched
        // on GetRunStats take part in the same sort.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    private static final class GetRunStatsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }
    
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
		builder.setPath("/run/{id}/stats");

		// The run ID is added as a PATH parameter whose name matches the {id} placeholder in the
		// path above, so renaming either side breaks the link.
		builder.addParam(new Param(ParamType.PATH, "id", id));

		// A GET sends no body. JSON is requested because the Jolt mapping above reshapes a JSON
		// response.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
