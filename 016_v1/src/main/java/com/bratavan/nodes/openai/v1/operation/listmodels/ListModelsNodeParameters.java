/*
 * Holds the settings for the list-models request, which sends no body and expects JSON back. The
 * only user choice is the result format, an identifier picked from the static MAPPERS array
 * through the nested choices provider. getResponseMapper later turns that identifier back into the
 * matching mapper, and validate rejects a missing one.
 */
package com.bratavan.nodes.openai.v1.operation.listmodels;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class ListModelsNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Offers the same MAPPERS array in the dialog, so the formats a user can pick are exactly the
	 * ones getResponseMapper can resolve.
	 */
	private static final class ListModelsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The default is the first mapper, the structured table. MAPPERS is static, so it is
	 * initialized at class load before any instance exists, which lets this field read it although
	 * it is declared further down.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> </li>
				<li><b>Data:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ListModelsNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	// Jolt spec moves the top-level response fields into the columns of a single row
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};


	/**
	 * Returns the first mapper whose identifier equals resultFormat; when none matches, including
	 * a null resultFormat, orElseThrow raises NoSuchElementException. With the first mapper
	 * chosen, a body such as {"object":"x","data":[...]} becomes one row with Object "x" and Data
	 * holding the array as JSON.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Checks only that a format is present; a non-empty value that names no mapper passes here and
	 * is rejected by getResponseMapper instead.
	 */
	public void validate() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public BodyType getBodyType() {
		return HttpRequestNodeParameters.BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
