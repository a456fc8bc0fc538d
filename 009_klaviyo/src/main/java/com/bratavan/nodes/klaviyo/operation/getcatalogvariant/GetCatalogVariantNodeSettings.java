/*
 * Holds the dialog settings and turns them into request parts. The settings are a required id and
 * revision, an optional list of sparse-fieldset names shown only while its toggle is on, and a
 * result format that picks one of two response mappers. The field list is stored as a flat string
 * array through a custom persistor. getResponseMapper resolves resultFormat against MAPPERS, and
 * validateSettings checks the required text. Older settings that lack resultFormat are migrated to
 * "raw_response".
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogvariant;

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

/**
 *
 * <p>
 * Retrieves a product variant by ID, the id is a compound ID in this format:
 * {integration}:::{catalog}:::{external_id}. Currently, the only supported
 * integration type is $custom, and the only supported catalog is $default.
 * </p>
 */
@SuppressWarnings("restriction")
class GetCatalogVariantNodeSettings implements DefaultNodeSettings {

    /**
     * The default is null, so a new node fails validateSettings until an id is entered.
     * loadDefaultIfAbsent lets settings saved without this key still load.
     */
    @Widget(title = "Id", description = "The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Through FieldsCatalogVariantEnabledRef, this toggle shows or hides fieldsCatalogVariant in
     * the dialog. execute reads it to decide whether the fields are sent at all.
     */
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    /**
     * Wraps one array element so the array widget shows a dropdown per entry, with text holding
     * the chosen field name. The no-argument constructor serves the settings framework, and the
     * string constructor serves the persistor.
     */
    static final class Fields_Catalog_Variant implements WidgetGroup {
        private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // The choices are the fixed list of 15 names in FIELDS_CATALOG_VARIANT_VALUES.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        Fields_Catalog_Variant() {
        }

        Fields_Catalog_Variant(final String text) {
            this.text = text;
        }

    }

    /**
     * Stores the array under the single key "fieldsCatalogVariant" as plain strings instead of
     * nested groups. load wraps each string in a new element, and save takes each element's text,
     * so an empty array round-trips as empty. getConfigPaths reports that one key.
     */
    private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {

        static String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Fields_Catalog_Variant::new) //
                    .toArray(Fields_Catalog_Variant[]::new); //
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    @Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant = {
            new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0]) };

    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[] { "external_id", "title", //
            "description", "sku", //
            "inventory_policy", "inventory_quantity", //
            "price", "url", //
            "image_full_url", "image_thumbnail_url", //
            "images", "custom_metadata", //
            "published", "created", //
            "updated" };

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog variant ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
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
     * Order matters, since index 0 is the default format. The Jolt shift moves data.type, data.id,
     * data.attributes, data.links and data.relationships into row 0, columns 0 to 4, matching the
     * five body columns added in that order. For example, {"data":{"type":"t","id":"x",...}} gives
     * one row with Type=t and Id=x, and the other three columns hold JSON.
     */
    private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder() //
            .useJoltMapping(
                    """
                            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .build(), //
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each mapper becomes one choice, with its identifier as the stored value and its
            // label as the text shown. No description is given, which is why the third argument is
            // null.
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the saved settings have no resultFormat string. The
            // value "raw_response" must then match a mapper identifier for getResponseMapper to
            // succeed.
            return Arrays.asList( //
                    ConfigMigration.builder(s -> "raw_response") //
                            .withMatcher(settings -> settings.getString("resultFormat", null) == null) //
                            .build());
        }
    }

    /**
     * Called by both configure and execute. It returns the first mapper whose identifier equals
     * resultFormat, and orElseThrow raises NoSuchElementException if none matches.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order, so only the first missing value is reported. Empty strings
        // fail just as null does, and the checks test presence only, not format.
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
     * A constant shared by the accept header and by the mapper's getSpec and getTable calls.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
