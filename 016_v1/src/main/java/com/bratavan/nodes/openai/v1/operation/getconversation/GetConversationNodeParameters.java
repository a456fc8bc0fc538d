/*
 * Holds the settings for fetching a single conversation and supplies them to the shared HTTP
 * request model. The conversation id fills the only path parameter, and the chosen Result Format
 * identifier picks one of the mappers in MAPPERS. The same array feeds the format choices, so the
 * choices and the lookup stay in step. The request has no body, and validate blocks execution
 * until both the id and the format are non-empty.
 */
package com.bratavan.nodes.openai.v1.operation.getconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetConversationNodeParameters implements HttpRequestNodeParameters {
	/**
	 * validate rejects null or "", but an id of only spaces passes, because isEmpty checks only
	 * for length zero.
	 */
	@Widget(title = "Conversation Id", description = """
			The ID of the conversation to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String conversationId = null;

	/**
	 * The default is MAPPERS[0], the structured table. Reading the static array here is legal
	 * despite its later declaration, because static initialization finishes before any instance is
	 * created.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>Id:</b> The unique ID of the conversation.</li>
		<li><b>Object:</b> The object type, which is always <tt>conversation</tt>.</li>
		<li><b>Metadata:</b> Set of 16 key-value pairs that can be attached to an object. This can be \
        useful for storing additional information about the object in a structured \
        format, and querying for objects via API or the dashboard.
Keys are strings with a maximum length of 64 characters. Values are strings \
        with a maximum length of 512 characters.</li>
		<li><b>Created At:</b> The time at which the conversation was created, measured in seconds since the Unix epoch.</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(GetConversationNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private final static class GetConversationNodeParametersResponseMapperChoicesProvider
			extends ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Index 0 is the default format. The Jolt shift puts id, object, metadata and created_at into
	 * cells 0 to 3 of a single row, matching the order of the addBodyColumn calls. created_at, in
	 * seconds since the epoch, lands in the Long column Created At.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			// Structured Table
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"metadata\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Metadata", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec()).build(),
			// Raw Response
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, or
	 * resultFormat is null, orElseThrow throws NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks both values for null or empty. The first missing one aborts with an
	 * InvalidSettingsException naming that field.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (conversationId == null || conversationId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cConversation Id\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * Returns a one-element list whose name matches the placeholder in the factory's path
	 * template.
	 */
	@Override
	public List<Param> getPathParams() {
		ArrayList<Param> params = new ArrayList<>();

		params.add(new Param("conversation_id", conversationId));

		return params;
	}

	/**
	 * A GET with no body, which is why getJsonBody returns null.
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
