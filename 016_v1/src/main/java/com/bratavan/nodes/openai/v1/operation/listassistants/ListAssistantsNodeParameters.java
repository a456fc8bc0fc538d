/*
 * Holds the settings of the List Assistants request and turns them into what the shared request
 * code asks for. Each optional query field (limit, order, after, before) has a boolean toggle
 * whose BooleanReference drives an Effect that shows the field only while the toggle is on.
 * getQueryParams adds a field only when its toggle is true. The OpenAI Beta value is always sent
 * as a header and there is no body. The result format resolves to one of the two mappers in
 * MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listassistants;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * List assistants
 */
@SuppressWarnings("restriction")
class ListAssistantsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Exposes the fixed ORDER_VALUES as choices and ignores the context argument.
	 */
	private static final class OrderChoicesProvider implements StringChoicesProvider {
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(ORDER_VALUES);
		}
	}

	/**
	 * Exposes OPEN_AI_BETA_VALUES as choices, ignoring the context, so the only option offered is
	 * its single entry.
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(OPEN_AI_BETA_VALUES);
		}
	}

	/**
	 * Defaults to the first and only beta value. validate rejects a null or empty value, so
	 * getHeaderParams always has a value to send.
	 */
	@Widget(title = "OpenAI Beta", description = "Calls to the Assistants API require that you pass a beta HTTP header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
	String openAIBeta = OPEN_AI_BETA_VALUES[0];

	private static final String[] OPEN_AI_BETA_VALUES = { //
			"assistants=v2" //
	};

	/**
	 * The value of this toggle, through LimitEnabledRef, shows or hides limit and decides whether
	 * getQueryParams adds it.
	 */
	@Widget(title = "Set Limit", description="Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	/**
	 * Has no body: it only names the reference that links the toggle to the Effect on limit.
	 */
	private static final class LimitEnabledRef implements BooleanReference {

	}

	/**
	 * Defaults to 20 and is not checked by validate. When the toggle is on, the value goes into
	 * the query parameters as it stands.
	 */
	@Widget(title = "Limit", description = "A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 20;

	@Widget(title = "Set Order", description="Enable to set the optional field <b>Order</b>")
	@ValueReference(OrderEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {

	}

	/**
	 * Defaults to desc, which is one of the two ORDER_VALUES offered as choices.
	 */
	@Widget(title = "Order", description = "Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "desc";
	private static final String[] ORDER_VALUES = { //
			"asc", //
			"desc" //
	};

	/**
	 * Turning this off hides after and leaves out its query parameter, but the entered text is
	 * kept.
	 */
	@Widget(title = "Set After", description="Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {

	}

	/**
	 * Starts as null. If the toggle is on and the field is left null, getQueryParams still adds an
	 * after Param whose value is null.
	 */
	@Widget(title = "After", description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	String after = null;

	@Widget(title = "Set Before", description="Enable to set the optional field <b>Before</b>")
	@ValueReference(BeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean beforeEnabled = false;

	private static final class BeforeEnabledRef implements BooleanReference {

	}

	/**
	 * Behaves like after: it is null by default and is added whenever beforeEnabled is true, even
	 * if it is still null.
	 */
	@Widget(title = "Before", description = "A cursor for use in pagination. <tt>before</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, starting with obj_foo, your subsequent call can include before=obj_foo in order to fetch the previous page of the list.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	String before = null;

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table. The stored value must match
	 * one of the two mapper identifiers.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Object:</b> </li>
						<li><b>Data:</b> </li>
						<li><b>First Id:</b> </li>
						<li><b>Last Id:</b> </li>
						<li><b>Has More:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""") //
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ListAssistantsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * The Jolt shift maps the five top-level keys of the list response into a single row. For
	 * example, has_more goes to rows[0][4], which must line up with the fifth column, Has More, a
	 * BooleanCell. The data array is not split into rows; it stays whole in one JSON cell.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() };

	/**
	 * Returns the same MAPPERS array that getResponseMapper searches, so the choices and the
	 * lookup share one set of identifiers.
	 */
	private static final class ListAssistantsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier matches. If the stored value matches none,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Only the beta value and the result format are required. None of the optional query fields is
	 * checked, whatever the state of its toggle.
	 */
	public void validate() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getQueryParams() {
		// The order of the adds fixes the order of the parameters: limit, order, after, before.
		// For example, with only limitEnabled and orderEnabled on and default values, the result
		// is two Params, limit 20 and order desc. With every toggle off, the list is empty.
		var params = new ArrayList<Param>();
		if (limitEnabled) {
			params.add(new Param("limit", limit));
		}
		if (orderEnabled) {
			params.add(new Param("order", order));
		}
		if (afterEnabled) {
			params.add(new Param("after", after));
		}
		if (beforeEnabled) {
			params.add(new Param("before", before));
		}
		return params;
	}

	@Override
	public List<Param> getHeaderParams() {
		// Always returns exactly one header, OpenAI-Beta, built from the value that validate
		// requires.
		var params = new ArrayList<Param>();
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	@Override
	public String getJsonBody() {
		// This GET sends no body, which matches BodyType.NONE below.
		return null;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

}
