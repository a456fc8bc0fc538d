/*
 * Holds the settings for the project user lookup: the project and user identifiers that fill the
 * request path, and a result format that picks how the JSON response is turned into a table. The
 * choices provider and the default format both read the static MAPPERS array, so its order sets
 * the offered options and the preselected one. validate guards against missing values,
 * getPathParams supplies the path values, and no request body is sent.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings({"restriction"})
class RetrieveProjectUserNodeParameters implements HttpRequestNodeParameters {

	@Widget(
		title = "Project Id", 
		description = "The ID of the project.\n" 
	) 
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String projectId = null;

	@Widget(
		title = "User Id", 
		description = "The ID of the user.\n" 
	) 
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String userId = null;

	@Widget(
		title = "Result Format", 
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> The object type, which is always <tt>organization.project.user</tt></li>
				<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
				<li><b>Name:</b> The name of the user</li>
				<li><b>Email:</b> The email address of the user</li>
				<li><b>Role:</b> <tt>owner</tt> or <tt>member</tt></li>
				<li><b>Added At:</b> The Unix timestamp (in seconds) of when the project was added.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			"""
	) 
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(RetrieveProjectUserNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class RetrieveProjectUserNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return RetrieveProjectUserNodeParameters.MAPPERS;
		}
	}
	
	// Each field of the response object is shifted into row 0 at the cell index of its column. For
	// example, object goes to 0, email goes to rows[0][3] for Email, and added_at goes to
	// rows[0][5], the Long column Added At. Adding or reordering a column needs the same change in
	// the spec, and index 0 stays the default format.
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"email\":\"rows[0][3]\",\"role\":\"rows[0][4]\",\"added_at\":\"rows[0][5]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Added At", LongCell.LongCellFactory.TYPE).createSpec())
			.build(),
		
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	
	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; a stored value that
		// matches none makes orElseThrow raise NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	@Override
	public void validate() throws InvalidSettingsException {
		
		// Only the first missing value is reported; null and empty strings fail, while ids made
		// only of spaces pass.
		if (projectId == null || projectId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id” is required.");
		}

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

	/*
	 * Request path parameters
	 */

	@Override
	public List<Param> getPathParams() {

		// Names must equal the placeholders in the factory's path template, and each call builds a
		// new list.
		var params = new ArrayList<Param>();
		params.add(new Param("project_id", projectId));
		params.add(new Param("user_id", userId));

		return params;
	}
	
	/*
	 * Request body
	 */

	@Override
	public BodyType getBodyType() {
		// No body is sent, matching the GET method, so getJsonBody returns null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}

}
