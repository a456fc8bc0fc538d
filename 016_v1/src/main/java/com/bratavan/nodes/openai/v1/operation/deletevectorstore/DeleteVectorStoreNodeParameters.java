/*
 * Holds the delete-vector-store settings and turns them into request parts: the vector store id as
 * a path parameter, an OpenAI-Beta header, no body and a JSON response type. validate requires all
 * three settings to be non-empty. getResponseMapper then takes the entry in MAPPERS whose
 * identifier equals resultFormat. The same static arrays supply both the defaults and the dialog
 * choices for the beta header and the result format, so each default is one of the offered
 * options.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class DeleteVectorStoreNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers exactly the entries of OPEN_AI_BETA_VALUES. With one entry, assistants=v2, the
	 * dropdown has a single choice.
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(OPEN_AI_BETA_VALUES);
		}
	}

	@Widget(
		title = "OpenAI Beta",
		description = """
			Calls to the Assistants API require that you pass a beta HTTP header.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
	String openAIBeta = OPEN_AI_BETA_VALUES[0];

	private static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};

	@Widget(
		title = "Vector Store Id",
		description = """
			The ID of the vector store to delete.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String vectorStoreId = null;

	@Widget(
		title = "Result Format",
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> </li>
				<li><b>Deleted:</b> </li>
				<li><b>Object:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteVectorStoreNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 is the default format. The shift spec writes id, deleted and object into cells 0, 1
	 * and 2 of row 0, matching the column order below; the delete-user node uses a different
	 * order. For example, {"id":"vs1","deleted":true,"object":"x"} becomes the row vs1, true, x.
	 * Columns and spec must change together.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"deleted\":\"rows[0][1]\",\"object\":\"rows[0][2]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final class DeleteVectorStoreNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public ResponseMapper getResponseMapper() {
		// If resultFormat is null or names no mapper here, orElseThrow raises
		// NoSuchElementException.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	public void validate() throws InvalidSettingsException {
		// Each check throws on the first missing setting, so only one error is reported at a time.
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (vectorStoreId == null || vectorStoreId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		ArrayList<Param> params = new ArrayList<>();
		// The name must match the {vector_store_id} placeholder in the path template set in the
		// factory.
		params.add(new Param("vector_store_id", vectorStoreId));
		return params;
	}

	@Override
	public List<Param> getHeaderParams() {
		ArrayList<Param> params = new ArrayList<>();
		// Sends the selected value as the OpenAI-Beta request header, which the widget description
		// says Assistants API calls need.
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// No request body is sent, which fits getJsonBody returning null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
