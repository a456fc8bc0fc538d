/*
 * Holds the user settings of the Get Thread node and turns them into the parts of a GET request: a
 * thread_id path parameter, an OpenAI-Beta header, no body and a JSON response type. The Result
 * Format value picks one of the two mappers in MAPPERS: a Jolt-driven table with five typed
 * columns, or the plain body mapper. The dialog choices and getResponseMapper both read that same
 * array. validate rejects null or empty settings before they are used.
 */
package com.bratavan.nodes.openai.v1.operation.getthread;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetThreadNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Fills the OpenAI Beta dropdown from OPEN_AI_BETA_VALUES, so the one value it offers is also
	 * the field's default.
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

				@Override
				public List<String> choices(NodeParametersInput context) {
					return Arrays.asList(OPEN_AI_BETA_VALUES);
				}

			}

	/**
	 * Defaults to the first entry of OPEN_AI_BETA_VALUES. Static fields are initialized when the
	 * class loads, before any instance field, so the array's later position does not leave this
	 * null.
	 */
	@Widget(title = "OpenAI Beta", description = """
			Calls to the Assistants API require that you pass a beta HTTP header.
					""")
			@Migrate(loadDefaultIfAbsent = true)
			@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
			String openAIBeta = OPEN_AI_BETA_VALUES[0];

	private static final String[] OPEN_AI_BETA_VALUES =
			new String[] {
				"assistants=v2",
			};

	/**
	 * Starts as null, so validate fails until an ID is entered. loadDefaultIfAbsent puts that null
	 * back when saved settings lack this key.
	 */
	@Widget(title = "Thread Id", description = """
			The ID of the thread to retrieve.
					""")
			@Migrate(loadDefaultIfAbsent = true)
			@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
			String threadId = null;

	/**
	 * Stores a mapper identifier, not the mapper. The default is the identifier of MAPPERS[0], the
	 * structured table.
	 */
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
					<li><b>Object:</b> The object type, which is always <tt>thread</tt>.</li>
					<li><b>Created At:</b> The Unix timestamp (in seconds) for when the thread was created.</li>
					<li><b>Tool Resources:</b> A set of resources that are made available to the assistant's tools in this thread. The resources are specific to the type of tool. For example, the <tt>code_interpreter</tt> tool requires a list of file IDs, while the <tt>file_search</tt> tool requires a list of vector store IDs.</li>
					<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
			useful for storing additional information about the object in a structured
			format, and querying for objects via API or the dashboard.</p>
			<p>Keys are strings with a maximum length of 64 characters. Values are strings
			with a maximum length of 512 characters.</p></li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
			""")
			@Migration(NodeParametersUtils.ResponseMapperMigration.class)
			@ChoicesProvider(GetThreadNodeParametersResponseMapperChoicesProvider.class)
			String resultFormat = MAPPERS[0].identifier();

	/**
	 * The Jolt shift spec moves each response field into row 0 at a fixed column index, and the
	 * addBodyColumn calls must follow that index order. For example, created_at goes to
	 * rows[0][2], the third column, Created At, typed as long. Changing one side without the other
	 * puts values under the wrong column and type.
	 */
	private static final ResponseMapper[] MAPPERS =
			new ResponseMapper[] {
				new TransformToTableMapper.Builder() //
					.useJoltMapping("""
						[{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","created_at":"rows[0][2]","tool_resources":"rows[0][3]","metadata":"rows[0][4]"}}]""") //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Tool Resources", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()) //
					.build(),
				new SimpleResponseMapper.Builder() //
					.withBody() //
					.build()
			};

	/**
	 * Hands MAPPERS to the shared choices provider, so the dropdown lists exactly the mappers that
	 * getResponseMapper can find.
	 */
	private static final class GetThreadNodeParametersResponseMapperChoicesProvider
			extends
				NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. An identifier missing from
	 * MAPPERS, null included, ends in NoSuchElementException from orElseThrow.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Checks the three settings in this order and reports only the first null or empty one. A
	 * missing OpenAI Beta therefore hides a missing Thread Id.
	 */
	public void validate() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (threadId == null || threadId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Thread Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * The name thread_id matches the placeholder in the factory's /threads/{thread_id} template.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("thread_id", threadId));
		return params;
	}

	/**
	 * Sends the chosen beta value as the OpenAI-Beta header, which the field description says
	 * Assistants API calls need.
	 */
	@Override
	public List<Param> getHeaderParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	/**
	 * The GET sends no payload, so the body type is NONE and getJsonBody returns null.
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
