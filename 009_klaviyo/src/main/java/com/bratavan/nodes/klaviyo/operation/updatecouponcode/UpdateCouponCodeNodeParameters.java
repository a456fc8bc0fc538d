/*
 * Holds the dialog settings for one PATCH request on a coupon code and turns them into
 * HttpRequestParams. The id, an optional list of sparse field names, the revision header and a
 * JSON body go into the request. The chosen result format selects a response mapper from a static
 * list. The framework persists the fields through annotations, except for the field-name array,
 * which a custom persistor stores as plain strings. validate() rejects missing required values
 * before getRequestParams() reads them.
 */
package com.bratavan.nodes.klaviyo.operation.updatecouponcode;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class UpdateCouponCodeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate() fails until a value is entered. loadDefaultIfAbsent lets older
     * settings without this key load that null default instead of failing.
     */
    @Widget(title = "Id", description = """
            The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker reference that ties the toggle below to the Effect that shows or hides the field-name
     * array.
     */
    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
    }

    /**
     * Controls both the dialog and the request: while false the array stays hidden, and
     * getRequestParams() sends no fields query parameters even if the array holds values.
     */
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;

    /** Stores the selected field names as a plain string array. */
    private static final class Fields_Coupon_CodePersistor implements NodeParametersPersistor<Fields_Coupon_Code[]> {

        /**
         * Resolves to "expires_at", the first entry of FIELDS_COUPON_CODE_VALUES, so the default
         * list and the first choice stay in step.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_VALUES[0];

        static final String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, the fallback yields a one-element array, so old settings load
            // as a single "expires_at" entry rather than an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Coupon_Code::new) //
                    .toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code[] obj, final NodeSettingsWO settings) {
            // Only the text of each element is written, so the wrapper objects are rebuilt from
            // strings in load().
            final var stringArray = Arrays.stream(obj) //
                    .map(v -> v.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor owns, so the framework knows where
            // the value lives.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * Wraps one field name so the array widget can show each element as its own choice dropdown.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the value is set later through the annotated field.
         */
        Fields_Coupon_Code() {
        }

        Fields_Coupon_Code(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Fields[coupon Code]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = {new Fields_Coupon_Code(Fields_Coupon_CodePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Fixed set of names offered in every element's dropdown. Element 0 also serves as the
     * default, so reordering changes the default.
     */
    private static final String[] FIELDS_COUPON_CODE_VALUES = new String[]{
            "expires_at",
            "id",
            "status",
            "unique_code"
    };

    /**
     * Sent as the "revision" header. validate() rejects null or empty values.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateCouponCodeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block and then sorted by priority. The resultFormat default takes
     * element 0 after sorting, and the choices provider lists the mappers in that same order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec moves data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, columns 0 to 4. That matches the five body columns in order: two
        // string columns followed by three JSON columns.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id, which puts them through the
        // same priority sort and selection as the built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_coupon_code"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UpdateCouponCodeNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string counts as missing here, just as null does.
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
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/coupon-codes/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsCouponCodeEnabled) {
            // Adds one query parameter per element, all under the same name. For example, elements
            // "status" and "id" give two fields[coupon-code] parameters.
            Arrays.stream(fieldsCouponCode).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code]", v.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // Picks the mapper whose identifier matches resultFormat from the priority-sorted list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
