/*
 * Holds the settings of the coupon update node and converts them into one HTTP request
 * description. Besides the id path value, the revision header and a raw JSON body, it offers an
 * optional sparse-fieldset list. Entries in that list are sent as fields[coupon] query parameters
 * only while the enable toggle is on, and a custom persistor stores the list as a plain string
 * array. Result Format chooses among a Jolt-based table mapper, a raw status-and-body mapper and
 * any extension mappers, all built and sorted once in a static block.
 */
package com.bratavan.nodes.klaviyo.operation.updatecoupon;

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
 * Node parameters for Update Coupon (update_coupon)
 */
@SuppressWarnings("restriction")
final class UpdateCouponNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} placeholder of the request path; null or empty values are rejected by
     * validate.
     */
    @Widget( //
        title = "Id", //
        description = """
			The internal id of a Coupon is equivalent to its external id stored within an integration.
			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker reference that ties the toggle below to the Effect on the fieldsCoupon array.
     */
    private static final class FieldsCouponEnabledRef implements BooleanReference {

	}

	/**
	 * Controls both the visibility of the Fields[coupon] list and whether getRequestParams sends
	 * any fields[coupon] parameters. Entries that are hidden stay in the settings but are not
	 * sent.
	 */
	@Widget( //
        title = "Set Fields[coupon]", //
	    description = "Enable to set the optional field <b>Fields[coupon]</b>"
	)
	@ValueReference(FieldsCouponEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCouponEnabled = false;

    /**
     * Wraps one string so that the array widget can show each sparse-field choice as its own row.
     */
    static final class Fields_Coupon implements WidgetGroup {

        Fields_Coupon() {
        }

        Fields_Coupon(final String fields_CouponV) {
            this.text = fields_CouponV;
        }

        /**
         * Offers the four fixed coupon field names from FIELDS_COUPON_VALUES as the dropdown
         * choices.
         */
        private static final class Fields_CouponChoicesProvider //
            implements StringChoicesProvider {

			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_COUPON_VALUES);
			}
        };

        @Widget( //
            title = "", //
            description = "" //
        )
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;

    }

    /**
     * Saves the array as a single string array under one key rather than as nested per-element
     * settings, and rebuilds the wrappers on load.
     */
    private static final class Fields_CouponPersistor
        implements NodeParametersPersistor<Fields_Coupon[]> {
    	/**
    	 * Resolves to the first entry of FIELDS_COUPON_VALUES, which is description.
    	 */
    	static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_VALUES[0];

    	static final String CONFIG_KEY = "fieldsCoupon";

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

        @Override
        public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, one element holding the default field name is loaded. For
            // example, a stored {"id","description"} becomes two wrappers in that order.
            final String[] storedArray = settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE} );
            return Arrays.stream(storedArray) //
                .map(Fields_Coupon::new) //
                .toArray(Fields_Coupon[]::new);
        }

        @Override
        public void save(final Fields_Coupon[] elements, final NodeSettingsWO settings) {
            // Writes each element's text in array order. An empty array saves an empty string
            // array, which load reads back as zero elements rather than the default, because the
            // key is then present.
            final String[] array = Arrays.stream(elements) //
                .map(v -> v.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, array);
        }

    }

    /**
     * Shown only while fieldsCouponEnabled is true. It defaults to one row holding the default
     * field name.
     */
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @Widget( //
        title = "Fields[coupon]", //
        description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ArrayWidget( //
        addButtonText = "Add", //
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE //
    )
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = new Fields_Coupon[] { new Fields_Coupon(Fields_CouponPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Static, so it is set during class initialization, before any instance field or choices
     * lookup reads it.
     */
    private static final String[] FIELDS_COUPON_VALUES = new String[] {"description", "external_id", "id", "monitor_configuration"};

    @Widget( //
        title = "Revision", //
        description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Sent verbatim as the JSON body; its structure is not checked here.
     */
    @Widget( //
        title = "Body", //
        description = """

			""" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of the mapper at index 0 of the sorted MAPPERS list.
     */
    @Widget( //
        title = "Result Format", //
        description = """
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
			""" //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateCouponNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private final static class UpdateCouponNodeParametersResponseMapperChoicesProvider //
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	// The Jolt shift spec moves data.type, data.id, data.attributes and data.links into cells
    	// 0 to 3 of a single row, matching the four columns in order. For example, a response
    	// {"data":{"type":"T","id":"A1",...}} gives one row with Type=T and Id=A1, with attributes
    	// and links kept as JSON cells.
    	MAPPERS.add(new TransformToTableMapper.Builder()
    		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
    		.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
    	.build());
    	// Raw fallback that returns the status and the response body in one row.
    	MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    	// Extension mappers registered for this operation ID; there may be none.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_coupon"));

        // Stable ascending sort by priority. Whichever mapper has the lowest priority becomes the
        // default Result Format, and equal priorities keep the table, raw, extension insertion
        // order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

    /**
     * Throws on the first missing required value, checking id, then revision, then result format;
     * null and empty strings are both rejected.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }

	@Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/coupons/{id}");
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));

        // Each list entry becomes its own fields[coupon] query parameter. For example, the entries
        // id and description add two parameters with that name.
        if (fieldsCouponEnabled) {
        	Arrays
        		.stream(fieldsCoupon)
        		.forEach(value -> builder.addParam(
        			new HttpRequestNodeParameters.Param(
        				HttpRequestNodeParameters.ParamType.QUERY,
        				"fields[coupon]",
        				value.text
        			)
        		));
		}
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		// Sets the expected response media type to the JSON:API type.
		builder.setResponseType("application/vnd.api+json");

		// Looks up the mapper whose identifier matches resultFormat in the same list the dropdown
		// offers.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
    }

}
