/*
 * Holds the dialog settings of the List Files node and turns them into a GET request with up to
 * four optional query parameters: purpose, limit, order and after. Each parameter has a boolean
 * toggle that, through its reference class and Effect, shows the value field only while the toggle
 * is set. getQueryParams includes only the enabled ones. The result format picks a response mapper
 * from the static MAPPERS array by identifier, and no body is sent.
 */
package com.bratavan.nodes.openai.v1.operation.listfiles;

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
class ListFilesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the entries of ORDER_VALUES as the dropdown choices for the Order field.
	 */
	private static final class OrderChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(org.knime.node.parameters.NodeParametersInput context) {
			return java.util.Arrays.asList(ORDER_VALUES);
		}
	}

	/**
	 * Exposed through PurposeEnabledRef so the Purpose field appears only while it is set. A saved
	 * configuration without this key loads false.
	 */
	@Widget(title = "Set Purpose", description = "Enable to set the optional field <b>Purpose</b>")
	@ValueReference(PurposeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean purposeEnabled = false;

	/**
	 * Marker type that connects the purpose toggle to the Effect on the purpose field.
	 */
	private static final class PurposeEnabledRef implements BooleanReference {
	}

	/**
	 * Free text with no choices list, null by default, and sent as given whenever purposeEnabled
	 * is true.
	 */
	@Widget(title = "Purpose", description = """
			Only return files with the given purpose.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PurposeEnabledRef.class, type = Effect.EffectType.SHOW)
	String purpose = null;

	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to 10000 in the dialog, but it is sent only when limitEnabled is true. The range in
	 * the description is not enforced here.
	 */
	@Widget(title = "Limit", description = """
			A limit on the number of objects to be returned. Limit can range between 1 and 10,000, and the default is 10,000.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 10000;

	@Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
	@ValueReference(OrderEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to desc and is restricted to ORDER_VALUES. It has no effect unless orderEnabled is
	 * true.
	 */
	@Widget(title = "Order", description = """
			Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "desc";

	private static final String[] ORDER_VALUES = new String[]{"asc", "desc"};

	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {
	}

	/**
	 * Null until the user types a value, and sent unchanged, null included, when afterEnabled is
	 * true.
	 */
	@Widget(title = "After", description = """
			A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	String after = null;

	/**
	 * Stores a mapper identifier and defaults to MAPPERS[0], the structured table. The Migration
	 * class decides how older saved settings are read into this field.
	 */
	@Widget(title = "Result Format", description = """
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
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ListFilesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	@Override
	public ResponseMapper getResponseMapper() {
		// Picks the first mapper whose identifier equals resultFormat. An unknown identifier makes
		// orElseThrow raise NoSuchElementException rather than falling back to a default.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	private static final class ListFilesNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			// Returns the same array getResponseMapper searches, so every offered choice can be
			// resolved.
			return ListFilesNodeParameters.MAPPERS;
		}
	}

	/**
	 * In entry 0, the Jolt shift sends object, data, first_id, last_id and has_more to cells 0 to
	 * 4 of one row. This follows the order of the five addBodyColumn calls, which type Data as
	 * JSON and Has More as boolean, so a change to either side needs the matching change to the
	 * other. Entry 1 is a simple mapper configured with the body.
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
	 * Rejects only a null or empty format. A format identifier that no mapper has passes here and
	 * fails in getResponseMapper.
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
		// Appends in the fixed order purpose, limit, order, after. If no toggle is set, the
		// returned list is empty.
		final var params = new ArrayList<Param>();
		if (purposeEnabled) {
			params.add(new Param("purpose", purpose));
		}
		if (limitEnabled) {
			params.add(new Param("limit", limit));
		}
		if (orderEnabled) {
			params.add(new Param("order", order));
		}
		if (afterEnabled) {
			params.add(new Param("after", after));
		}
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// The request carries no body, which is why getJsonBody returns null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
