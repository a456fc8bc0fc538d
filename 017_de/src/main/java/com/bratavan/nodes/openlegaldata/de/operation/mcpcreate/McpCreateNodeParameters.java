/*
 * Holds the settings for the Mcp Create node and turns them into a POST to /mcp with no body and a
 * JSON response type. The only setting is the result format, chosen from a static, priority-sorted
 * list of response mappers: one simple body mapper plus the extension mappers found for the
 * operation id. The dialog choices and the request-time lookup both read that same list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.mcpcreate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class McpCreateNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to the identifier of whichever mapper sorts first, the one with the lowest priority
	 * value. Reading MAPPERS here works because static initialization finishes before any instance
	 * is created.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(McpCreateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
			MAPPERS.add(new SimpleResponseMapper.Builder()
					.withBody()
					.build());
			
			MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("mcp_create"));
			
			// Sorts ascending by priority, and List.sort is stable, so on a tie the built-in body
			// mapper stays ahead of the extension mappers.
			MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	private static final class McpCreateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared list itself, so the choices always match the mappers used in
			// getRequestParams.
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks only that a value is present; an identifier that no mapper carries is not
		// rejected here.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/mcp");
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// The selected identifier is resolved against the same sorted list that the dialog
		// offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
