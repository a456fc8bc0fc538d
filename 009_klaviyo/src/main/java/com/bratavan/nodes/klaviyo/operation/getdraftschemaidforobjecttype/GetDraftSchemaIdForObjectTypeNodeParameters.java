/*
 * Holds the dialog settings for the draft-schema lookup and turns them into one HTTP request
 * description. The framework fills the fields, and validate rejects any missing required value.
 * getRequestParams then builds a GET whose path id and revision header come from the fields. The
 * resultFormat choice picks which entry of the static MAPPERS list shapes the output table.
 */
package com.bratavan.nodes.klaviyo.operation.getdraftschemaidforobjecttype;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings({ "restriction", "unused" })
final class GetDraftSchemaIdForObjectTypeNodeParameters implements HttpRequestNodeParameters {

	// Null by default, so a new node fails validate until an id is entered. It is sent as the PATH
	// parameter named id, matching the {id} placeholder in the request path.
	@Widget(title = "Id", description = """
			The ULID ID of the object type.
				""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
				""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	// The default is the identifier of the first mapper after the static block has sorted MAPPERS.
	// Class initialization finishes before any instance exists, so the list is already full when
	// this initializer runs.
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
	@ChoicesProvider(GetDraftSchemaIdForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class GetDraftSchemaIdForObjectTypeNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	// Only null or empty is checked. The first missing field among id, revision and resultFormat
	// stops the node with a message naming it, and the revision text is not compared with its
	// stated format.
	@Override
	public void validate() throws InvalidSettingsException {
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

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Jolt shift that copies data.type and data.id of a single-object response into row 0,
		// columns 0 and 1, which match the Type and Id columns added next. For example, data with
		// type t and id x yields one row t, x.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_draft_schema_id_for_object_type"));
		// Sorting by ascending priority sets both the order of choices in the dialog and the
		// default resultFormat. Extension mappers matched to this operation id can therefore come
		// before the built-in ones.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	// Every request carries the id path parameter and the revision header, has no body and expects
	// the JSON:API media type.
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/object-types/{id}/relationships/draft-schema");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
