/*
 * Holds the dialog settings for the tag-group tags request: the group id, an optional
 * sparse-fieldset list, the API revision header and the result format. The model reads these
 * fields directly, and it calls validateSettings during configure before execution. Each choice in
 * resultFormat is matched by identifier to one entry in MAPPERS, which either turns the JSON into
 * typed columns or returns the raw body. A custom persistor and a migration keep saved settings in
 * a flat format and fill in values that older settings lack.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsfortaggroup;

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
class GetTagsForTagGroupNodeSettings implements DefaultNodeSettings {

    /**
     * Offers every mapper in array order, so the first mapper is listed first and is also the
     * default for resultFormat.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    /**
     * Settings saved without a resultFormat key load as "raw_response" instead of the default.
     * Settings that already have the key are left unchanged.
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays
                    .asList(ConfigMigration
                            .builder(s -> "raw_response") //
                            .withMatcher(t -> t.getString("resultFormat", null) == null) //
                            .build());
        }
    }

    /**
     * Saves the array as one flat string array under the key fieldsTag and rebuilds the wrapper
     * objects when loading. For example, entries ["name"] are stored as the string array {"name"}.
     * Because getConfigPaths lists that single key, the framework can map it to flow variables.
     */
    private final static class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {

        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Fields_Tag::new) //
                    .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one array element so the array widget can render it as a group. The empty constructor
     * is what the framework uses to create new entries.
     */
    final static class Fields_Tag implements WidgetGroup {

        /**
         * Limits each entry to the values in FIELDS_TAG_VALUES.
         */
        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        Fields_Tag() {
        }

        Fields_Tag(String text) {
            this.text = text;
        }
    }

    /**
     * Starts as null, so a new node fails validation until an id is entered.
     */
    @Widget(title = "Id", description = "The Tag Group ID\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * Controls two things: it shows or hides the Fields[tag] array through FieldsTagEnabledRef,
     * and it decides whether execute sends the array at all.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    /**
     * Defaults to one entry holding the first allowed value. The array is shown only while
     * fieldsTagEnabled is true.
     */
    @Widget( //
            title = "Fields[tag]", //
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n" //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = { new Fields_Tag(FIELDS_TAG_VALUES[0]) };
    /**
     * This static array is initialized when the class loads, before any instance field initializer
     * runs, so the default above can read it even though it is declared later.
     */
    private final static String[] FIELDS_TAG_VALUES = new String[] { "name" };

    /**
     * Sent unchanged as the revision request header.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, which defaults to the first mapper's identifier.
     */
    @Widget( //
            title = "Result Format", //
            description = """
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
                    """ //
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The first mapper uses a Jolt shift to turn each element of data into one row, where #2 is
     * the element's index. For example, data [{type:t,id:7,...},{...}] becomes rows[0] = [t, 7,
     * attributes, links, relationships] and rows[1] for the next element. The column order matches
     * the addBodyColumn calls. The second mapper returns the response body as a single row.
     */
    private final static ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    /**
     * Returns the mapper whose identifier equals resultFormat. If no entry matches, orElseThrow
     * throws NoSuchElementException, and both configure and execute fail.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * Only null or empty strings are rejected, so a value made only of spaces passes. The
     * fieldsTag entries are not checked here.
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
     * The single media type used both for the accept header and for the mapper's spec and parsing.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
