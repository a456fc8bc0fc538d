/*
 * Holds the dialog settings for a GET request to the accounts endpoint and turns them into
 * HttpRequestParams. The settings are an optional list of field names, a required revision sent as
 * a header, and a result format picked from a static list of response mappers. validate checks the
 * two required strings, and getRequestParams reads the current values to set method, path,
 * parameters, response type and the matching mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getaccounts;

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

final class GetAccountsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field-name array as a plain string array under one settings key instead of as
     * nested element groups, wrapping and unwrapping each element through its text.
     */
    private static final class Fields_AccountPersistor implements NodeParametersPersistor<Fields_Account[]> {

        /**
         * Resolves to the first listed name, "contact_information", which both the default array
         * below and the load fallback use.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_ACCOUNT_VALUES[0];
        static final String CONFIG_KEY = "fieldsAccount";

        @Override
        public Fields_Account[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException  {
            // If the key is absent, load yields a one-element array holding the default value;
            // otherwise each stored string becomes one element in stored order, so an empty saved
            // array loads as an empty array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Account::new)
                    .toArray(Fields_Account[]::new);
        }

        @Override
        public void save(final Fields_Account[] obj, final NodeSettingsWO settings) {
            // Only each element's text is written, in array order, so a save followed by a load
            // gives back elements with the same strings.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    static final class Fields_Account implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_AccountChoicesProvider.class)
        String text;

        @SuppressWarnings("unused")
        private static final class Fields_AccountChoicesProvider implements StringChoicesProvider {

            /**
             * Offers every entry of FIELDS_ACCOUNT_VALUES, in declaration order, as the choices
             * for one element.
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_ACCOUNT_VALUES);
            }
        }

        Fields_Account() { }

        Fields_Account(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Set Fields[account]",
            description = "Enable to set the optional field <b>Fields[account]</b>")
    @ValueReference(FieldsAccountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsAccountEnabled = false;

    private static final class FieldsAccountEnabledRef
            implements BooleanReference { }

    @Widget(title = "Fields[account]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsAccountEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_AccountPersistor.class)
    Fields_Account[] fieldsAccount = { new Fields_Account(Fields_AccountPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed values for each element; index 0 is the persistor's default, and dotted entries name
     * nested attributes.
     */
    private static final String[] FIELDS_ACCOUNT_VALUES = {
        "contact_information",
        "contact_information.default_sender_email",
        "contact_information.default_sender_name",
        "contact_information.organization_name",
        "contact_information.street_address",
        "contact_information.street_address.address1",
        "contact_information.street_address.address2",
        "contact_information.street_address.city",
        "contact_information.street_address.country",
        "contact_information.street_address.region",
        "contact_information.street_address.zip",
        "contact_information.website_url",
        "id",
        "industry",
        "locale",
        "preferred_currency",
        "public_api_key",
        "test_account",
        "timezone"
    };

    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description =
            """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> </li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetAccountsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetAccountsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once by the static block; the choices provider, the default result format and
     * getRequestParams all read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // The Jolt shift spec walks each element of the response's data array and writes its type,
        // id, attributes and links into positions 0 to 3 of the row at that element's index, so
        // one account yields one row whose four cells match the four columns below.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());

        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());

        // Adds any further mappers registered for this operation id, which may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_accounts"));

        // Sorted ascending, so the mapper with the lowest priority value lands at index 0 and
        // becomes the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/api/accounts");

        if (fieldsAccountEnabled) {
            // Each chosen entry becomes a separate query parameter with the same name, so picking
            // id and timezone adds two fields[account] parameters; with the flag off the array is
            // skipped even if it holds values.
            Arrays.stream(fieldsAccount).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[account]", value.text));
            });
        }

        // Sent on every request, whatever else is set.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Selects from MAPPERS the mapper whose identifier equals resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
