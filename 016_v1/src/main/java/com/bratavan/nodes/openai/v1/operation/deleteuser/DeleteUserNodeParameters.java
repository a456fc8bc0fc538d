/*
 * Holds the delete-user settings and turns them into the parts of the request: one path parameter,
 * no body and a JSON response type. validate rejects empty values. getResponseMapper then takes
 * the entry in MAPPERS whose identifier equals resultFormat. The same array also supplies the
 * Result Format choices, so every selectable value can be resolved.
 */
package com.bratavan.nodes.openai.v1.operation.deleteuser;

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
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class DeleteUserNodeParameters implements HttpRequestNodeParameters {

	@Widget(
		title = "User Id",
		description = """
			The ID of the user.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String userId = null;

	@Widget(
		title = "Result Format",
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> </li>
				<li><b>Id:</b> </li>
				<li><b>Deleted:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteUserNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 is the default format. The Jolt shift spec writes each JSON key into the cell of row
	 * 0 that matches its column's position. For example, {"object":"x","id":"u1","deleted":true}
	 * becomes the row x, u1, true under Object, Id, Deleted. Reordering the columns without
	 * changing the spec puts values in the wrong cells.
	 */
	private static final ResponseMapper[] MAPPERS = {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"deleted\":\"rows[0][2]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final class DeleteUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Matches by identifier, not by index. If resultFormat is null or names no mapper here,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	public void validate() throws InvalidSettingsException {
		// The checks run in order, and only the first missing value is reported.
		if (userId == null || userId.isEmpty()) {
			throw new InvalidSettingsException("Value for “User Id” is required.");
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
		// The name user_id must match the {user_id} placeholder in the path template that the
		// factory passes to HttpRequestNodeModel.
		params.add(new Param("user_id", userId));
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
