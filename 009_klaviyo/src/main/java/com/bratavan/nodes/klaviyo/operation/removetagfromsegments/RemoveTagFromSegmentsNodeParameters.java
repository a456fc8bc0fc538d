/*
 * Holds the dialog settings for the tag-from-segments removal call and turns them into a DELETE
 * request. The tag id fills the path placeholder, the revision becomes a header and the body text
 * goes out as JSON. The chosen result format selects a response mapper. The shared model can call
 * validate to reject missing values, and getRequestParams builds the request. Both the
 * result-format choices provider and the request builder read the same static mapper list.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromsegments;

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

final class RemoveTagFromSegmentsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Substituted into the {id} placeholder of the request path. It starts as null, so validate
	 * rejects a freshly created node until an id is entered.
	 */
	@Widget(title = "Id", description = """
			The Tag ID
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Sent unchanged as the JSON request body; this class neither parses nor checks its content.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String body = null;

    /**
     * Returns the same static list that getRequestParams passes to the builder, so the dialog
     * offers exactly the mappers the request chooses from.
     */
    private final static class RemoveTagFromSegmentsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Defaults to the identifier of the mapper at index 0 after the priority sort. The static
     * block fills the list before any instance can exist, so get(0) always finds at least the
     * simple mapper.
     */
    @Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RemoveTagFromSegmentsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * The simple status-only mapper is always added first. Extension mappers registered for this
     * operation id follow, and the list is then sorted by ascending priority. List.sort is stable,
     * so mappers with equal priority keep this insertion order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("remove_tag_from_segments"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in field order and throw on the first failure, so only one missing value is
		// reported per call.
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
		var httpRequestParamsBuilder = new HttpRequestParams.Builder();
		httpRequestParamsBuilder.setMethod("DELETE");
		httpRequestParamsBuilder.setPath("/api/tags/{id}/relationships/segments");
		httpRequestParamsBuilder.addParam(new Param(ParamType.PATH, "id", id));
		httpRequestParamsBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
		httpRequestParamsBuilder.setBodyType(BodyType.JSON);
		httpRequestParamsBuilder.setJsonBody(body);
		// Passes the sorted mapper list and the stored identifier to the builder, which chooses
		// how the response becomes the output table.
		httpRequestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return httpRequestParamsBuilder.build();
	}
	
}
