/*
 * Holds the dialog settings for the conversation message node and turns them into a POST request
 * to the conversation messages path, with a revision header and a JSON body. A static list of
 * response mappers is built once and sorted by priority. That list supplies both the Result Format
 * choices and the mapper picked at request time, so the dialog and the request see the same
 * entries.
 */
package com.bratavan.nodes.klaviyo.operation.createconversationmessage;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class CreateConversationMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the revision header; validate() rejects a null or empty value.
     */
    @Widget(title = "Revision", description = """
    		API endpoint revision (format: YYYY-MM-DD[.suffix])
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null and is passed unchanged to setJsonBody as the request body; only the dialog
     * widget checks that it is non-empty.
     */
    @Widget(title = "Body", description = """
			Create a conversation message
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of the first mapper after sorting, which is the one with the
     * lowest priority value. The static block has already filled MAPPERS by the time any instance
     * is created.
     */
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateConversationMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dialog the same MAPPERS list that the request uses, so each format offered can be
     * resolved later by pickResponseMapper.
     */
    private static final class CreateConversationMessageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    	@Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Holds the pass-through mapper without body plus any extension mappers registered for
     * create_conversation_message. With no extensions the list has one entry, and that entry is
     * also the default format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	// Pass-through mapper
    	MAPPERS.add(new SimpleResponseMapper.Builder().build());

        // Extension mappers matching this operation ID
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_conversation_message"));

        // Sort mappers by their priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks only revision and result format; a null or empty value in either stops the node with
     * a message naming the field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/conversation-messages");
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Resolves the mapper from the same list that fed the dialog, using the stored identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
