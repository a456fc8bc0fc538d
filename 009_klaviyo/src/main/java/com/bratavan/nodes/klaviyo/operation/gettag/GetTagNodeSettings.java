/*
 * Holds the dialog settings for the get-tag request and turns the chosen result format into a
 * response mapper. Three optional query arrays each pair a boolean flag, which shows or hides the
 * array widget, with an array of single-string widget groups. Each group's choices come from a
 * fixed value list, and a custom persistor stores the array as a plain string array under one key.
 * The id and revision are required text fields, and resultFormat selects one of the MAPPERS by
 * identifier. The node model calls validateSettings during configure, then reads getResponseMapper
 * and getResponseType both when predicting the output spec and when mapping the response.
 */
package com.bratavan.nodes.klaviyo.operation.gettag;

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

class GetTagNodeSettings implements DefaultNodeSettings {

    /**
     * One entry of the tag-group fields array. The empty constructor leaves text null, while the
     * String constructor is the one the persistor and the field default use.
     */
    static final class Fields_Tag_Group implements WidgetGroup {

        private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Returns a list view backed by the static array, so the dropdown offers exactly
                // the entries of FIELDS_TAG_GROUP_VALUES in their order.
                return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
        String text;

        Fields_Tag_Group() {
        }

        Fields_Tag_Group(final String value) {
            text = value;
        }
    }

    /**
     * Stores the array flat rather than as nested groups: two rows holding name and default save
     * as the string array [name, default] and load back as two Fields_Tag_Group objects in that
     * order.
     */
    private static final class Fields_Tag_GroupPersistor implements NodeSettingsPersistor<Fields_Tag_Group[]> {

        static String CONFIG_KEY = "fieldsTagGroup";

        @Override
        public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray throws InvalidSettingsException when the key is absent, so this
            // method fails on settings that lack fieldsTagGroup.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag_Group::new).toArray(Fields_Tag_Group[]::new);
        }

        @Override
        public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Names the one config key this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Required. The dialog flags an empty value and validateSettings rejects null or empty, and
     * the default is null, so a fresh node stays unconfigured until an id is entered.
     */
    @Widget(title = "Id", description = """
            The Tag ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    private static final class FieldsTagGroupEnabledRef implements BooleanReference {
    }

    /**
     * Its reference drives the SHOW effect on fieldsTagGroup below, and execute checks this flag
     * before sending the array.
     */
    @Widget(title = "Set Fields[tag Group]", description = "Enable to set the optional field <b>Fields[tag Group]</b>")
    @ValueReference(FieldsTagGroupEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagGroupEnabled = false;
    /**
     * Defaults to one entry holding the first choice, name. While the flag is off the array keeps
     * its entries but is hidden and not sent.
     */
    @Widget(title = "Fields[tag Group]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagGroupEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Tag_GroupPersistor.class)
    Fields_Tag_Group[] fieldsTagGroup = {new Fields_Tag_Group(FIELDS_TAG_GROUP_VALUES[0])};
    /**
     * Static, so it is initialised when the class loads, before any instance field initializer
     * above reads it.
     */
    private static final String[] FIELDS_TAG_GROUP_VALUES = {"name", "exclusive", "default"};

    /**
     * Same shape as Fields_Tag_Group, but its only choice is name, and execute sends its entries
     * as fields[tag].
     */
    static final class Fields_Tag implements WidgetGroup {

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        Fields_Tag() {
        }

        Fields_Tag(final String value) {
            text = value;
        }
    }

    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Same flat loading as the tag-group persistor, under the key fieldsTag, and with the
            // same failure when the key is absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Tag::new).toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            // A row whose text was never chosen contributes a null entry to the array passed to
            // addStringArray.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;
    /**
     * Defaults to the single allowed value, so turning on fieldsTagEnabled alone already requests
     * fields[tag]=name.
     */
    @Widget(title = "Fields[tag]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = {new Fields_Tag(FIELDS_TAG_VALUES[0])};
    private static final String[] FIELDS_TAG_VALUES = {"name"};

    /**
     * Entry of the include array; the only offered value is tag-group.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String value) {
            text = value;
        }
    }

    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // The order of the stored strings becomes the order of the include query parameters in
            // execute.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;
    /**
     * Defaults to tag-group, and is shown and sent only while includeEnabled is true.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(INCLUDE_VALUES[0])};
    private static final String[] INCLUDE_VALUES = {"tag-group"};

    /**
     * Required and sent unchanged as the revision header; only non-emptiness is checked, not the
     * format named in the description.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Builds one dropdown entry per mapper from its identifier and label, in MAPPERS order, so the
     * structured table comes first.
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
     * Applies only when loaded settings have no resultFormat value or hold null there. Such
     * settings get raw_response instead of the field default, which is the first mapper's
     * identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(//
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null) //
                            .build());
        }

    }

    /**
     * Defaults to the first mapper's identifier; getResponseMapper later looks the mapper up by
     * this value.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The Tag ID</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            \t<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters, because index 0 is both the default result format and the first dropdown
     * choice. The Jolt shift moves data.type, id, attributes, links and relationships into row 0,
     * columns 0 to 4, matching the five body columns added in the same order. For example, data
     * {type: tag, id: abc, ...} yields one row with Type tag, Id abc and the other three as JSON
     * cells. The second mapper is built with withBody only.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""") //
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder()//
                    .withBody()//
                    .build()//
    };

    /**
     * Linear search by identifier. A resultFormat matching no mapper makes orElseThrow throw
     * NoSuchElementException, in configure as well as in execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * Fixed JSON:API media type, used as the accept header and passed to the mapper for both the
     * spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

    /**
     * Checks presence only, not content: an empty Id, Revision or Result Format each stops
     * configure with its own message, tested in that order.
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
