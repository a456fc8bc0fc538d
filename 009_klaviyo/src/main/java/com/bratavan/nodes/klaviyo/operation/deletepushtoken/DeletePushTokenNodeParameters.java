/*
 * Holds the settings for deleting a push token and turns them into a DELETE request with no body.
 * validate requires id, revision and result format. getRequestParams sends the id as a path
 * parameter and the revision as a header, and sets the body type to NONE. A static list of
 * response mappers, sorted by priority, serves the result-format choices, that field's default and
 * the request's mapper.
 */
package com.bratavan.nodes.klaviyo.operation.deletepushtoken;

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
final class DeletePushTokenNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Has no default, so validate fails on a new node until an id is entered. The parameter name
	 * id matches {id} in the path.
	 */
	@Widget(title = "Id",
	        description = """
	                      The value of the push token to delete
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
	 * The default is the identifier of the mapper with the lowest priority value. MAPPERS is
	 * filled before any instance exists because static initialization comes first.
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
	@ChoicesProvider(DeletePushTokenNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The raw-response mapper is always in the list, which keeps get(0) valid even when no
		// extension mapper matches delete_push_token.
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_push_token"));
		// The sort is stable and ascending. A tie keeps the simple mapper first, while an
		// extension mapper at priority 1 against the simple mapper's 3 would become the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class DeletePushTokenNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the same list that getRequestParams hands to pickResponseMapper, so the
			// dialog offers exactly those mappers.
			return MAPPERS;
		}
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		// The checks stop at the first missing value; for example, an empty id and an empty
		// revision report only Id.
		if (this.id == null || this.id.isEmpty()) throw new InvalidSettingsException("Value for “Id” is required.");
		if (this.revision == null || this.revision.isEmpty()) throw new InvalidSettingsException("Value for “Revision” is required.");
		if (this.resultFormat == null || this.resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/push-tokens/{id}");
		
		builder.addParam(new Param(ParamType.PATH, "id", this.id));
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		// Sends no body, which is why this class has no body setting.
		builder.setBodyType(BodyType.NONE);
		
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
}
