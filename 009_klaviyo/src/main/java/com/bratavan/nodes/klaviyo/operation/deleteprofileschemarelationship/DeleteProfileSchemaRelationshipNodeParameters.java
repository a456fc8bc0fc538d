/*
 * Holds the dialog settings for deleting a schema–profile relationship and turns them into one
 * DELETE request. validate rejects a missing id, revision or result format. getRequestParams then
 * puts the id in the path, the revision in a header and the body in as JSON. One static,
 * priority-sorted list of response mappers feeds the result-format choices, that field's default
 * and the mapper picked for the request.
 */
package com.bratavan.nodes.klaviyo.operation.deleteprofileschemarelationship;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class DeleteProfileSchemaRelationshipNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts null, so a new node fails validate until this is set. It is sent as the path
	 * parameter whose name matches {id} in the path.
	 */
	@Widget(title = "Id",
	        description = """
	                      The ULID ID of the object schema.
	                      """)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;
	
	@Widget(title = "Revision",
	        description = """
	                      API endpoint revision (format: YYYY-MM-DD[.suffix])
	                      """)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";
	
	/**
	 * Sent as the JSON body. validate does not check it, so only the dialog's non-empty rule
	 * applies to it.
	 */
	@Widget(title = "Body",
	        description = """
	                      Delete a relationship between an object schema and a profile
	                      """)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String body = null;
			
	
	/**
	 * Defaults to the identifier of the first mapper after sorting. The static list is already
	 * filled here because class initialization runs before any instance exists.
	 */
	@Widget(title = "Result Format",
	        description = """
	                      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	                      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	                      <ul>
	                      \t<li><b>status:</b> HTTP status code</li>
	                      </ul>
	                      """)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteProfileSchemaRelationshipNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Always added, so the list is never empty and get(0) above cannot fail.
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_profile_schema_relationship"));
		// The sort is ascending by priority and stable, so ties keep insertion order with the
		// simple mapper first. Example: a simple mapper at 5 and an extension mapper at 2 make the
		// extension mapper the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class DeleteProfileSchemaRelationshipNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		// The first failing check throws, so with id empty and revision null only the Id message
		// appears.
		if (this.id == null || this.id.isEmpty()) throw new InvalidSettingsException("Value for “Id” is required.");
		if (this.revision == null || this.revision.isEmpty()) throw new InvalidSettingsException("Value for “Revision” is required.");
		if (this.resultFormat == null || this.resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/object-schemas/{id}/relationships/profile-object-schemas");
		
		builder.addParam(new Param(ParamType.PATH, "id", this.id));
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);
		
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
}
