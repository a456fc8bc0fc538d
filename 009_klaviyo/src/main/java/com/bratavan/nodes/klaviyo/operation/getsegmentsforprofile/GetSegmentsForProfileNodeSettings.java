/*
 * Holds the dialog settings for the segments-for-profile request and derives what the node model
 * needs from them. The id, revision and field choices become the path, header and query values.
 * resultFormat selects one of two response mappers by identifier, and getResponseMapper resolves
 * it for both configure and execute. The field list is stored as a plain string array through a
 * custom persistor and is shown only while its enable flag is set.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentsforprofile;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetSegmentsForProfileNodeSettings implements DefaultNodeSettings {

    /**
     * One entry of the sparse-fieldset list, wrapping a single field name chosen from
     * FIELDS_SEGMENT_VALUES.
     */
    static final class Fields_Segment implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_SegmentChoicesProvider.class)
        String text;

        /**
         * Offers the fixed field names as dropdown choices, returned as a list view over the
         * static array.
         */
        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_SEGMENT_VALUES);
            }
        }

        Fields_Segment() {
        }

        Fields_Segment(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the entries as one string array under the key fieldsSegment, so load and save must
     * stay symmetric. Save writes each text in order, and load wraps each string back into an
     * entry, so [name, created] round-trips to two entries.
     */
    private static final class Fields_SegmentPersistor implements NodeSettingsPersistor<Fields_Segment[]> {
        static String CONFIG_KEY = "fieldsSegment";

        @Override
        public Fields_Segment[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray throws InvalidSettingsException when the key is absent from the
            // stored settings.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Segment::new)
                    .toArray(Fields_Segment[]::new);
        }

        @Override
        public void save(final Fields_Segment[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    //Parameters for Pathway Arguments
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    // Parameters for Query Arguments
    @Widget(title = "Set Fields[segment]",
            description = "Enable to set the optional field <b>Fields[segment]</b>")
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    /**
     * Referenced by the Effect on fieldsSegment, so the list is shown only while
     * fieldsSegmentEnabled is true.
     */
    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }

    /**
     * The default is one entry holding the first allowed name. FIELDS_SEGMENT_VALUES is declared
     * below, but as a static field it is set at class initialisation, before any instance
     * initializer runs.
     */
    @Widget(title = "Fields[segment]", description =
            "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview"
            + "#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = new Fields_Segment[]{new Fields_Segment(FIELDS_SEGMENT_VALUES[0])};
    /**
     * Selectable field names in dropdown order; index 0 supplies the default entry.
     */
    private static final String[] FIELDS_SEGMENT_VALUES =
            {"name", "definition", "definition.condition_groups", "created", "updated", "is_active", "is_processing",
                    "is_starred"};

    // Parameters for Header Arguments
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // Options for Response Mapper
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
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

    /**
     * Two mappers: index 0 is the structured table and default format, index 1 the raw response.
     * The Jolt shift puts each element of the top-level data array in its own row, indexed by its
     * position. Its type, id, attributes, links and relationships go to slots 0–4, matching the
     * five body columns added in that order. A data array of three segments yields three rows.
     */
    private static final ResponseMapper[] MAPPERS = {new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\","
                    + "\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"," + "\"relationships\":\"rows[#2][4]\"}}}"
                    + "}]").addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Builds dropdown entries from MAPPERS, so every offered identifier is one getResponseMapper
     * can find.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        /**
         * Matches only settings with no stored resultFormat and gives them the raw_response
         * identifier instead of the current default at index 0.
         */
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // settings without a stored result format fall back to the raw response
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Linear search by identifier; a resultFormat that matches no mapper makes orElseThrow throw
     * NoSuchElementException, which surfaces from both configure and execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat))
                .findFirst().orElseThrow();
    }

    /**
     * Checks id, revision and resultFormat in that order and reports only the first missing one.
     * fieldsSegment is not checked, so an enabled but empty list just adds no query parameters.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, sent as the accept header and also passed to the mapper as the
     * expected response type.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
