/*
 * Holds the settings of the schema-version-ID request, checks them and turns them into
 * HttpRequestParams. The static MAPPERS list has three readers: the resultFormat default, the
 * dialog's choices provider, and getRequestParams, which passes it with the stored identifier to
 * pickResponseMapper. The request is built from id, revision and the chosen format alone, with no
 * body.
 */
package com.bratavan.nodes.klaviyo.operation.getschemaversionidsforobjecttype;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters definition.
 */
final class GetSchemaVersionIdsForObjectTypeNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to null, so a newly created node fails validate until an ID is entered.
	 */
	@Widget(title = "Id", description = """
			The ULID ID of the object type.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * The default is the identifier of MAPPERS' first element after the priority sort. This
	 * instance initializer can read MAPPERS, declared below, because static fields are set when
	 * the class initializes, before any instance exists.
	 */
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
	@ChoicesProvider(GetSchemaVersionIdsForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec turns each element of the response's data array into one row: for
		// data[i], type goes to rows[i][0] and id to rows[i][1], since #2 takes the index matched
		// by "*" two levels up. Example: data [{type:"a",id:"x"},{type:"b",id:"y"}] gives rows
		// [["a","x"],["b","y"]]. The Type and Id columns are added in that same index order.
		MAPPERS
				.add(new TransformToTableMapper.Builder().useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
						.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).build());

		// Raw-response choice that keeps the body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends the mappers ExtensionResponseMapper reports for this operation id.
		MAPPERS.addAll(
				ExtensionResponseMapper.matchingOperationId("get_schema_version_ids_for_object_type"));

		// Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
		// the order in which they were added. This order decides the default format and the order
		// in which the choices provider returns the mappers.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Each check rejects null or an empty string; a value made only of spaces passes.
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
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		// The {id} placeholder has the same name as the PATH param added next.
		builder.setPath("/api/object-types/{id}/relationships/schema-versions");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// The API revision goes in a request header, not in the URL.
		builder.addParam(
				new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// resultFormat is not checked against MAPPERS here; the builder receives the whole list
		// and the stored identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	private static final class GetSchemaVersionIdsForObjectTypeNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		/**
		 * Returns the same list getRequestParams selects from, so the dialog offers the same
		 * mappers a request can use.
		 */
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
}
