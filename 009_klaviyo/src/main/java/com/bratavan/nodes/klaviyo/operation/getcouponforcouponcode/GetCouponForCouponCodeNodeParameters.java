/*
 * Holds the user settings of the coupon-for-coupon-code request and turns them into an HTTP
 * request description. The dialog is built from the annotated fields. The Fields[coupon] list
 * shows only while its checkbox is ticked, and a custom persistor stores it as a plain string
 * array. validate rejects missing required values. getRequestParams then fills a builder with the
 * method, the path, the id path parameter, any fields[coupon] query parameters, the revision
 * header and the response mapper chosen by resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponforcouponcode;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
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
 * Node parameters of the Get Coupon for Coupon Code node.
 */
@SuppressWarnings("restriction")
final class GetCouponForCouponCodeNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a new node fails validate until an id is entered; the value fills the
	 * {id} placeholder of the path.
	 */
	@Widget(title = "Id", description = """
			The ID of the coupon to look up the relationship of.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Marker type tying the checkbox below to the Effect on fieldsCoupon; only its identity is
	 * used.
	 */
	private static final class FieldsCouponEnabledRef implements BooleanReference {
	}

	/**
	 * While false, getRequestParams ignores fieldsCoupon, though the list is still saved.
	 */
	@Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
	@ValueReference(FieldsCouponEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCouponEnabled = false;

	/**
	 * Stores the element array as one string array, so settings hold plain field names rather than
	 * nested groups.
	 */
	private static final class Fields_CouponPersistor implements NodeParametersPersistor<Fields_Coupon[]> {

		/**
		 * Serves as both the load fallback and the field default, so a missing key and a new node
		 * give the same list.
		 */
		static final String DEFAULT_ELEMENT_VALUE = "description";

		static final String CONFIG_KEY = "fieldsCoupon";

		@Override
		public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// An absent key yields the single default, so missing settings load as [description];
			// each string is then wrapped in a Fields_Coupon.
			return Arrays
					.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Coupon::new)
					.toArray(Fields_Coupon[]::new);
		}

		@Override
		public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
			// Unwraps each element's text in array order, which is also the order of the query
			// parameters.
			final var stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one field name so that each array element is shown as its own dropdown.
	 */
	static final class Fields_Coupon implements WidgetGroup {

		private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Offers the fixed FIELDS_COUPON_VALUES as a fixed-size view over that array.
				return Arrays.asList(FIELDS_COUPON_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_CouponChoicesProvider.class)
		String text;

		Fields_Coupon() {

		}

		Fields_Coupon(final String text) {
			this.text = text;
		}

	}

	@Widget(title = "Fields[coupon]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
			addButtonText = "Add")
	@Persistor(Fields_CouponPersistor.class)
	Fields_Coupon[] fieldsCoupon = new Fields_Coupon[] { new Fields_Coupon(Fields_CouponPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed dropdown values; the persistor's default, description, is one of them.
	 */
	private static final String[] FIELDS_COUPON_VALUES = new String[] { "description", "external_id", "id", "monitor_configuration" };

	/**
	 * Sent as the revision header; both the widget and validate require it to be non-empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Defaults to the first mapper after sorting, the one with the smallest priority. Static
	 * initialization completes before any instance exists, so MAPPERS is already filled even
	 * though its block comes later.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCouponForCouponCodeNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS;
	static {
		MAPPERS = new ArrayList<>();
		// The Jolt shift moves data.type, data.id, data.attributes and data.links into row 0,
		// columns 0 to 3, matching the four body columns added below in the same order. For
		// example, {"data":{"type":"coupon","id":"A1"}} gives Type coupon and Id A1.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers contributed for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon_for_coupon_code"));
		// List.sort is stable, so mappers of equal priority keep their insertion order.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Gives the choice widget the shared MAPPERS list itself.
	 */
	private static final class GetCouponForCouponCodeNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in field order and the first failure is thrown; fieldsCoupon is not checked.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/coupon-codes/{id}/coupon");
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));
		// Adds one query parameter per element, all with the same name. For example, [description,
		// id] adds two fields[coupon] entries, and an empty list adds none.
		if (this.fieldsCouponEnabled) {
			Arrays.stream(this.fieldsCoupon).forEach( obj -> builder
					.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[coupon]", obj.text)));
		}
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the same list the dropdown offers, so the stored resultFormat is looked up among
		// those choices.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}

}
