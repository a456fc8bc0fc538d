/*
 * Defines the dialog settings for fetching an account: the account id, an optional list of account
 * fields to request, the API revision header and the result format. The field list is an array of
 * one-dropdown groups. A custom persistor stores it as a plain string array, and the dialog shows
 * it only while its enable checkbox is set. The result format stores a mapper identifier, which
 * the choices provider lists from MAPPERS and getResponseMapper resolves back to a mapper.
 * getResponseType gives the media type used both for the accept header and by the mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getaccount;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetAccountNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the Result Format dropdown from MAPPERS, using each mapper's identifier as the stored
     * value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }

    }

    /**
     * Stores the field list as one flat string array rather than one entry per group. load wraps
     * each string in a Fields_Account and save takes each text back out, so elements "industry"
     * and "locale" round-trip as that two-entry array.
     */
    private static final class Fields_AccountPersistor implements NodeSettingsPersistor<Fields_Account[]> {

        static String CONFIG_KEY = "fieldsAccount";

        @Override
        public Fields_Account[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(s -> new Fields_Account(s))
                    .toArray(Fields_Account[]::new);
        }

        @Override
        public void save(final Fields_Account[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Declares the single config key that save writes and load reads.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One element of the field list, holding a single field name chosen from
     * FIELDS_ACCOUNT_VALUES.
     */
    static final class Fields_Account implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_AccountChoicesProvider.class)
        String text;

        /**
         * Offers every entry of FIELDS_ACCOUNT_VALUES as the choices for one element's dropdown.
         */
        private static final class Fields_AccountChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_ACCOUNT_VALUES);
            }
        }

        Fields_Account() {
          // empty constructor used in Array Layout when adding a new element
        }

        /**
         * Used by the persistor's load to wrap each stored string, and by the field list's
         * default.
         */
        Fields_Account(final String text) {
          this.text = text;
        }
    }


    @Widget(title = "Id", description = """
            The ID of the account
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Fields[account]",
            description = "Enable to set the optional field <b>Fields[account]</b>")
    @ValueReference(FieldsAccountEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsAccountEnabled = false;
    private static final class FieldsAccountEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[account]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsAccountEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_AccountPersistor.class)
    Fields_Account[] fieldsAccount = new Fields_Account[] {new Fields_Account(FIELDS_ACCOUNT_VALUES[0])};

    /**
     * Entry 0 supplies the default element of the field list, so changing the order changes that
     * default.
     */
    private static final String[] FIELDS_ACCOUNT_VALUES = {
        "test_account",
        "contact_information",
        "contact_information.default_sender_name",
        "contact_information.default_sender_email",
        "contact_information.website_url",
        "contact_information.organization_name",
        "contact_information.street_address",
        "contact_information.street_address.address1",
        "contact_information.street_address.address2",
        "contact_information.street_address.city",
        "contact_information.street_address.region",
        "contact_information.street_address.country",
        "contact_information.street_address.zip",
        "industry",
        "timezone",
        "preferred_currency",
        "public_api_key",
        "locale"
    };

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The order matters because index 0 is the default format. The first mapper's shift operation
     * moves data.type, data.id, data.attributes and data.links into rows[0][0] through rows[0][3],
     * filling the four body columns in the order they are added, so one account gives one row. For
     * example, data.type "account" lands in Type. Type and Id are string columns; Attributes and
     * Links hold JSON. The second mapper returns the raw response including its body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build(), //
            new SimpleResponseMapper.Builder() //
            .withBody() //
            .build(), //
    };

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            // Applies only when the stored settings have no resultFormat string, and then loads
            // "raw_response"; getResponseMapper must find a mapper with that identifier or it
            // throws.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; orElseThrow raises
     * NoSuchElementException when none matches, e.g. a stored identifier that is not in MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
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

    /**
     * The model sends this media type as the accept header and passes the same value to the mapper
     * in both configure and execute.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
