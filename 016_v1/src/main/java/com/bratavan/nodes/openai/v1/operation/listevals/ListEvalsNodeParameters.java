/*
 * Holds the dialog settings of the List Evals node and turns them into request parts: four
 * optional query parameters, each guarded by its own toggle, plus a choice of how the JSON
 * response becomes a table. Each toggle is bound through a reference class to an Effect, which
 * shows its value field only while the toggle is set. getQueryParams emits a parameter only for
 * toggles that are on. The result format string picks one entry of the static MAPPERS array by
 * identifier, and no request body is sent.
 */
package com.bratavan.nodes.openai.v1.operation.listevals;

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
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
class ListEvalsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Supplies the two sort keys in ORDER_BY_VALUES as the dropdown options for the Order By
	 * field.
	 */
	private static final class Order_ByChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(org.knime.node.parameters.NodeParametersInput context) {
			return java.util.Arrays.asList(ORDER_BY_VALUES);
		}
	}

	private static final class OrderChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(org.knime.node.parameters.NodeParametersInput context) {
			return java.util.Arrays.asList(ORDER_VALUES);
		}
	}

	/**
	 * The ValueReference exposes this toggle as the predicate that shows or hides the After field.
	 * Because of loadDefaultIfAbsent, saved settings without this key load as false.
	 */
	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	/**
	 * Marker type only: it links the toggle above to the Effect on the after field and has no
	 * logic.
	 */
	private static final class AfterEnabledRef implements BooleanReference {
	}

	/**
	 * Null by default, and sent unchanged, null included, whenever afterEnabled is true.
	 */
	@Widget(title = "After", description = """
			Identifier for the last eval from the previous pagination request.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	String after = null;

	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as the limit query parameter only when limitEnabled is true. 20 is only the dialog
	 * default, and no range is checked here.
	 */
	@Widget(title = "Limit", description = """
			Number of evals to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 20;

	@Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
	@ValueReference(OrderEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {
	}

	/**
	 * Limited in the dialog to the entries of ORDER_VALUES. The default asc matters only once the
	 * toggle is switched on.
	 */
	@Widget(title = "Order", description = """
			Sort order for evals by timestamp. Use <tt>asc</tt> for ascending order or <tt>desc</tt> for descending order.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "asc";

	private static final String[] ORDER_VALUES = new String[]{"asc", "desc"};

	@Widget(title = "Set Order By", description = "Enable to set the optional field <b>Order By</b>")
	@ValueReference(OrderByEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderByEnabled = false;

	private static final class OrderByEnabledRef implements BooleanReference {
	}

	/**
	 * Sent under the query name order_by, and its dropdown values come from ORDER_BY_VALUES.
	 */
	@Widget(title = "Order By", description = """
				Evals can be ordered by creation time or last updated time. Use
			<tt>created_at</tt> for creation time or <tt>updated_at</tt> for last updated time.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderByEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(Order_ByChoicesProvider.class)
	String orderBy = "created_at";

	private static final String[] ORDER_BY_VALUES = new String[]{"created_at", "updated_at"};

	/**
	 * Stores the identifier of the chosen mapper and defaults to MAPPERS[0], the structured table.
	 * The Migration class controls how older saved settings fill this field.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> The type of this object. It is always set to &quot;list&quot;.</li>
				<li><b>Data:</b> An array of eval objects.</li>
				<li><b>First Id:</b> The identifier of the first eval in the data array.</li>
				<li><b>Last Id:</b> The identifier of the last eval in the data array.</li>
				<li><b>Has More:</b> Indicates whether there are more evals available.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ListEvalsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	@Override
	public ResponseMapper getResponseMapper() {
		// Searches MAPPERS for the entry whose identifier equals resultFormat. If none matches,
		// orElseThrow raises NoSuchElementException; validate does not prevent this, because it
		// only rejects null or empty values.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	private static final class ListEvalsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			// Returns the same array that getResponseMapper searches, so the dialog offers exactly
			// the formats that can be resolved.
			return ListEvalsNodeParameters.MAPPERS;
		}
	}

	/**
	 * Entry 0 uses a Jolt shift to put object, data, first_id, last_id and has_more into cells 0
	 * to 4 of a single row. Those positions line up with the five addBodyColumn calls below, which
	 * type Data as JSON and Has More as boolean, so spec paths and columns must be changed
	 * together. Entry 1 is a simple mapper built with the body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()};


	/**
	 * Checks only that some format is set. An identifier missing from MAPPERS gets past this check
	 * and fails later in getResponseMapper.
	 */
	public void validate() throws InvalidSettingsException {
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
		// Parameters are appended in the order after, limit, order, order_by. With every toggle
		// off, the list is returned empty.
		final var params = new ArrayList<Param>();
		if (afterEnabled) {
			params.add(new Param("after", after));
		}
		if (limitEnabled) {
			params.add(new Param("limit", limit));
		}
		if (orderEnabled) {
			params.add(new Param("order", order));
		}
		if (orderByEnabled) {
			params.add(new Param("order_by", orderBy));
		}
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// No body goes with this GET request, which matches getJsonBody returning null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
