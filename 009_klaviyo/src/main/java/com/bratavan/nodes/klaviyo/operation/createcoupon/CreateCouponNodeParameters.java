/*
 * Holds the dialog settings for the coupon node and builds a POST request to the coupons path from
 * them. An optional, repeatable fields[coupon] selection is stored as a plain string array by its
 * own persistor and is shown only while its toggle is on. When the toggle is on, each entry
 * becomes a query parameter. A structured-table mapper, a raw pass-through mapper with body and
 * any extension mappers form one sorted static list, which both offers the Result Format choices
 * and resolves the chosen mapper.
 */
package com.bratavan.nodes.klaviyo.operation.createcoupon;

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

@SuppressWarnings("restriction")
final class CreateCouponNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the array of wrapper objects as a flat string array under one key, so the settings
     * hold only the chosen field names, for example id and description.
     */
    private static final class Fields_CouponPersistor implements NodeParametersPersistor<Fields_Coupon[]> {
        /**
         * The first allowed field name, description; it serves both as the field's initial value
         * and as the fallback when the key is missing on load.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_VALUES[0];
        static final String CONFIG_KEY = "fieldsCoupon";

		@Override
	    public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
	        // A missing key yields a one-element array holding the default, so settings without
	        // this key load as if only description were chosen. Each string is then wrapped back
	        // into a Fields_Coupon.
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
	            .map(Fields_Coupon::new)
	            .toArray(Fields_Coupon[]::new);
	    }

        @Override
        public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
            // Keeps element order, which is also the order in which the query parameters are added
            // later.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, matching CONFIG_KEY.
			return new String[][] { { CONFIG_KEY } };
		}
    }

    /**
     * One entry of the array widget, holding a single choice among FIELDS_COUPON_VALUES. The empty
     * constructor leaves text null.
     */
    static final class Fields_Coupon implements WidgetGroup {

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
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

    /**
     * Referenced through FieldsCouponEnabledRef. It shows the field list in the dialog and decides
     * whether getRequestParams adds any fields[coupon] parameters.
     */
    @Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponEnabled = false;

    private static final class FieldsCouponEnabledRef implements BooleanReference {
    }

    /**
     * Hidden while the toggle is off, but its stored value is kept either way. It starts with one
     * entry set to the default field name.
     */
    @Widget(title = "Fields[coupon]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = new Fields_Coupon[] { new Fields_Coupon(Fields_CouponPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed names for fields[coupon]. The first entry is the persistor's default, so reordering
     * changes what new settings, and settings without the key, start with.
     */
    private static final String[] FIELDS_COUPON_VALUES = {
            "description",
            "external_id",
            "id",
            "monitor_configuration"
    };

    @Widget(title = "Revision", description = """
    		API endpoint revision (format: YYYY-MM-DD[.suffix])
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null and goes unchanged to setJsonBody as the JSON request body.
     */
    @Widget(title = "Body", description = """

			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of the mapper with the lowest priority value after sorting.
     * MAPPERS is already filled because the static block runs before any instance exists.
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
    @ChoicesProvider(CreateCouponNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class CreateCouponNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    	@Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block. The structured mapper shifts the response's data.type,
     * data.id, data.attributes and data.links into columns 0 to 3 of a single row, typed string,
     * string, JSON and JSON. The pass-through mapper returns the status and the body. Extension
     * mappers for create_coupon are appended, and the whole list is then sorted by priority, which
     * can move any of them to the front.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
    	// Structured table mapper
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());

    	// Pass-through mapper including the response body
    	MAPPERS.add(new SimpleResponseMapper.Builder()
		    	.withBody()
		    	.build());

        // Extension mappers matching this operation ID
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_coupon"));

        // Sort mappers by their priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only revision and result format are checked; a null or empty value in either stops the node
     * with a message naming the field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request with a series of builder calls. The response type asks for the JSON:API
     * media type, whose top-level data object is what the structured mapper reads.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/coupons");
        // Each selected entry becomes its own fields[coupon] query parameter, in array order; for
        // example, entries id and description add two parameters. With the toggle off, the stored
        // entries are ignored.
        if (fieldsCouponEnabled) {
    		Arrays.stream(fieldsCoupon).forEach(value -> builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[coupon]", value.text)));
    	}
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // Picks from the same MAPPERS list that the dialog offered, using the stored identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
