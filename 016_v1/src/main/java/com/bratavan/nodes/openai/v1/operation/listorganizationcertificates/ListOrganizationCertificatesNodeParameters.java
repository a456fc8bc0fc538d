/*
 * Holds the settings for listing organization certificates: three optional query values, each
 * paired with a boolean toggle, plus the result format. Each toggle is bound to a reference class
 * that an @Effect uses to show the matching value field only while the toggle is on.
 * getQueryParams reads the same toggles to decide which values go into the request. The result
 * format is an identifier chosen from the static MAPPERS array and resolved back to a mapper by
 * getResponseMapper; no request body is sent and JSON is expected.
 */
package com.bratavan.nodes.openai.v1.operation.listorganizationcertificates;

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

class ListOrganizationCertificatesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Feeds MAPPERS to the dialog, so the offered formats are exactly those getResponseMapper can
	 * resolve.
	 */
	private static final class ListOrganizationCertificatesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * With loadDefaultIfAbsent, settings saved without this field load the declared default of
	 * false, so the limit query value stays off.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(LimitEnabledRef.class)
	boolean limitEnabled = false;

	/**
	 * Marker type linking limitEnabled to the show effect on limit; AfterEnabledRef and
	 * OrderEnabledRef do the same for their own pairs.
	 */
	private static final class LimitEnabledRef implements BooleanReference {}

	/**
	 * Hiding this field only changes the dialog. The value is kept, but getQueryParams sends it
	 * only while limitEnabled is true.
	 */
	@Widget(title = "Limit", description = """
			A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
			""")
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int limit = 20;

	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(AfterEnabledRef.class)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {}

	/**
	 * Starts as null, so turning the toggle on without entering a cursor adds an after param whose
	 * value is null.
	 */
	@Widget(title = "After", description = """
			A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
			""")
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String after = null;

	@Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(OrderEnabledRef.class)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {}

	@Widget(title = "Order", description = """
			Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.
			""")
	@ChoicesProvider(OrderChoicesProvider.class)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String order = "desc";

	private static final String[] ORDER_VALUES = {"asc", "desc"};

	/**
	 * Returns a fixed-size list view of ORDER_VALUES, the same two entries whatever the context.
	 */
	private static final class OrderChoicesProvider implements StringChoicesProvider {
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(ORDER_VALUES);
		}
	}

	/**
	 * Defaults to the first mapper, the structured table; MAPPERS is static and set at class load,
	 * so this field can read it although it is declared below. That mapper's Jolt shift sends
	 * data, first_id, last_id, has_more and object to cells 0 through 4, matching the five body
	 * columns in the order they are added.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Data:</b> </li>
				<li><b>First Id:</b> </li>
				<li><b>Last Id:</b> </li>
				<li><b>Has More:</b> </li>
				<li><b>Object:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ListOrganizationCertificatesNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	// Jolt spec moves the top-level response fields into the columns of a single row
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"first_id\":\"rows[0][1]\",\"last_id\":\"rows[0][2]\",\"has_more\":\"rows[0][3]\",\"object\":\"rows[0][4]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	/**
	 * Picks the first mapper whose identifier equals resultFormat. When none matches, as with a
	 * null resultFormat, orElseThrow throws NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Rejects only a null or empty format; a non-empty value that names no mapper passes here and
	 * is rejected by getResponseMapper.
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

	/**
	 * Adds one Param per enabled toggle, always in the order limit, after, order, and returns an
	 * empty list when none is on. For example, with limit 50 and order asc enabled and after off,
	 * the list is [limit=50, order=asc]. limit is boxed with Integer.valueOf, while the other two
	 * go in as strings.
	 */
	@Override
	public List<Param> getQueryParams() {
		final List<Param> params = new ArrayList<>();
		if (limitEnabled) {
			params.add(new Param("limit", Integer.valueOf(limit)));
		}
		if (afterEnabled) {
			params.add(new Param("after", after));
		}
		if (orderEnabled) {
			params.add(new Param("order", order));
		}
		return params;
	}

	@Override
	public BodyType getBodyType() {
		return HttpRequestNodeParameters.BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
