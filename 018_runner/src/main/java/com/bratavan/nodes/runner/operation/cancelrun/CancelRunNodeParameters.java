/*
 * Holds the dialog settings for the Cancel Run node and turns them into an HTTP request
 * description. The user gives a run ID and picks a result format from response mappers built once
 * per class. validate rejects blank values, and getRequestParams builds a bodiless POST with the
 * ID as a path parameter and the chosen mapper.
 */
package com.bratavan.nodes.runner.operation.cancelrun;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class CancelRunNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, and Migrate loads that default when saved settings lack the key, so validate
     * is what stops a missing ID from reaching the request.
     */
    @Widget(title = "ID", description = """
        	Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * The default is whatever mapper sorts first; MAPPERS always holds at least the simple mapper,
     * so get(0) cannot fail, and static init has filled the list before any instance runs this
     * initializer even though it is declared below.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CancelRunNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class CancelRunNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CancelRun"));
        // List.sort is stable, so an extension mapper with the same priority as the simple mapper
        // stays behind it and does not become the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority)); // order by priority
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) throw new InvalidSettingsException("Value for “ID” is required.");
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/run/{id}/cancel");
        // The parameter name "id" matches the {id} placeholder in the path template.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);
        // Looks the mapper up by the stored identifier in the same list the dialog offers as
        // choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
