/*
 * Holds the settings of the chat completion lookup node. The required completion id is sent as the
 * completion_id path parameter, and a Result Format string picks one of two response mappers by
 * identifier. No query parameters or request body are defined here, and validate checks only that
 * both values are present.
 */
package com.bratavan.nodes.openai.v1.operation.getchatcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetChatCompletionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so an unconfigured node fails validate; loadDefaultIfAbsent makes settings
     * that lack this key load that null instead of raising an error.
     */
    @Widget(title = "Completion Id", description = """
    		The ID of the chat completion to retrieve.
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String completionId = null;

	/**
	 * Defaults to the first mapper's identifier, the structured table. getResponseMapper needs
	 * this value to equal one of the MAPPERS identifiers.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>Id:</b> A unique identifier for the chat completion.</li>
		<li><b>Choices:</b> A list of chat completion choices. Can be more than one if <tt>n</tt> is greater than 1.</li>
		<li><b>Created:</b> The Unix timestamp (in seconds) of when the chat completion was created.</li>
		<li><b>Model:</b> The model used for the chat completion.</li>
		<li><b>Service Tier:</b> <p>Specifies the processing type used for serving the request.</p>
<ul>
<li>If set to 'auto', then the request will be processed with the service tier configured in the Project settings. Unless otherwise configured, the Project will use 'default'.</li>
<li>If set to 'default', then the request will be processed with the standard pricing and performance for the selected model.</li>
<li>If set to '<a href="https://platform.openai.com/docs/guides/flex-processing">flex</a>' or '<a href="https://openai.com/api-priority-processing/">priority</a>', then the request will be processed with the corresponding service tier.</li>
<li>When not set, the default behavior is 'auto'.</li>
</ul>
<p>When the <tt>service_tier</tt> parameter is set, the response body will include the <tt>service_tier</tt> value based on the processing mode actually used to serve the request. This response value may be different from the value set in the parameter.</p></li>
		<li><b>System Fingerprint:</b> <p>This fingerprint represents the backend configuration that the model runs with.</p>
<p>Can be used in conjunction with the <tt>seed</tt> request parameter to understand when backend changes have been made that might impact determinism.</p></li>
		<li><b>Object:</b> The object type, which is always <tt>chat.completion</tt>.</li>
		<li><b>Usage:</b> Usage statistics for the completion request.</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetChatCompletionNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift places eight top-level fields into row 0 in the same order as the
     * addBodyColumn calls, so index i in rows[0][i] is column i. For example, created goes to
     * rows[0][2], the Created column typed as a long. choices and usage are nested structures and
     * are kept as JSON cells.
     */
    private final static ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"choices\":\"rows[0][1]\",\"created\":\"rows[0][2]\",\"model\":\"rows[0][3]\",\"service_tier\":\"rows[0][4]\",\"system_fingerprint\":\"rows[0][5]\",\"object\":\"rows[0][6]\",\"usage\":\"rows[0][7]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Choices", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created", LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Model", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Service Tier", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(
					new DataColumnSpecCreator("System Fingerprint", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

	/**
	 * Gives the shared choices provider the same MAPPERS array, keeping the dropdown options
	 * identical to the mappers that getResponseMapper searches.
	 */
	private static final class GetChatCompletionNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. A null or unknown value
        // finds none, and orElseThrow then raises NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(this.resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * resultFormat is checked for presence only, not matched against the mapper identifiers.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Check for missing or empty required parameters
        if (this.completionId == null || this.completionId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Completion Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Exactly one path parameter, whose name must match the {completion_id} placeholder in the
        // factory's request path.
        var params = new ArrayList<Param>();

        // Add required path parameters
        params.add(new HttpRequestNodeParameters.Param("completion_id", this.completionId));

        return params;
    }

    /**
     * This GET request has no body, so getJsonBody returns null to match.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
