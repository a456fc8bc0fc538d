/*
 * Holds the dialog settings for deleting a relationship between object schemas and turns them into
 * an HTTP request description. Id, revision and a raw JSON body are user fields. The result format
 * picks one entry from a static, priority-sorted mapper list, and both the dialog choices and the
 * request builder read that list. validate() rejects missing values before getRequestParams()
 * builds the DELETE, with id as a path parameter and revision as a header.
 */
package com.bratavan.nodes.klaviyo.operation.deleteobjectschemarelationship;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class DeleteObjectSchemaRelationshipNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * The null default leaves the field blank, so the non-empty widget check and validate() make
	 * the user fill it in; loadDefaultIfAbsent lets saved settings that lack this key still load.
	 */
	@Widget(title = "Id", description = """
		The ULID ID of the object schema.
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
	
	@Widget(title = "Body", description = """
		Delete a relationship between object schemas
		""")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
		String body = null;
	
	/**
	 * The default is the identifier of the first mapper after sorting, the one with the smallest
	 * priority. This instance initializer can read MAPPERS because static initialization completes
	 * before any instance exists.
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteObjectSchemaRelationshipNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	
	/**
	 * Filled once in the static block with the simple mapper first, then the extension mappers for
	 * this operation id, then sorted ascending by priority. List.sort is stable, so an extension
	 * with the same priority as the simple mapper stays behind it. An extension with a smaller
	 * priority moves ahead and becomes the default.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
			MAPPERS.add(new SimpleResponseMapper.Builder().build());
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_object_schema_relationship"));

            MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
        }
	
	/**
	 * Returns the same list the request picks from, so every format the dialog offers can be
	 * resolved in getRequestParams.
	 */
	private static final class DeleteObjectSchemaRelationshipNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
        public List<ResponseMapper> getResponseMappers() {
			return DeleteObjectSchemaRelationshipNodeParameters.MAPPERS;
        }
    }
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in this order and stop at the first failure. Only null or empty strings fail,
		// so a value made of spaces passes.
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
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/object-schemas/{id}/relationships/object-schemas");
		// The parameter name must equal the {id} placeholder in the path set just above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		// The body string is passed as-is, with no parsing here.
		builder.setJsonBody(body);
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
    }
	
}
