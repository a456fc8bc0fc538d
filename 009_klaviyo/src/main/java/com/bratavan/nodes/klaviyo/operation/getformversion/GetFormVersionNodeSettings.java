/*
 * Declares the dialog settings for fetching one form version: a required id, an optional list of
 * sparse-fieldset names, the revision header value and the result format. The web dialog framework
 * builds the dialog from the annotated fields and persists them. The field list is stored as a
 * flat string array through a custom persistor. The result format selects one of two response
 * mappers held in `MAPPERS`. The node model uses `validateSettings`, `getResponseMapper` and
 * `getResponseType` to check the settings, map the response and set the accept header.
 */
package com.bratavan.nodes.klaviyo.operation.getformversion;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * Get the form version of the given id
 */
@SuppressWarnings("unused")
class GetFormVersionNodeSettings implements DefaultNodeSettings {

    /**
     * Stores the field list as a plain string array under one key and rebuilds one wrapper per
     * string on load, so order and duplicates survive a save/load round trip; `getConfigPaths`
     * reports that single key.
     */
    private static final class Fields_Form_VersionPersistor
            implements
                NodeSettingsPersistor<Fields_Form_Version[]> {

        static String CONFIG_KEY = "fieldsFormVersion";

        @Override
        public Fields_Form_Version[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Form_Version::new)
                    .toArray(Fields_Form_Version[]::new);
        }

        @Override
        public void save(final Fields_Form_Version[] obj,
                final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(f -> f.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps each chosen field name so that `ArrayWidget` can show every list entry as its own row
     * with a drop-down of allowed names.
     */
    static final class Fields_Form_Version implements WidgetGroup {

        private static final class Fields_Form_VersionChoicesProvider
                implements
                    StringChoicesProvider {

            @Override
            public List<String> choices(
                    final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FORM_VERSION_VALUES);
            }

        }

        Fields_Form_Version(final String text) {
            this.text = text;
        }

        /**
         * Leaves `text` null until a value is assigned.
         */
        Fields_Form_Version() {
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Form_VersionChoicesProvider.class)
        String text;

    }

    GetFormVersionNodeSettings() {
    }

    private static final class ResponseMapperChoicesProvider
            implements
                TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {

            // Each mapper becomes a choice whose value is its identifier and whose label is its
            // display text; choices keep the order of `MAPPERS`.
            return Arrays.stream(MAPPERS).map(
                    mapper -> new TypedStringChoice(mapper.identifier(),
                            mapper.label(), null))
                    .toList();
        }
    }

    /**
     * The allowed sparse-fieldset names; the first one seeds the default list entry.
     */
    private static final String[] FIELDS_FORM_VERSION_VALUES = new String[]{
            "form_type", "ab_test", "ab_test.variation_name", "status",
            "created_at", "updated_at"};

    @Widget(title = "Id", description = """
            The ID of the form version
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    private static final class FieldsFormVersionEnabledRef
            implements
                BooleanReference {
    }

    /**
     * The reference lets the `Effect` on `fieldsFormVersion` show that list only while this toggle
     * is on; the model likewise sends fields only when it is true.
     */
    @Widget(title = "Set Fields[form Version]", description = "Enable to set the optional field <b>Fields[form Version]</b>")
    @ValueReference(FieldsFormVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormVersionEnabled = false;

    @Widget(title = "Fields[form Version]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormVersionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Form_VersionPersistor.class)
    Fields_Form_Version[] fieldsFormVersion = {
            new Fields_Form_Version(FIELDS_FORM_VERSION_VALUES[0])};

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * When saved settings lack the "resultFormat" key, the value "raw_response" is loaded instead
     * of the field default, so older settings still load.
     */
    private static final class ResponseMapperMigration
            implements
                NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> {
                return "raw_response";
            }).withMatcher(
                    settings -> settings.getString("resultFormat", null) == null)
                    .build());
        }

    }

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> ID of the form version. Generated by Klaviyo.</li>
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
     * The first mapper's Jolt shift moves data.type, data.id, data.attributes and data.links into
     * columns 0 to 3 of row 0, matching the four body columns in order. Type and Id become
     * strings, and Attributes and Links become JSON cells, so one form version gives one row. The
     * second mapper returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes",
                            JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links",
                            JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    ResponseMapper getResponseMapper() {
        // Linear search by identifier; `orElseThrow` raises NoSuchElementException if
        // `resultFormat` matches no mapper.
        return Arrays.stream(MAPPERS)
                .filter(mapper -> mapper.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {

        // Rejects null and empty values alike; calling `formatted()` without arguments leaves the
        // message text unchanged.
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Id” is required.".formatted());
        }

        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.".formatted());
        }

        // An empty format would match no mapper identifier, so it is rejected here, before
        // `getResponseMapper` is reached.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String getResponseType() {
        // The fixed JSON:API media type, used both as the accept header and as the type handed to
        // the mapper for spec and table creation.
        return "application/vnd.api+json";
    }
}
