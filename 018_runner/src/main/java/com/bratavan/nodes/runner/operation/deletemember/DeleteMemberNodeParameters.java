/*
 * Holds the Delete Member node's settings and converts them into an HTTP request description. A
 * member ID is entered and a result format is chosen from MAPPERS, a static list filled once with
 * a simple response mapper plus any extension mappers matching the DeleteMember operation, then
 * sorted by priority. validate rejects a missing ID or format. getRequestParams then builds a
 * DELETE on /member/{id} with the ID as a path parameter and no body, and passes the selected
 * format identifier with the mapper list.
 */
package com.bratavan.nodes.runner.operation.deletemember;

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

@SuppressWarnings("restriction")
final class DeleteMemberNodeParameters
        implements HttpRequestNodeParameters {

    /**
     * Null by default, so validate fails on a new node until an ID is typed in. The not-empty text
     * validation also marks a blank entry in the dialog.
     */
    @Widget(title = "ID", description = """
\tStringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Takes the identifier of the first mapper in sorted order as its default. Instance fields are
     * set only after the static block has filled MAPPERS, and the simple mapper is always added
     * there, so the list is not empty at this point.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
\t<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteMemberNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class DeleteMemberNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("DeleteMember"));
        // Orders the mappers by ascending priority. Because List.sort is stable, mappers sharing a
        // priority keep the order they were added in, with the simple mapper first among them.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

        builder.setMethod("DELETE");
        builder.setPath("/member/{id}");

        // The parameter name matches the {id} placeholder in the path template set above.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));

        builder.setBodyType(BodyType.NONE);

        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
