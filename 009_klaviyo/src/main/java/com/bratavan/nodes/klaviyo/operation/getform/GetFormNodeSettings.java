/*
 * Holds the dialog settings for the get-form request and the logic that turns them into saved
 * values and a chosen response mapper. Each optional query parameter pairs a boolean toggle with
 * an array of single-string wrapper objects. A SHOW effect displays the array only while its
 * toggle is on, and a custom persistor saves the array as a flat string array. Each wrapper's
 * dropdown offers the values from a static list. `MAPPERS` lists the output formats. The dialog
 * offers them by identifier, `getResponseMapper` resolves the stored identifier back to a mapper,
 * and `validateSettings` checks the three required strings.
 */
package com.bratavan.nodes.klaviyo.operation.getform;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetFormNodeSettings implements DefaultNodeSettings {

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Each mapper's identifier is the stored value and its label is the display text. The
            // order of `MAPPERS` is kept, so the first entry is listed first and is also the
            // default.
            return Arrays.stream(MAPPERS).map((final ResponseMapper m) -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Stores the `Include` wrappers as a plain string array under a single key, so saved settings
     * contain only the chosen texts and not the nested widget structure.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // `getStringArray` without a default throws `InvalidSettingsException` when the key is
            // absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Array order is kept, and so are duplicate selections. Each duplicate becomes another
            // repeated query parameter.
            final String[] stringArray = Arrays.stream(obj).map((final Include s) -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes, so the framework knows which config
            // entries belong to this field.
            return new String[][] {{ CONFIG_KEY }};
        }

    }

    /**
     * Wraps one selected include value so that each array element renders as a dropdown row
     * limited to `INCLUDE_VALUES`.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves `text` null. The other constructor is the one `load` uses to rebuild elements
         * from stored strings.
         */
        Include() {}

        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * Works the same way as `IncludePersistor`, but for form-version sparse fields under its own
     * key.
     */
    private static final class Fields_Form_VersionPersistor implements NodeSettingsPersistor<Fields_Form_Version[]> {

        static String CONFIG_KEY = "fieldsFormVersion";

        @Override
        public Fields_Form_Version[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Form_Version::new).toArray(Fields_Form_Version[]::new);
        }

        @Override
        public void save(final Fields_Form_Version[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map((final Fields_Form_Version s) -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }

    }

    /**
     * One form-version sparse-field selection. Its dropdown is limited to
     * `FIELDS_FORM_VERSION_VALUES`.
     */
    static final class Fields_Form_Version implements WidgetGroup {

        private static final class Fields_Form_VersionChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FORM_VERSION_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Form_VersionChoicesProvider.class)
        String text;

        Fields_Form_Version() {}

        Fields_Form_Version(final String text) {
            this.text = text;
        }

    }

    /**
     * Works the same way as the other persistors, but for form sparse fields.
     */
    private static final class Fields_FormPersistor implements NodeSettingsPersistor<Fields_Form[]> {

        static String CONFIG_KEY = "fieldsForm";

        @Override
        public Fields_Form[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Form::new).toArray(Fields_Form[]::new);
        }

        @Override
        public void save(final Fields_Form[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map((final Fields_Form s) -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }

    }

    /**
     * One form sparse-field selection. Its dropdown is limited to `FIELDS_FORM_VALUES`.
     */
    static final class Fields_Form implements WidgetGroup {

        private static final class Fields_FormChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FORM_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FormChoicesProvider.class)
        String text;

        Fields_Form() {}

        Fields_Form(final String text) {
            this.text = text;
        }

    }

    /**
     * Starts as null, so a fresh node fails `validateSettings` until an id is entered. The text
     * widget also flags an empty value in the dialog.
     */
    @Widget(title = "Id", description = "The ID of the form\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * `loadDefaultIfAbsent` makes settings saved without this key load as false instead of
     * failing.
     */
    @Widget(title = "Set Fields[form Version]", description = "Enable to set the optional field <b>Fields[form Version]</b>")
    @ValueReference(FieldsFormVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormVersionEnabled = false;

    private static final class FieldsFormVersionEnabledRef implements BooleanReference { }

    @Widget(title = "Fields[form Version]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormVersionEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Form_VersionPersistor.class)
    Fields_Form_Version[] fieldsFormVersion = {new Fields_Form_Version(FIELDS_FORM_VERSION_VALUES[0])};

    private static final String[] FIELDS_FORM_VERSION_VALUES = {"form_type", "ab_test", "ab_test.variation_name", "status",
        "created_at", "updated_at"};

    @Widget(title = "Set Fields[form]", description = "Enable to set the optional field <b>Fields[form]</b>")
    @ValueReference(FieldsFormEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormEnabled = false;

    private static final class FieldsFormEnabledRef implements BooleanReference { }

    @Widget(title = "Fields[form]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FormPersistor.class)
    Fields_Form[] fieldsForm = {new Fields_Form(FIELDS_FORM_VALUES[0])};

    private static final String[] FIELDS_FORM_VALUES = {"name", "status", "ab_test", "created_at", "updated_at"};

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference { }

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(INCLUDE_VALUES[0])};

    /**
     * Only one value is allowed, so each extra array element can only repeat it.
     */
    private static final String[] INCLUDE_VALUES = {"form-versions"};

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> ID of the form. Generated by Klaviyo.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The index into this array is not stored anywhere. Lookups go by identifier, so entries can
     * be reordered, but an identifier that is already saved must stay.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]"
            )
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build()
        ,
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /**
     * Applies only when a saved configuration has no `resultFormat` string. It then loads
     * `"raw_response"`, which must match some mapper's identifier, or else `getResponseMapper`
     * throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build()
            );
        }
    }

    ResponseMapper getResponseMapper() {
        // The search is linear and takes the first match. If no identifier equals `resultFormat`,
        // `orElseThrow` raises `NoSuchElementException`.
        return Arrays.stream(MAPPERS).filter((final ResponseMapper m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only the three required strings are checked, and the first failing one is reported. The
     * optional toggles and arrays are not checked, and an enabled but empty array simply adds no
     * query parameters.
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

    String getResponseType() {
        // This fixed JSON:API media type serves as the `Accept` header and as the format argument
        // for every mapper call.
        return "application/vnd.api+json";
    }

}
