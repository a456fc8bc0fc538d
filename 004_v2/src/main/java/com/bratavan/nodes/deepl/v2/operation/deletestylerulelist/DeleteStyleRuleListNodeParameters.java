/*
 * Holds the settings for deleting a style rule list and turns them into a DELETE request on
 * /v3/style_rules/{style_id}. The style ID fills the path parameter, and the result format chooses
 * one entry of MAPPERS. MAPPERS is a static list made once from the plain response mapper and any
 * extension mappers registered for deleteStyleRuleList, sorted by priority. That list serves both
 * the dialog's choices and the request builder. validate rejects a null or empty style ID or
 * format.
 */
package com.bratavan.nodes.deepl.v2.operation.deletestylerulelist;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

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

final class DeleteStyleRuleListNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * Defaults to null, and settings lacking this key load that default, so validate fails until
     * an ID is entered; a value of only spaces is not empty and passes.
     */
    @Widget(title = "Style Id", description = "The unique ID of the style rule list\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String styleId = null;

    /**
     * Set to the identifier of the first mapper after sorting. MAPPERS is filled during static
     * initialisation, before any instance exists, and always contains the simple mapper, so get(0)
     * never meets an empty list.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteStyleRuleListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the same MAPPERS list used by getRequestParams, so the dialog offers only mappers
     * the request can select.
     */
    private final static class DeleteStyleRuleListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {// NOSONAR

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null is the field default and empty is what a cleared text field holds; both stop the
        // node here.
        if (null == styleId || styleId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Style Id” is required.");
        }

        if (null == resultFormat || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("deleteStyleRuleList"));
        // Ordering is stable, so equal priorities keep insertion order; a tie with the simple
        // mapper keeps it first and therefore the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/v3/style_rules/{style_id}");
        
        // The name "style_id" must equal the placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "style_id", styleId));
        
        
        builder.setBodyType(BodyType.NONE);
        // Selects by the stored identifier from the same sorted list the choices provider shows.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
