/*
 * Holds the dialog settings for listing eval run output items. Two required IDs become path
 * values. Four optional settings (after, limit, status, order) each sit behind a checkbox, and the
 * response is mapped by the chosen Result Format. Each checkbox is exposed through a marker
 * reference class, which shows or hides its value field in the dialog and decides in
 * getQueryParams whether that value is sent. validate checks only the IDs and the format. The
 * optional values are passed as they stand once enabled.
 */
package com.bratavan.nodes.openai.v1.operation.getevalrunoutputitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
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
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("unused")
class GetEvalRunOutputItemsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Sent as the eval_id path value; null until entered, and null or empty fails validation.
	 */
	@Widget(title = "Eval Id", description = """
			The ID of the evaluation to retrieve runs for.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String evalId = null;

	/**
	 * Sent as the run_id path value; required in the same way as evalId.
	 */
	@Widget(title = "Run Id", description = """
			The ID of the run to retrieve output items for.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String runId = null;

	/**
	 * Toggle for the after query parameter. AfterEnabledRef exposes its value, so the After field
	 * is shown and sent only while this is true.
	 */
	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {
	}

	/**
	 * Paging cursor, read only when afterEnabled is set. validate does not require it.
	 */
	@Widget(title = "After", description = """
			Identifier for the last output item from the previous pagination request.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	String after = null;

	/**
	 * Toggle for the limit query parameter; without it, no limit is sent at all.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as an int query value when enabled; with the default, the request gets limit=20.
	 * validate places no bounds on it.
	 */
	@Widget(title = "Limit", description = """
			Number of output items to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 20;

	/**
	 * Toggle for the status query parameter.
	 */
	@Widget(title = "Set Status", description = "Enable to set the optional field <b>Status</b>")
	@ValueReference(StatusEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean statusEnabled = false;

	private static final class StatusEnabledRef implements BooleanReference {
	}

	/**
	 * Limited in the dialog to STATUS_VALUES and defaults to its first entry. Reading that static
	 * array before its declaration works because static fields are initialized before any instance
	 * field.
	 */
	@Widget(title = "Status", description = """
				Filter output items by status. Use <tt>failed</tt> to filter by failed output
			items or <tt>pass</tt> to filter by passed output items.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StatusEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(StatusChoicesProvider.class)
	String status = STATUS_VALUES[0];

	/**
	 * Choices offered for Status, in dropdown order.
	 */
	private static final String[] STATUS_VALUES = new String[] { "fail", "pass" };

	/**
	 * Returns a fixed-size list view of STATUS_VALUES for the dropdown.
	 */
	private static final class StatusChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(STATUS_VALUES);
		}

	}

	/**
	 * Toggle for the order query parameter.
	 */
	@Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
	@ValueReference(OrderEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {
	}

	/**
	 * The default is the literal asc, which equals ORDER_VALUES[0]; it is sent only while
	 * orderEnabled is true.
	 */
	@Widget(title = "Order", description = """
			Sort order for output items by timestamp. Use <tt>asc</tt> for ascending order or <tt>desc</tt> for descending order. Defaults to <tt>asc</tt>.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "asc";

	/**
	 * Choices offered for Order, in dropdown order.
	 */
	private static final String[] ORDER_VALUES = new String[] { "asc", "desc" };

	/**
	 * Returns a fixed-size list view of ORDER_VALUES for the dropdown.
	 */
	private static final class OrderChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(ORDER_VALUES);
		}

	}

	/**
	 * Stores the identifier of one MAPPERS entry and defaults to the structured table at index 0.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> The type of this object. It is always set to &quot;list&quot;.</li>
				<li><b>Data:</b> An array of eval run output item objects.</li>
				<li><b>First Id:</b> The identifier of the first eval run output item in the data array.</li>
				<li><b>Last Id:</b> The identifier of the last eval run output item in the data array.</li>
				<li><b>Has More:</b> Indicates whether there are more eval run output items available.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Supplies the Result Format choices from the same MAPPERS array that getResponseMapper
	 * searches.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Index 0 is the structured table. The shift spec places object, data, first_id, last_id and
	 * has_more into columns 0 to 4 of row 0, matching the order of the addBodyColumn calls. The
	 * whole data array lands in a single JSON cell rather than being split into rows. Index 1 is
	 * the raw-response mapper built with the body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

			new TransformToTableMapper.Builder() //
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	/**
	 * Returns the first mapper whose identifier equals the stored format. If none matches,
	 * orElseThrow raises NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Only the two IDs and the format are checked, in that order, stopping at the first failure.
	 * The optional query values are not checked even when enabled.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (evalId == null || evalId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Eval Id” is required.");
		}
		if (runId == null || runId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Run Id” is required.");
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
	 * Names must match the {eval_id} and {run_id} placeholders in the factory's path template; the
	 * list is rebuilt on each call.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();

		params.add(new Param("eval_id", evalId));
		params.add(new Param("run_id", runId));

		return params;
	}

	/**
	 * Adds each optional value only while its toggle is on, always in the order after, limit,
	 * status, order. With every toggle off, the list is empty. Example: only Set Limit and Set
	 * Order enabled, with defaults, yields limit=20 then order=asc.
	 */
	@Override
	public List<Param> getQueryParams() {
		var params = new ArrayList<Param>();

		if (afterEnabled) {
			params.add(new Param("after", after));
		}

		if (limitEnabled) {
			params.add(new Param("limit", limit));
		}

		if (statusEnabled) {
			params.add(new Param("status", status));
		}

		if (orderEnabled) {
			params.add(new Param("order", order));
		}

		return params;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE; // Constant
	}

	/**
	 * A GET request carries no body, so null goes with BodyType.NONE.
	 */
	@Override
	public String getJsonBody() {
		return null;
	}

}
