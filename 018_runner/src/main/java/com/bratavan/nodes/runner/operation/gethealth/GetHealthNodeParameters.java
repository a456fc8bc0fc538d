/*
 * Holds the settings for the health node, which has only the Result Format choice. It turns them
 * into a bodiless GET /health request that expects JSON. The static MAPPERS list feeds both the
 * dialog's choices and the mapper lookup in getRequestParams, so both always see the same options.
 * The framework calls validate before the request parameters are used.
 */
package com.bratavan.nodes.runner.operation.gethealth;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class GetHealthNodeParameters implements HttpRequestNodeParameters {

	/**
	 * The default is the identifier of the first mapper after the priority sort. This works
	 * because the static initializer fills and sorts MAPPERS before any instance field is
	 * initialized.
	 */
	@Widget( //
			title = "Result Format", //
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Uptime:</b> </li>
						<li><b>Status:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""" //
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetHealthNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	@SuppressWarnings("serial")
	private static final class GetHealthNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Jolt shift places "uptime" in row 0, column 0 and "status" in row 0, column 1, matching
		// the two body columns in the order they are added. For example,
		// {"uptime":42,"status":"ok"} becomes one row with Uptime 42 and Status "ok".
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("""
						[{"operation":"shift","spec":{"uptime":"rows[0][0]","status":"rows[0][1]"}}]""") //
				.addBodyColumn(new DataColumnSpecCreator("Uptime", IntCell.IntCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for the "GetHealth" operation id. There may be
		// none, leaving only the two built-in formats.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetHealth"));
		// Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
		// their insertion order, and element 0 becomes the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {

		// Rejects a missing or empty choice, for example a setting loaded without a value.
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/health");
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Resolves the chosen identifier against the same MAPPERS list that the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
