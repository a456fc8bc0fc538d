/*
 * Holds the settings for the annotation label DELETE node and turns them into a request
 * description. The label id fills the path template, no body is sent, and the response is read as
 * JSON. The response mapper is chosen by the resultFormat identifier from a static,
 * priority-sorted MAPPERS list. That same list object also feeds the dropdown choices, so the
 * options the user sees and the options used at request time cannot drift apart.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsdelete;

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

@SuppressWarnings("restriction")
final class AnnotationLabelsDeleteNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Defaults to 0, and falls back to 0 when a saved setting lacks it. No range check is made, so
	 * 0 or a negative id goes into the path unchanged.
	 */
	@Widget(
			title = "Id",
			description = """
						Ein eindeutiger Ganzzahl-Wert, der Label identifiziert.
						"""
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
	@ChoicesProvider(AnnotationLabelsDeleteNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat;

	/**
	 * Shared by all instances and by the choices provider. It is filled once in the static block
	 * and not changed afterwards by the code shown.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();

	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_annotation_labels_delete"));
		// The sort is stable and runs by ascending priority, so it decides which mapper sits at
		// index 0 and becomes the default. For example, an extension mapper reporting a lower
		// priority than the raw body mapper would move to the front.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private final static class AnnotationLabelsDeleteNodeParametersResponseMapperChoicesProvider
				extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared list itself, so the dropdown order is the sorted order.
			return MAPPERS;
		}
	}

	AnnotationLabelsDeleteNodeParameters() {
		// Preselects the first mapper after sorting. The raw body mapper is always added, so
		// get(0) has an element even when no extension mapper matches.
		resultFormat = MAPPERS.get(0).identifier();
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only checks that some format is chosen; whether the identifier still names a known
		// mapper is not checked here.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/annotation_labels/{id}/");
		// A PATH parameter named id, matching the {id} placeholder in the path template above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Passes the same MAPPERS list the dropdown offered together with the stored identifier,
		// so the builder can pick the matching mapper.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
