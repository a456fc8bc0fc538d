/*
 * Holds the settings of the node that lists the profile object schemas related to one object
 * schema, and turns them into an HTTP request description. The dialog fields are id, revision and
 * result format. validate rejects a missing value in any of them, and getRequestParams builds a
 * GET whose path carries the id and whose header carries the revision. One static MAPPERS list,
 * sorted by priority, backs both the dialog's result-format choices and the mapper picked for the
 * request, so the two always agree.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileschemarelationships;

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

/**
 * Package-private; it is reached only through the parametersClass reference in the matching
 * factory.
 */
final class GetProfileSchemaRelationshipsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a freshly added node fails validate until the user enters an id.
	 * loadDefaultIfAbsent makes settings saved without this key load as that null default.
	 */
	@Widget(
		title = "Id",
		description = """
			The ULID ID of the object schema.
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent as a request header, not in the path. The dialog checks only that it is non-empty; the
	 * format in the description is not enforced here.
	 */
	@Widget(
		title = "Revision",
		description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier. Its default is the identifier of the first mapper after sorting.
	 * This instance initializer runs after the static block below, so MAPPERS is already filled
	 * and sorted when it reads index 0.
	 */
	@Widget(
		title = "Result Format",
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the related profile schema.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetProfileSchemaRelationshipsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once in the static block and read by both the choices provider and getRequestParams.
	 * The list is handed out as is, so it must not be modified after loading.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec sends each element of data to one row, indexed by its position: data
		// [{type:"a",id:"x"},{type:"b",id:"y"}] becomes rows [["a","x"],["b","y"]]. Index 0 fills
		// the Type column and index 1 fills the Id column, so the column order must match these
		// indexes.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.build()
		);
		// Raw Response option: the body and the status code in a single row.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extra mappers registered for this operation id. There may be none, in which
		// case only the two built-in formats are offered.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_profile_schema_relationships"));
		// Sorting by priority decides both the order of the choices and the default resultFormat.
		// A registered mapper with a lower priority value than the built-ins would become the
		// default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	};

	/**
	 * Connects the dialog's choice list to the same MAPPERS instance that getRequestParams uses.
	 */
	private static final class GetProfileSchemaRelationshipsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Whitespace-only values pass these checks; only null or empty strings are rejected. The first
	 * missing field found stops the check.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty())
			throw new InvalidSettingsException("Value for “Id” is required.");
		if (revision == null || revision.isEmpty())
			throw new InvalidSettingsException("Value for “Revision” is required.");
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	/**
	 * The PATH param named id pairs with the {id} placeholder in the path template. No body is
	 * sent, and the JSON:API media type is set as the expected response type.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/object-schemas/{id}/relationships/profile-object-schemas");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Looks up the mapper in the same sorted list using the stored identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
