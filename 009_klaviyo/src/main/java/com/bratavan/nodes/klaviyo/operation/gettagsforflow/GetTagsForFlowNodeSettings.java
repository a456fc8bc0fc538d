/*
 * Holds the dialog parameters for the flow-tags request, how they are stored, and the two ways a
 * response can become a table. The node model reads id, revision and fieldsTag to build the
 * request. It calls getResponseMapper to resolve the stored resultFormat identifier to an entry of
 * MAPPERS. Tag fields are kept as Fields_Tag wrappers for the array widget, but
 * Fields_TagPersistor saves them as a flat string array. ResponseMapperMigration fills in
 * resultFormat for stored settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforflow;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for GetTagsForFlow.
 */
class GetTagsForFlowNodeSettings implements DefaultNodeSettings {

    /**
     * The choices follow the order of MAPPERS, with each mapper's identifier as the stored value
     * and its label as the text shown.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Each wrapper is saved as its text in a single string array under "fieldsTag", and
     * getConfigPaths reports that same key.
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            var arr = settings.getStringArray(CONFIG_KEY);
            // Each stored string becomes one Fields_Tag in the same order, so an empty stored
            // array loads as an empty selection.
            return Arrays.stream(arr).map(Fields_Tag::new).toArray(i -> new Fields_Tag[i]);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            var arr = Arrays.stream(obj).map(v -> v.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, arr);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * A single element of the Fields[tag] array widget, and its text can only be picked from
     * FIELDS_TAG_VALUES.
     */
    static final class Fields_Tag implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        /**
         * Creating an element without a value leaves text null until a choice is made.
         */
        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    /**
     * It defaults to null, so validateSettings fails until a value is entered. loadDefaultIfAbsent
     * lets settings saved without this key still load.
     */
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * The list is shown only while fieldsTagEnabled is set, and the model adds these values to the
     * URL only in that case. The default is one entry holding the first allowed value.
     */
    @Widget(title = "Fields[tag]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @Persistor(Fields_TagPersistor.class)
    @ArrayWidget()
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Tag[] fieldsTag = {new Fields_Tag(FIELDS_TAG_VALUES[0])};

    /**
     * This array is static, so it is already set when the instance field fieldsTag reads its first
     * element, even though it is declared later.
     */
    private static final String[] FIELDS_TAG_VALUES = {"name"};

    /**
     * The value is sent as-is in the "revision" request header.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * The default is the first mapper's identifier, the structured table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The Tag ID</li>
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
    @ChoicesProvider(value = ResponseMapperChoicesProvider.class)
    @Migration(value = ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The matcher fires only when stored settings have no resultFormat key, and the value loaded
     * in that case is the literal "raw_response".
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * In the Jolt shift, "#2" is the index of each element in "data", so data[i].type, id,
     * attributes, links and relationships go to rows[i][0] through rows[i][4]. That order matches
     * the five body columns added below. For example, two tags in "data" give two rows of five
     * cells.
     */
    private static final ResponseMapper[] MAPPERS =
    {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
                            new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Searches MAPPERS in order for a matching identifier, and orElseThrow throws
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only these three fields are checked, each for null or empty. fieldsTag is not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty())
            throw new InvalidSettingsException("Value for “Id” is required.");
        if (revision == null || revision.isEmpty())
            throw new InvalidSettingsException("Value for “Revision” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * This fixed media type goes into the accept header and also tells the mapper how to read the
     * body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
