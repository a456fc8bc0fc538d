/*
 * Defines the settings of a node that POSTs a JSON body to the /api/events endpoint and maps the
 * reply to a table. validate rejects a missing revision or result format, and getRequestParams
 * turns the fields into an HttpRequestParams. MAPPERS is filled once in the static block and
 * shared by the result-format choices and the request builder, so the identifier stored in
 * resultFormat is looked up in the same list the user picked it from.
 */
package com.bratavan.nodes.klaviyo.operation.createevent;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Create Event
 */
@SuppressWarnings("restriction")
final class CreateEventNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Sent as the revision header on each request; with loadDefaultIfAbsent, settings saved
	 * without this key load this default instead of failing.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";


    @Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds the identifier of one entry of MAPPERS. The default is read when an instance is built,
     * after the static block has filled and sorted the list, so it is the mapper with the lowest
     * priority value; the simple mapper is always added, so get(0) has an element to return.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateEventNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Hands the dialog the same MAPPERS list that getRequestParams searches, so every offered
	 * choice has a matching mapper.
	 */
	private static final class CreateEventNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
        // Built without withBody, unlike the flow node's simple mapper, which fits the Raw
        // Response description above listing only status.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_event"));
        // Sorts by ascending priority; List.sort is stable, so mappers with equal priority keep
        // the order they were added in, and the first element afterwards becomes the resultFormat
        // default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Throws for a null or empty Revision or Result Format; a value of only spaces passes, since
	 * only isEmpty is checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (Objects.isNull(revision) || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (Objects.isNull(resultFormat) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds a POST to /api/events with the revision header and the Body setting as JSON. The mapper
	 * is chosen from MAPPERS by the stored identifier.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/events");
		// The revision goes out as a request header, not as a query parameter.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
        builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
