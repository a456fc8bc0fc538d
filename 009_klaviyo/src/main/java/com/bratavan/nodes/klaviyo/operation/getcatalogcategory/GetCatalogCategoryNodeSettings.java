/*
 * Holds the dialog settings for the catalog-category request: the required ID, an optional list of
 * sparse fields, the revision header value and the result format. The node model reads these
 * fields directly, calls validateSettings in configure, and gets its response mapper through
 * getResponseMapper, which picks one of two fixed mappers by identifier. Dialog choices, defaults,
 * a migration for an absent result format and a string-array persistor for the field list are
 * declared here as nested types and annotations.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogcategory;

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

@SuppressWarnings({"restriction"})
class GetCatalogCategoryNodeSettings implements DefaultNodeSettings {

    // One entry of the sparse-field list, wrapped as a WidgetGroup so the array widget shows a
    // dropdown per row; only text is stored, through the persistor below.
    static final class Fields_Catalog_Category implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        /**
         * Offers the three fixed field names as the dropdown choices.
         */
        private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
            }
        }

        Fields_Catalog_Category() {
        }

        /**
         * Used by the persistor and by the default value to wrap a single field name.
         */
        Fields_Catalog_Category(final String text) {
            this.text = text;
        }
    }

    // Id
    @Widget(title = "Id", description = "The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
    // by default migration-absent values are null (also for primitive types)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    // Fields[catalog Category]
    @Widget(title = "Set Fields[catalog Category]", description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    // by default migration-absent values are null (also for primitive types)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;

    // Marker that the @Effect on fieldsCatalogCategory refers to, so the list is shown only while
    // the checkbox is on.
    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
    }

    // The default holds one entry, external_id. It reads the static array declared further down,
    // which works because static fields are initialized when the class loads, before any instance
    // exists.
    @Widget(title = "Fields[catalog Category]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    // by default migration-absent values are null (also for primitive types)
    @Migrate(loadDefaultIfAbsent = true)

    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = new Fields_Catalog_Category[]{
        new Fields_Catalog_Category(FIELDS_CATALOG_CATEGORY_VALUES[0])};
    // Index 0 is used as the default list entry, so the order of this array matters.
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[]{"external_id", "name", "updated"};

    // Revision
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    // by default migration-absent values are null (also for primitive types)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // Result Format
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        	<li><b>Relationships:</b> </li>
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

    // For settings saved without a resultFormat key, loads "raw_response" instead of the first
    // mapper's identifier; the matcher leaves any stored value untouched.
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                // apply migration only if 'resultFormat' value not set
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    // Builds one choice per mapper from its identifier and label, in MAPPERS order, without icons.
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), /* icon */ null)).toList();
        }
    }

    // The first mapper uses a Jolt shift spec to move data.type, data.id, data.attributes,
    // data.links and data.relationships into row 0, columns 0 to 4. These line up in order with
    // the five body columns: type and id become strings and the rest become JSON cells. The second
    // mapper, built with withBody, maps the response without any Jolt step. Index 0 also supplies
    // the default for resultFormat.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder().withBody().build()};

    // Compares resultFormat with each mapper identifier; a null or unknown value makes orElseThrow
    // throw NoSuchElementException, so the stored identifier must match one in MAPPERS.
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // Checks id, revision and resultFormat in that order and reports the first that is null or
    // empty; the field list is not checked, so an enabled but empty list sends no fields
    // parameter.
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

    // Fixed JSON:API media type, sent as the accept header and handed to the mapper for both the
    // spec and the table.
    String getResponseType() {
        return "application/vnd.api+json";
    }

    /**
     * Persistor of field fieldsCatalogCategory, stored as a string array under 'fieldsCatalogCategory'.
     */
    private static final class Fields_Catalog_CategoryPersistor implements NodeSettingsPersistor<Fields_Catalog_Category[]> {

        /**
         * The single key the list is saved under; getConfigPaths reports the same key so the
         * framework knows where this setting is stored.
         */
        static String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one entry in the same order, so an empty array loads an
            // empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Category::new)
                .toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(Fields_Catalog_Category[] obj, NodeSettingsWO settings) {
            // Only the text of each entry is kept; load wraps the strings back, so save and load
            // round-trip the list in order.
            final var stringArray = Arrays.stream(obj)//
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }
}
