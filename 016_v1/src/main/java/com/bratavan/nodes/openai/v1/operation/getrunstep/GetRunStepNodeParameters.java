/*
 * Supplies the settings for a node that fetches one run step, and turns them into the parts of an
 * HTTP GET request. The request code reads the path, query and header parameters, body type and
 * response type from here, after validate() has checked the required fields. The stored result
 * format is an identifier string that getResponseMapper() matches against MAPPERS: either a Jolt
 * shift that spreads the response fields over one typed row, or a simple mapper that keeps the
 * body. The include[] values appear in the dialog and in the query only while includeEnabled is
 * true, and a custom persistor stores them as a plain string array.
 */
package com.bratavan.nodes.openai.v1.operation.getrunstep;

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
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * GetRunStepNodeParameters class
 * ===============
 * 
 * 
 * This class holds and validates the parameters required for performing a GET
 * request to the OpenAI API's "/threads/{thread_id}/runs/{run_id}/steps/{step_id}" endpoint.
 * 
 * 
 * Key Elements of this Class
 * -------------------
 * - openAIBeta: A String instance representing the 'OpenAI-Beta' header parameter.
 * - threadId: A String instance representing the 'thread_id' path parameter.
 * - runId: A String instance representing the 'run_id' path parameter.
 * - stepId: A String instance representing the 'step_id' path parameter.
 * - includeEnabled: A boolean instance representing if the optional 'include[]' query parameter is provided.
 * - include: An array of Include instances representing the optional 'include[]' query parameter.
 * - resultFormat: A String instance representing the mapper format for the response data.
 */
class GetRunStepNodeParameters implements HttpRequestNodeParameters {

