/*
 * Holds the dialog settings for the current-schema lookup and turns them into one HTTP request
 * description. A static list of response mappers, sorted by priority, supplies both the Result
 * Format choices and the mapper picked when the request is built. validate rejects missing values.
 * getRequestParams then places the id in the path and sends the revision as a header.
 */
package com.bratavan.nodes.klaviyo.operation.getcurrentschemaidforobjecttype;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings({"restriction", "removal", "deprecation"})
final class GetCurrentSchemaIdForObjectTypeNodeParameters implements HttpRequestNodeParameters {

	// Starts as null, so a new node fails validate until an id is entered. loadDefaultIfAbsent
	// lets settings saved without this key load with that null instead of failing.
	@Widget(title = "Id", description = """
			The ULID ID of the object type.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	// Sent as the revision header on every request. Settings saved without this key fall back to
	// this default.
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	// Defaults to the identifier of whichever mapper sorts first by priority. Once extension
	// mappers are added, that need not be the structured-table one. The static list is already
	// filled when this instance initializer runs.
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ULID ID of the object schema</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCurrentSchemaIdForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift spec copies data.type and data.id from the response into the first and second
		// cells of row 0. This matches the Type and Id columns, which are added in that same
		// order.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.build()
		);
		// Raw-response option built with only the body enabled.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers found for this operation identifier. If none match, the list keeps just
		// the two built above.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_current_schema_id_for_object_type"));
		// Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
		// their insertion order, and whatever sits at index 0 afterwards becomes the default
		// format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	// Returns the very list getRequestParams picks from, so the dialog offers exactly the formats
	// a request can use.
	private static final class GetCurrentSchemaIdForObjectTypeNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only null and empty strings are rejected; a value made of spaces passes. The checks run
		// in field order, so only the first missing value is reported.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// A fresh builder on each call, so requests share no state apart from the static mapper
		// list.
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/object-types/{id}/relationships/current-schema");
		// The parameter name id matches the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET request carries no body, so none is declared.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the stored identifier together with the same sorted list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
