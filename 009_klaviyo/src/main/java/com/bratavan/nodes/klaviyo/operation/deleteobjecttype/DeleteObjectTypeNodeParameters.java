/*
 * Holds the dialog settings for deleting an object type and turns them into a DELETE request with
 * no body. Id and revision are user fields. The result format picks a mapper from a static list
 * sorted by priority, and both the dialog choices and the request builder read that list.
 * validate() must pass before getRequestParams() puts the id into the path and the revision into a
 * header.
 */
package com.bratavan.nodes.klaviyo.operation.deleteobjecttype;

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

final class DeleteObjectTypeNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * The null default forces user entry through the widget check and validate();
	 * loadDefaultIfAbsent lets settings without this key still load.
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
	 * Defaults to the first sorted mapper, the one with the smallest priority. MAPPERS is already
	 * filled because static initialization runs before any instance is created.
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteObjectTypeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	
	/**
	 * Holds the simple mapper and then the extensions for this operation id, sorted ascending by a
	 * stable sort. Ties keep the simple mapper first, while an extension with a smaller priority
	 * becomes the default.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
			MAPPERS.add(new SimpleResponseMapper.Builder().build());
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_object_type"));

            MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
        }
	
	/**
	 * Shares the one list with the request builder, so every offered format can be resolved.
	 */
	private static final class DeleteObjectTypeNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
        public List<ResponseMapper> getResponseMappers() {
			return DeleteObjectTypeNodeParameters.MAPPERS;
        }
    }
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Checks stop at the first failure. Only null or empty values fail, so whitespace passes.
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
		builder.setPath("/api/object-types/{id}");
		// The parameter name must equal the {id} placeholder in the path.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// This operation has no body field, so the body type is NONE and no JSON body is set.
		builder.setBodyType(BodyType.NONE);
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
    }
	
}
