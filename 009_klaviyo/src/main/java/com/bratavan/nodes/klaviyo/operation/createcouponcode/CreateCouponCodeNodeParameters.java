/*
 * Holds the dialog settings for the coupon-code creation request and turns them into HTTP request
 * parameters. The framework loads and saves the fields and calls validate; then getRequestParams
 * assembles the method, the path, optional sparse-fieldset query params, the revision header, the
 * JSON body and the chosen response mapper. A static block builds the response mapper list once
 * and sorts it by priority. The Result Format choices, its default value and the mapper lookup at
 * request time all share that list, so all three see the same order.
 */
package com.bratavan.nodes.klaviyo.operation.createcouponcode;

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
final class CreateCouponCodeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Gates the fieldset array twice: through FieldsCouponCodeEnabledRef it drives the SHOW effect
     * on the array widget, and getRequestParams checks it again. Entries left in a hidden array
     * therefore stay saved but are not sent. Settings saved without this key load false.
     */
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;

    /**
     * Selected field names, one element per entry. The custom persistor stores them as a flat
     * string array instead of nested groups. The default holds one element with the first allowed
     * name.
     */
    @Widget(title = "Fields[coupon Code]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = new Fields_Coupon_Code[] {
    		new Fields_Coupon_Code(Fields_Coupon_CodePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed names offered in each entry's dropdown. Index 0 is also the default element value,
	 * so reordering this array changes the default.
	 */
	private static final String[] FIELDS_COUPON_CODE_VALUES = new String[] {
			"expires_at", 
			"id", 
			"status", 
			"unique_code", 
	};

    /**
     * Wraps a single field name so the array widget can render it as one row with a dropdown.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

    	private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

    		@Override
    		public List<String> choices(final NodeParametersInput context) {
    			return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
    		}
    	}

    	/**
    	 * Title and description are empty because each entry sits inline in a single horizontal
    	 * row.
    	 */
    	@Widget(title = "", description = "")
    	@ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
    	String text;

    	Fields_Coupon_Code() {
    	}

    	Fields_Coupon_Code(final String text) {
    		this.text = text;
    	}
    }

    /**
     * Maps the entry array to and from the settings key fieldsCouponCode as plain strings.
     */
    private static final class Fields_Coupon_CodePersistor implements NodeParametersPersistor<Fields_Coupon_Code[]> {

    	static final String CONFIG_KEY = "fieldsCouponCode";
    	static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_VALUES[0];

    	@Override
    	public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
    		return Arrays //
    				.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
    				.map(Fields_Coupon_Code::new) //
    				.toArray(Fields_Coupon_Code[]::new);
    	}

    	@Override
    	public void save(final Fields_Coupon_Code[] obj, final NodeSettingsWO settings) {
    		// Writes each entry's text in array order. Duplicates are kept, and no value is
    		// checked against the allowed names here.
    		String[] stringArray = Arrays //
    				.stream(obj) //
    				.map(s -> s.text) //
    				.toArray(String[]::new);
    		settings.addStringArray(CONFIG_KEY, stringArray);
    	}

    	@Override
    	public String[][] getConfigPaths() {
    		// Reports the one settings key this persistor owns.
    		return new String[][] { { CONFIG_KEY } };
    	}
    }

    /**
     * Sent as the revision header on every request. Besides the dialog's not-empty check, validate
     * rejects null or empty values.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Raw JSON text, passed unchanged to setJsonBody in getRequestParams.
     */
    @Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier. The default is the identifier of the first mapper after sorting,
     * so a custom mapper with a smaller priority value than the defaults would become the default.
     */
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
				<li><b>Attributes:</b> </li>
				<li><b>Relationships:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateCouponCodeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Marker type that links the toggle's value to the array's SHOW effect.
     */
    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
    }

    /**
     * Feeds the static MAPPERS list to the shared choices provider, so the dropdown lists mappers
     * in their sorted order.
     */
    private static final class CreateCouponCodeNodeParametersResponseMapperChoicesProvider
    			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

    /**
     * Filled once during class initialization, before any instance reads MAPPERS.get(0). The first
     * default mapper uses a Jolt shift that moves data.type, data.id, data.attributes,
     * data.relationships and data.links into row 0, columns 0 to 4, which matches the five body
     * columns in order. For example, data.id lands in rows[0][1], the Id string column, while the
     * last three become JSON cells.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// defaults
    	MAPPERS.add(new TransformToTableMapper.Builder()
    			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
    			.build());
    	// The second default returns the response body. Extension mappers for create_coupon_code
    	// are then appended, and the list is sorted by ascending priority. List.sort is stable, so
    	// on equal priority the structured table stays ahead of the raw response.
    	MAPPERS.add(new SimpleResponseMapper.Builder()
    			.withBody()
    			.build());
    	// custom
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_coupon_code"));
    	// re-sort to account for custom mappers
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

	@Override
	public void validate() throws InvalidSettingsException {
		// Revision must be present because it is always added as a header.
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		// An empty result format would leave no identifier for pickResponseMapper to match.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    @Override
    public HttpRequestParams getRequestParams() {

        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/coupon-codes");

        // Only with the toggle on, adds one fields[coupon-code] query param per entry in array
        // order. For example, entries {id, status} produce two params with the same name.
        if (fieldsCouponCodeEnabled) {
          Arrays.stream(fieldsCouponCode) //
            .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code]", value.text)));
        }

        // Added whatever the toggle's state, after any fieldset params.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);

        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");

		// pick response mapper
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }

}
