/*
 * Holds the settings of the court delete request, a numeric court id and the name of a response
 * mapper, and turns them into request parameters. Mappers live in one static list, filled and
 * sorted when the class loads, that both supplies the format choices and is searched when the
 * request is built.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsdelete;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class CourtsDeleteNodeParameters implements HttpRequestNodeParameters {
	@Widget(
		title = "Id",
		description = "Ein eindeutiger Ganzzahl-Wert, der court identifiziert.\n"
	)
		@Migrate(loadDefaultIfAbsent = true)
@NumberInputWidget
	int id = 0;

	@Widget(
		title = "Result Format",
		description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CourtsDeleteNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_courts_delete"));
		// Sorting by ascending priority decides which mapper comes first and so becomes the
		// default format; an extension mapper with a lower priority than the built-in body mapper
		// would take that place.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class CourtsDeleteNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		if(resultFormat == null || resultFormat.isEmpty()){
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/courts/{id}/");
		// The param named id supplies the {id} placeholder in the path; id defaults to 0 and
		// validate does not check it.
		builder.addParam(new Param(ParamType.PATH, "id",
id
));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
