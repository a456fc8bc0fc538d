/*
 * Holds the dialog settings for the push-token request: the profile id, an optional list of sparse
 * fields, the API revision and the output format. Nested providers fill the dropdowns from two
 * static arrays, and a custom persistor stores the field list as a plain string array.
 * getResponseMapper turns the chosen format string into one of the two entries in MAPPERS, which
 * the node model uses in both configure and execute. validateSettings checks the three required
 * text values before the node runs.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokensforprofile;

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
class GetPushTokensForProfileNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one choice per MAPPERS entry, in array order, with the mapper's identifier as the
     * stored value and its label as the display text, so values picked in the dialog are ones
     * getResponseMapper can find.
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
     * Flattens the wrapper objects to a string array under one key, so two selected fields are
     * saved as {"created", "token"}; on load it rebuilds one wrapper per stored string, in the
     * same order.
     */
    private static final class Fields_Push_TokenPersistor implements NodeSettingsPersistor<Fields_Push_Token[]> {

        static String CONFIG_KEY = "fieldsPushToken";

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Push_Token::new)
                .toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single config key this persistor writes, so the framework can tie the field
         * to its stored entry.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Wraps one field name so the array widget can add, remove and edit list elements one at a
     * time; each element's dropdown offers FIELDS_PUSH_TOKEN_VALUES.
     */
    static final class Fields_Push_Token implements WidgetGroup {

        @Widget(title="", description="")
        @ChoicesProvider(Fields_Push_TokenChoicesProvider.class)
        String text;

        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }

        Fields_Push_Token() {
            // default constructor needs to be visible
        }

        Fields_Push_Token(final String text) {
            this.text = text;
        }

    }

    /**
     * When saved settings lack this key, the default (null) is loaded; the dialog flags empty text
     * and validateSettings rejects it at configure time.
     */
    @Widget(title="Id", description="\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
    String id = null;

    /**
     * Gates both the visibility of the field list in the dialog and whether the model sends any
     * fields query parameters.
     */
    @Widget(title="Set Fields[push Token]", description="Enable to set the optional field <b>Fields[push Token]</b>")
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    /**
     * Marker type that links the checkbox value to the SHOW effect on the field list.
     */
    private static final class FieldsPushTokenEnabledRef implements BooleanReference {
    }

    /**
     * The list stays stored while hidden; the model ignores it unless fieldsPushTokenEnabled is
     * true.
     */
    @Widget(title="Fields[push Token]", description="For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsPushTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = { new Fields_Push_Token(FIELDS_PUSH_TOKEN_VALUES[0])};

    /**
     * Allowed sparse-field names; the dotted entries select single keys inside metadata.
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = { "created", "token", "enablement_status", "platform",
            "vendor", "background", "recorded_date", "metadata", "metadata.device_id",
            "metadata.klaviyo_sdk", "metadata.sdk_version", "metadata.device_model", "metadata.os_name",
            "metadata.os_version", "metadata.manufacturer", "metadata.app_name", "metadata.app_version",
            "metadata.app_build", "metadata.app_id", "metadata.environment" };

    @Widget(title="Revision", description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Only for loaded settings with no resultFormat key, this yields the identifier "raw_response"
     * instead of the field default; getResponseMapper then needs a MAPPERS entry with that
     * identifier, or it throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    @Widget(title="Result Format", description="<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> ID of push token</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The first mapper applies a Jolt shift: each element of the top-level data array becomes row
     * #2 (that element's index), with type, id, attributes, links and relationships in columns 0
     * to 4, matching the addBodyColumn order. A body whose data array has two elements gives two
     * rows. The second mapper is the SimpleResponseMapper built with the body included.
     */
    private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build() };

    ResponseMapper getResponseMapper() {
        // Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
        // matches, for example for a null or hand-edited value, so configure validates first to
        // give a clearer message for a null or empty value.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    String getResponseType() {
        // Fixed media type, used for the accept header and for the mapper's spec and table, not a
        // user setting.
        return "application/vnd.api+json";
    }

    /**
     * The checks run in this order and stop at the first failure, so when several values are
     * missing only the first error is reported.
     */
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
}