	/**
	 * StringChoicesProvider for the OpenAI Beta
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

		/**
		 * Offers a fixed list rather than free text, so the dropdown holds exactly the entries of
		 * OPEN_AI_BETA_VALUES, currently one.
		 */
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(OPEN_AI_BETA_VALUES);
		}

	}

	/**
	 * With loadDefaultIfAbsent, settings saved without this key load the default value instead of
	 * failing.
	 */
	@Widget(title = "OpenAI Beta", description = """
			Calls to the Assistants API require that you pass a beta HTTP header.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
	String openAIBeta = OPEN_AI_BETA_VALUES[0];
	/**
	 * Static fields are set when the class loads, before any instance initializer runs, so the
	 * openAIBeta default can read this array even though it is declared below it.
	 */
	private static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };

	/**
	 * Starts as null, so a fresh node fails validate() until an ID is entered; the widget's
	 * non-empty check applies only to dialog input.
	 */
	@Widget(title = "Thread Id", description = """
			The ID of the thread to which the run and run step belongs.
			""")

	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) 
	String threadId = null;
	// also used in validate() 

	@Widget(title = "Run Id", description = """
			The ID of the run to which the run step belongs.
			""")

	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) 
	String runId = null;
	// also used in validate() 

	@Widget(title = "Step Id", description = """
			The ID of the run step to retrieve.
			""")

	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) 
	String stepId = null;
	// also used in validate() 

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Bound through IncludeEnabledRef to the SHOW effect on include, and also read by
	 * getQueryParams, so switching it off hides the values and drops them from the request without
	 * clearing them.
	 */
	@Widget(title = "Set Include[]", description = """
			Enable to set the optional field <b>Include[]</b>""")

	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	/**
	 * Defaults to one element holding the only allowed value, so enabling the toggle at once sends
	 * a usable include[] entry.
	 */
	@Widget(title = "Include[]", description = """
					<p>A list of additional fields to include in the response. \
				Currently the only supported value is <tt>\
				step_details.tool_calls[*].file_search.results[*].content</tt> \
				to fetch the file search result content.</p>
				<p>See the <a href=\
				"https://platform.openai.com/docs/assistants/tools/file-search#customizing-file-search-settings">\
				file search tool documentation</a> for more information.</p>
				""")

	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(IncludePersistor.class) 
	Include[] include = { new Include(INCLUDE_VALUES[0]) };
	/**
	 * Shared by the include default and IncludeChoicesProvider; like OPEN_AI_BETA_VALUES, it is
	 * initialized before any instance exists.
	 */
	private static final String[] INCLUDE_VALUES = { "step_details.tool_calls[*].file_search.results[*].content" };

	/**
	 * Holds a mapper identifier, not the mapper itself; the default is MAPPERS[0], the structured
	 * table, and the Migration annotation handles stored settings in other forms.
	 */
	@Widget(title = "Result Format", description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Id:</b> The identifier of the run step, which can be referenced in API endpoints.</li>
						<li><b>Object:</b> The object type, which is always <tt>thread.run.step</tt>.</li>
						<li><b>Created At:</b> The Unix timestamp (in seconds) for when the run step was created.</li>
						<li><b>Assistant Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> associated with the run step.</li>
						<li><b>Thread Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> that was run.</li>
						<li><b>Run Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/runs">run</a> that this run step is a part of.</li>
						<li><b>Type:</b> The type of run step, which can be either <tt>message_creation</tt> or <tt>tool_calls</tt>.</li>
						<li><b>Status:</b> The status of the run step, which can be either <tt>in_progress</tt>, <tt>cancelled</tt>, <tt>failed</tt>, <tt>completed</tt>, or <tt>expired</tt>.</li>
						<li><b>Step Details:</b> The details of the run step.</li>
						<li><b>Last Error:</b> The last error associated with this run step. Will be <tt>null</tt> if there are no errors.</li>
						<li><b>Expired At:</b> The Unix timestamp (in seconds) for when the run step expired. A step is considered expired if the parent run is expired.</li>
						<li><b>Cancelled At:</b> The Unix timestamp (in seconds) for when the run step was cancelled.</li>
						<li><b>Failed At:</b> The Unix timestamp (in seconds) for when the run step failed.</li>
						<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the run step completed.</li>
						<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
				useful for storing additional information about the object in a structured
				format, and querying for objects via API or the dashboard.</p>
				<p>Keys are strings with a maximum length of 64 characters. Values are strings
				with a maximum length of 512 characters.</p></li>
						<li><b>Usage:</b> Usage statistics related to the run step. This value will be <tt>null</tt> while the run step's status is <tt>in_progress</tt>.</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
				""")

	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetRunStepNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Index 0 is the default format. The Jolt shift writes each JSON field to rows[0][i], and i
	 * must match the position of the body column added below; for example, created_at goes to
	 * rows[0][2], the third column, "Created At", typed as LongCell. Nested objects such as
	 * step_details and usage land in JSON cells.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","created_at":"rows[0][2]","assistant_id":"rows[0][3]","thread_id":"rows[0][4]","run_id":"rows[0][5]","type":"rows[0][6]","status":"rows[0][7]","step_details":"rows[0][8]","last_error":"rows[0][9]","expired_at":"rows[0][10]","cancelled_at":"rows[0][11]","failed_at":"rows[0][12]","completed_at":"rows[0][13]","metadata":"rows[0][14]","usage":"rows[0][15]"}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Assistant Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Thread Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Run Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Step Details", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Last Error", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Expired At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Cancelled At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Failed At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build(), };

	/**
	 * Hands MAPPERS to the shared choices provider so the Result Format dropdown lists these two
	 * mappers.
	 */
	private static final class GetRunStepNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat; if none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst().orElseThrow();
	}

	/**
	 * Validate all non-optional parameters for null and empty values 
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// The checks run in field order and stop at the first failure, so only one missing value
		// is reported at a time; includeEnabled and include are optional and not checked.
		if (openAIBeta == null || openAIBeta.isEmpty())
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		if (threadId == null || threadId.isEmpty())
			throw new InvalidSettingsException("Value for “Thread Id” is required.");
		if (runId == null || runId.isEmpty())
			throw new InvalidSettingsException("Value for “Run Id” is required.");
		if (stepId == null || stepId.isEmpty())
			throw new InvalidSettingsException("Value for “Step Id” is required.");
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	@Override
	public String getResponseType() {
		// The endpoint returns JSON, so this fixed value describes the response for every result
		// format.
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		// The names must match the {thread_id}, {run_id} and {step_id} placeholders in the path
		// template the factory passes to buildExecute.
		final var params = new ArrayList<HttpRequestNodeParameters.Param>();
		params.add(new HttpRequestNodeParameters.Param("thread_id", threadId));
		params.add(new HttpRequestNodeParameters.Param("run_id", runId));
		params.add(new HttpRequestNodeParameters.Param("step_id", stepId));
		return params;
	}

	@Override
	public List<Param> getQueryParams() {
		// A fresh list on each call, so callers get no shared state.
		final var params = new ArrayList<HttpRequestNodeParameters.Param>();
		// When disabled, an empty list is returned, even if include still holds values.
		if (includeEnabled) {
			// Adds one Param per element, all named include[], so two elements give two entries
			// with that name and an empty array gives none.
			Arrays.stream(include).forEach(s -> params.add(new HttpRequestNodeParameters.Param("include[]", s.text)));
		}
		return params;
	}

	@Override
	public List<Param> getHeaderParams() {
		final var params = new ArrayList<HttpRequestNodeParameters.Param>();
		// Sends the selected beta value under the OpenAI-Beta header; validate() has already
		// rejected a null or empty value.
		params.add(new HttpRequestNodeParameters.Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// A GET carries no body, so no body type is declared.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		// Null matches BodyType.NONE; there is no JSON body to send.
		return null;
	}

	/** 
	 * Holds a single value of the "include[]" query parameter, as an element of the array widget. 
	 */
	static final class Include implements WidgetGroup {

		/**
		 * The empty title and description leave only the dropdown on each array row.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		/**
		 * Restricts each element to INCLUDE_VALUES, so a row can hold only the listed field path.
		 */
		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		/**
		 * Creates an element whose text stays null until it is set.
		 */
		Include() {
		}

		/**
		 * Used by IncludePersistor.load through Include::new, turning each stored string into one
		 * element.
		 */
		Include(String text) {
			super();
			this.text = text;
		}
	}

	/**
	 * Persists the "include" values as a plain string array under CONFIG_KEY. 
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		/**
		 * The same key is used in load, save and getConfigPaths, so all three refer to one stored
		 * entry.
		 */
		final static String CONFIG_KEY = "include";

		@Override
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Reads the whole array at once; the method declares InvalidSettingsException for
			// settings it cannot read.
			final var array = settings.getStringArray(CONFIG_KEY);
			// Keeps order and length: a stored ["a", "b"] becomes two Include elements with those
			// texts.
			return Arrays.stream(array).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(Include[] obj, NodeSettingsWO settings) {
			// The reverse of load, storing only each element's text; an element with null text is
			// saved as a null entry.
			final var array = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, array);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports a single path of one key, the same place where save writes the array.
			return new String[][] { new String[] { CONFIG_KEY } };
		}

	}

}
