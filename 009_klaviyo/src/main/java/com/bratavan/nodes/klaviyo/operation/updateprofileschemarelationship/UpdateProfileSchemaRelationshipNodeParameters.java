/*
 * Holds the settings for the PATCH on an object schema's profile relationship and turns them into
 * a request description. Id, revision and body are text settings, and the result format is chosen
 * from a static list of response mappers. validate rejects a missing id, revision or format.
 * getRequestParams puts the id into the path, the revision into a header and the body into the
 * JSON payload, then picks the mapper that matches resultFormat. The mapper list is filled and
 * sorted once in a static block, and its first entry supplies the default format.
 */
package com.bratavan.nodes.klaviyo.operation.updateprofileschemarelationship;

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

/**
 * This class holds all node values to be saved and loaded.
 *
 */
final class UpdateProfileSchemaRelationshipNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Required by validate and sent as the path parameter whose name matches the {id} placeholder
	 * in the path template.
	 */
	@Widget(title = "Id", description = """
		The ULID ID of the object schema.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent as the revision header; because loadDefaultIfAbsent is set, older saved settings that
	 * lack this key get the fixed default string.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Handed to setJsonBody as-is; the string is not parsed or checked here.
	 */
	@Widget(title = "Body", description = """
		Update a relationship between an object schema and a profile
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Stores only a mapper identifier. The default is read from MAPPERS.get(0) when an instance is
	 * built, which is after the static block has sorted the list. ResponseMapperMigration is
	 * applied when settings are loaded.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(UpdateProfileSchemaRelationshipNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Feeds the dialog's result-format choices from the same MAPPERS list that getRequestParams
	 * selects from, so each offered identifier has a matching mapper.
	 */
	private static final class UpdateProfileSchemaRelationshipNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Built without withBody, which matches the status-only raw response listed in the Result
		// Format description.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.build());
		// Appends whatever ExtensionResponseMapper returns for this operation id, so the list can
		// hold more than the one built-in mapper.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_profile_schema_relationship"));
		// Sorts in ascending priority, so the lowest priority value lands at index 0 and becomes
		// the default format. With no extension mappers, the simple mapper stays at index 0.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * The checks run in field order, so if both id and revision are empty, only the Id message is
	 * thrown.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Assembles the request from the method, the path template, the id path parameter, the
	 * revision header and the JSON body, then the mapper named by resultFormat. It does not call
	 * validate itself.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var requestBuilder = new HttpRequestParams.Builder();
		requestBuilder.setMethod("PATCH");
		requestBuilder.setPath("/api/object-schemas/{id}/relationships/profile-object-schemas");
		requestBuilder.addParam(new Param(ParamType.PATH, "id", id));
		requestBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
		requestBuilder.setBodyType(BodyType.JSON);
		requestBuilder.setJsonBody(body);
		requestBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return requestBuilder.build();
	}
}
