/*
 * Holds the dialog settings for the tag-group request: the tag id, an optional list of tag-group
 * fields, the revision header value and the result format. Annotations drive the web UI dialog,
 * and the field list is shown only while its toggle is on. A custom persistor stores that list as
 * a flat string array. One static `MAPPERS` array serves both as the result-format choices offered
 * in the dialog and as the lookup table the model uses at run time. `validateSettings` enforces
 * the required text values before the model builds a request.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupfortag;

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

class GetTagGroupForTagNodeSettings implements DefaultNodeSettings {

    /**
     * Defaults to null so a new node fails validation until an id is entered;
     * `loadDefaultIfAbsent` gives saved settings without this key the same null.
     */
    @Widget(title = "Id", description = "The Tag ID\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Controls both whether the field list is shown and whether the model adds the field query
     * parameters.
     */
    @Widget(title = "Set Fields[tag Group]", description = "Enable to set the optional field <b>Fields[tag Group]</b>")
    @ValueReference(FieldsTagGroupEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagGroupEnabled = false;

    /**
     * Marker type that links the toggle's value to the `Effect` on the field list.
     */
    private static final class FieldsTagGroupEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one entry holding the first allowed value, "name". The static values array is
     * initialised before any instance field even though it is declared below, so index 0 is
     * available here.
     */
    @Widget(title = "Fields[tag Group]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Tag_GroupPersistor.class)
    Fields_Tag_Group[] fieldsTagGroup = new Fields_Tag_Group[]{new Fields_Tag_Group(FIELDS_TAG_GROUP_VALUES[0])};
    private static final String[] FIELDS_TAG_GROUP_VALUES = new String[]{"name", "exclusive", "default"};

    /**
     * One entry of the field list; the no-argument constructor leaves `text` null until a choice
     * is made.
     */
    static final class Fields_Tag_Group implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
        String text;
    
        /**
         * Limits each entry to the three values in `FIELDS_TAG_GROUP_VALUES`.
         */
        static private final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
            }
        }
    
        Fields_Tag_Group() {}
    
        Fields_Tag_Group(final String text) {
            this.text = text;
        }
    }
    
    /**
     * Stores the entry array under the single key `fieldsTagGroup` as a plain string array instead
     * of nested per-entry settings; `getConfigPaths` reports that one key.
     */
    private static final class Fields_Tag_GroupPersistor implements NodeSettingsPersistor<Fields_Tag_Group[]> {
        static String CONFIG_KEY = "fieldsTagGroup";
    
        @Override
        public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string is wrapped back into an entry, so order and duplicates are kept
            // exactly as saved.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Tag_Group::new)
                .toArray(Fields_Tag_Group[]::new);
        }
    
        @Override
        public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
            // Only each entry's text is written, in array order, which `load` rebuilds one-to-one.
            final String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }


    /**
     * Sent unchanged as the `revision` request header; `validateSettings` rejects null or empty
     * values.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, not a label; the default is the first mapper in `MAPPERS`.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The Tag Group ID</li>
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
     * Order matters: index 0 is the default format. The Jolt shift moves `data.type`, `id`,
     * `attributes`, `links` and `relationships` into row 0, columns 0 to 4. Those positions match
     * the five body columns added in that order, so a response yields one row with two string and
     * three JSON cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
                  
    	new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),    	
    	new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Settings saved without a `resultFormat` key load the value "raw_response" instead of the
     * field's default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Each mapper is offered with its identifier as the stored value and its label as the
            // shown text.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    ResponseMapper getResponseMapper() {
    // Throws if no mapper's identifier equals the stored format, so the stored value must match
    // one of the `MAPPERS` entries.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
    // A null and an empty string are treated alike for every required text setting.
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
     * The same fixed media type is used as the Accept header and as the argument that tells the
     * mapper how to build or read the table.
     */
    String getResponseType() {
    return "application/vnd.api+json";
    }
}
