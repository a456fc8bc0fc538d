/*
 * Holds the settings of the coupon lookup node and turns them into a single GET request. Dialog
 * fields hold the coupon id, an optional list of sparse-fieldset names, the revision header and
 * the chosen result format. validate checks the required values, and getRequestParams builds the
 * path, query and header parameters from them. A priority-sorted list of response mappers is
 * filled once in a static block. It supplies both the Result Format choices and the mapper picked
 * at request time, so the dialog and the request use the same identifiers.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupon;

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

final class GetCouponNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the fieldset list as a plain string array under one settings key instead of as nested
     * element objects, and keeps element order on both load and save.
     */
    private static final class Fields_CouponPersistor implements NodeParametersPersistor<Fields_Coupon[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_VALUES[0];
        static final String CONFIG_KEY = "fieldsCoupon";

        @Override
        public Fields_Coupon[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, loading yields a one-element array holding the first
            // allowed value, "description", which matches the field's default; each stored string
            // is wrapped in a new element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Coupon::new)
                    .toArray(Fields_Coupon[]::new);
        }

        @Override
        public void save(Fields_Coupon[] param, NodeSettingsWO settings) {
            // Copies each element's text in array order, so the saved array has one entry per
            // element.
            String[] stringArray = Arrays.stream(param)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the fieldset list; its only value is the selected field name, which stays null
     * when the no-argument constructor is used.
     */
    static final class Fields_Coupon implements WidgetGroup {
        Fields_Coupon() {
        }

        Fields_Coupon(String text) {
            this.text = text;
        }

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // The choices are the four fixed names in FIELDS_COUPON_VALUES, in declaration
                // order.
                return Arrays.asList(FIELDS_COUPON_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;
    }

    /**
     * Sent as the {id} path parameter. With loadDefaultIfAbsent, settings that lack this key load
     * as null instead of failing, and validate then rejects the null.
     */
    @Widget(title = "Id", description = """
            The internal id of a Coupon is equivalent to its external id stored within an integration.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Gates the fieldset list: the list is shown in the dialog, and sent as query parameters, only
     * while this is true.
     */
    @Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponEnabled = false;

    private static final class FieldsCouponEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own fields[coupon] query parameter; duplicates are sent as given
     * and an empty array adds none. Storage goes through Fields_CouponPersistor rather than the
     * default layout.
     */
    @Widget(title = "Fields[coupon]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = new Fields_Coupon[]{
            new Fields_Coupon(Fields_CouponPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Each text block's closing delimiter shares its content line, so the indentation is stripped
     * and the values are exactly "description", "external_id", "id" and "monitor_configuration";
     * index 0 is the default element.
     */
    private static final String[] FIELDS_COUPON_VALUES = {""" 
            description""", """ 
            external_id""", """ 
            id""", """ 
            monitor_configuration"""};

    /**
     * Sent unchanged as the revision request header; validate rejects null or empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper in MAPPERS; the default is the first entry after sorting,
     * the mapper with the lowest priority value.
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
    @ChoicesProvider(GetCouponNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled and sorted in the static block below before any instance exists, which the
     * resultFormat default needs because it reads index 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links into columns 0
        // to 3 of row 0, matching the order of the four body columns added next. For example,
        // {"data":{"type":"coupon","id":"X",...}} gives one row of "coupon", "X" and the two JSON
        // objects.
        GetCouponNodeParameters.MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCell.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", StringCell.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                                .createSpec()
                )
                .build());
        GetCouponNodeParameters.MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for the get_coupon operation id; if none match,
        // only the two built-in mappers remain.
        GetCouponNodeParameters.MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon"));
        // The ascending sort by priority fixes both the order of the dialog choices and which
        // mapper becomes the default at index 0.
        GetCouponNodeParameters.MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes the same MAPPERS list to the shared choices provider, so the dialog offers exactly
     * the identifiers getRequestParams resolves.
     */
    private static final class GetCouponNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetCouponNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order, so only the first missing value is reported.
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
        var paramsBuilder = new HttpRequestParams.Builder();

        paramsBuilder.setMethod("GET");
        // The {id} placeholder is filled from the PATH parameter added next.
        paramsBuilder.setPath("/api/coupons/{id}");

        // add path params
        paramsBuilder.addParam(new Param(ParamType.PATH, "id", id));

        // add optional query params
        if (fieldsCouponEnabled) {
            // Each element's text is added as a separate query parameter in array order, not
            // joined into one value.
            Arrays.stream(fieldsCoupon).forEach(param ->
                    paramsBuilder.addParam(new Param(ParamType.QUERY, "fields[coupon]", param.text)));
        }

        // add header params
        paramsBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));

        paramsBuilder.setBodyType(BodyType.NONE);
        paramsBuilder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat against the same sorted MAPPERS list that supplies the dialog
        // choices.
        paramsBuilder.pickResponseMapper(GetCouponNodeParameters.MAPPERS, resultFormat);
        return paramsBuilder.build();
    }
}
