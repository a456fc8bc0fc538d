/*
 * Holds the dialog settings for the Invalidate Environment node and turns them into a PUT request.
 * The user enters an environment ID and picks a result format from a static list of response
 * mappers. validate rejects missing values, and getRequestParams places the ID in the path and
 * selects the mapper whose identifier equals resultFormat. The dialog's choices and the request
 * builder read the same list, so any format the dialog offers can be resolved at request time.
 */
package com.bratavan.nodes.runner.operation.invalidateenvironment;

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

final class InvalidateEnvironmentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fields keep their initializers here, so id starts as null and validate fails until an ID is
     * set.
     */
    InvalidateEnvironmentNodeParameters() {
    }

    /**
     * 	Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
*/
    @Widget( //
            title = "ID", //
            description = "\tStringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    
    /**
     * <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the HTTP status code.</p>
     */
    @Widget( //
            title = "Result Format", //
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n" //
    )    
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(InvalidateEnvironmentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Although declared after resultFormat, this list is static and is filled during class
     * initialization, so it is complete before any instance reads its first entry as the default
     * format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder()
                        .build());
        
        // Mappers that extensions register for the InvalidateEnvironment operation id are appended
        // after the built-in raw-response mapper.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("InvalidateEnvironment"));
        // The ascending sort by priority decides the default format: whichever mapper has the
        // lowest priority moves to index 0, so an extension mapper ranked below the built-in one
        // would become the initial resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Backs the Result Format dropdown with the same MAPPERS list that getRequestParams searches.
     */
    private static final class InvalidateEnvironmentNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return InvalidateEnvironmentNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both null and the empty string are rejected; an ID of "" fails here even though it is
        // not null.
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

        builder.setMethod("PUT");
        builder.setPath("/environment/{id}/invalidate");
        // The PATH parameter named id matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.setBodyType(BodyType.NONE);

        // Chooses among MAPPERS by the stored resultFormat identifier, the same identifiers the
        // dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
