/*
 * Holds the Delete Environment dialog settings and turns them into an HTTP request description.
 * One static list of response mappers, sorted by priority, feeds three places: the result-format
 * default, the dialog choices and getRequestParams. validate rejects a missing ID or result
 * format. getRequestParams then builds a bodiless DELETE with the ID as its path parameter.
 */
package com.bratavan.nodes.runner.operation.deleteenvironment;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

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

/**
 * This is parameters class of the DeleteEnvironment node.
 */
final class DeleteEnvironmentNodeParameters implements HttpRequestNodeParameters {
	/**
	 * This list must be filled before any instance exists, because the resultFormat initializer
	 * reads its first entry. The static block below runs at class load, so the list is ready by
	 * then.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("DeleteEnvironment"));
		// The sort is stable and ascending, so the smallest priority lands at index 0 and becomes
		// the default. The simple mapper stays first only if no extension mapper has a lower
		// priority value.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

    /**
     * Starts as null, so a new node fails validate until a value is entered. Only emptiness is
     * checked, not the 24-character hex form the description names.
     */
    @Widget(title = "ID", description = """
    		\tStringified ObjectId (hexadecimal string with 24 characters).
    		See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
    		""")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    private static final class DeleteEnvironmentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteEnvironmentNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

    @Override
    public void validate() throws InvalidSettingsException {
        // Whitespace-only input passes, because only null and empty are rejected.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/environment/{id}");

		// The parameter name matches the {id} placeholder in the path template.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.setBodyType(BodyType.NONE);

		// resultFormat is an identifier, matched against the same shared list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		
		return builder.build();
	}
}
