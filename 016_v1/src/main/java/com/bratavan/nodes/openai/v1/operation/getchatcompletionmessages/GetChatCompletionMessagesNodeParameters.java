/*
 * Holds the user settings for listing a stored chat completion's messages and turns them into the
 * parts of the HTTP request and the table mapping. The completion id becomes the single path
 * parameter. The after, limit and order values are each sent as a query parameter only when their
 * companion toggle is on. Result Format stores a mapper identifier taken from MAPPERS, and
 * getResponseMapper resolves it back to a mapper. validate rejects a missing id or format, and the
 * request carries no body.
 */
package com.bratavan.nodes.openai.v1.operation.getchatcompletionmessages;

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
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetChatCompletionMessagesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * validate rejects null or "", but an id made only of spaces still passes validate, because
	 * isEmpty tests only for length zero.
	 */
	@Widget(title = "Completion Id", description = """
			The ID of the chat completion to retrieve messages from.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String completionId = null;

	/**
	 * Drives both the visibility of the After widget, through AfterEnabledRef, and whether
	 * getQueryParams sends after at all.
	 */
	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {
	}

	/**
	 * Hiding the widget does not clear this value; it is left out of the request only because
	 * getQueryParams checks afterEnabled.
	 */
	@Widget(title = "After", description = """
			Identifier for the last message from the previous pagination request.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = EffectType.SHOW)
	String after = null;

	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to 20, but no limit parameter is sent unless limitEnabled is true.
	 */
	@Widget(title = "Limit", description = """
			Number of messages to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	int limit = 20;

	@Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
	@ValueReference(OrderEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {
	}

	/**
	 * Restricted to asc or desc by OrderChoicesProvider, and sent only when orderEnabled is true.
	 */
	@Widget(title = "Order", description = """
			Sort order for messages by timestamp. Use <tt>asc</tt> for ascending order or <tt>desc</tt> for descending order. Defaults to <tt>asc</tt>.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "asc";

	/**
	 * Reads ORDER_VALUES when choices is called, so declaring the array after this class causes no
	 * ordering problem.
	 */
	private final static class OrderChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(ORDER_VALUES);
		}
	}

	private static final String[] ORDER_VALUES = { "asc", "desc" };

	/**
	 * The default is the identifier of MAPPERS[0], the structured table. An instance initializer
	 * may read the later-declared static MAPPERS because static initialization completes before
	 * any instance exists.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> The type of this object. It is always set to &quot;list&quot;.</li>
				<li><b>Data:</b> An array of chat completion message objects.</li>
				<li><b>First Id:</b> The identifier of the first chat message in the data array.</li>
				<li><b>Last Id:</b> The identifier of the last chat message in the data array.</li>
				<li><b>Has More:</b> Indicates whether there are more chat messages available.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(GetChatCompletionMessagesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Feeds the same MAPPERS array to the shared provider, so the offered formats are exactly
	 * those getResponseMapper can resolve.
	 */
	private final static class GetChatCompletionMessagesNodeParametersResponseMapperChoicesProvider
			extends ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Index 0 is the default format. The Jolt shift spec moves each top-level response field into
	 * cell n of row 0. That n lines up with the n-th addBodyColumn call, so has_more lands in
	 * column 4, the boolean Has More.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			// Structured Table
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCellFactory.TYPE).createSpec())
					.build(),
			// Raw Response
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Searches MAPPERS by identifier. If resultFormat matches none of them, including when it is
	 * null, orElseThrow raises NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	@Override
	public void validate() throws InvalidSettingsException {
		if (completionId == null || completionId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cCompletion Id\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		ArrayList<Param> params = new ArrayList<>();

		params.add(new Param("completion_id", completionId));

		return params;
	}

	@Override
	public List<Param> getQueryParams() {
		ArrayList<Param> params = new ArrayList<>();

		// Each optional field is added only under its toggle. With all toggles off, the list is
		// empty; with only limitEnabled on, it holds one limit entry of 20.
		if (afterEnabled) {
			params.add(new Param("after", after));
		}
		if (limitEnabled) {
			params.add(new Param("limit", limit));
		}
		if (orderEnabled) {
			params.add(new Param("order", order));
		}

		return params;
	}

	/**
	 * GET request with no body, which matches getJsonBody returning null.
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
