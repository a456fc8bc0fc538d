/*
 * Holds the dialog settings for the template request: the ID, an optional list of fields[template]
 * values with its enable switch, the revision header and the result format. The result format is
 * stored as the identifier of one of the two mappers in MAPPERS, and getResponseMapper resolves it
 * back to that mapper. The first mapper reshapes the JSON body into a four-column table with a
 * Jolt shift; the second is a SimpleResponseMapper built with the body. Nested classes supply the
 * dialog choices, save the field list as a plain string array, and set raw_response for older
 * settings that have no result format.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplate;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetTemplateNodeSettings implements DefaultNodeSettings {
	
    /**
     * Offers one choice per mapper, with the identifier as the value and the label as the text, in
     * MAPPERS order.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(
                m -> new TypedStringChoice(m.identifier(), m.label(), null)
            ).toList();
        }

    }

    /**
     * Saves the Fields_Template array as a flat string array under the single key fieldsTemplate;
     * on load, each string is wrapped back into a Fields_Template, so the order survives a round
     * trip.
     */
    private static final class Fields_TemplatePersistor implements NodeSettingsPersistor<Fields_Template[]> {

        static String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray throws InvalidSettingsException when the key is absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Template::new).toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            // Only the text values are stored, in array order, which becomes the order of the
            // query parameters sent by execute.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray( String[]::new );
            settings.addStringArray(CONFIG_KEY, stringArray); 
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so it can be an element of the array widget; each element is picked from a
     * fixed list.
     */
    static final class Fields_Template implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider( Fields_TemplateChoicesProvider.class )
        String text;

        /**
         * Limits each entry's drop-down to FIELDS_TEMPLATE_VALUES.
         */
        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        Fields_Template() {}
        Fields_Template(String text) {
            this.text = text;
        }

    }

    /**
     * Starts as null, so a new node fails validateSettings until an ID is entered; the widget also
     * flags an empty value.
     */
    @Widget(title = "Id", description = "The ID of template\n")
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Shows or hides the list below through FieldsTemplateEnabledRef, and execute sends the fields
     * only when this is true.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference( FieldsTemplateEnabledRef.class )
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {}

    /**
     * When disabled, the list is hidden but still saved, and it is ignored at execution. By
     * default it holds one entry, the first allowed value, "name".
     */
    @Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @ArrayWidget
    @Effect( predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW )
    @Persistor(Fields_TemplatePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Template[] fieldsTemplate = { new Fields_Template(FIELDS_TEMPLATE_VALUES[0]) };

    private static final String[] FIELDS_TEMPLATE_VALUES = new String[] { "name", "editor_type", "html", "text", "amp", "created", "updated" };

    /**
     * Sent as the revision header on every request; it must not be empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of template</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider( value = ResponseMapperChoicesProvider.class )
    @Migration( value = ResponseMapperMigration.class )
    String resultFormat = MAPPERS[0].identifier();

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the saved resultFormat is absent (getString returns the
            // null default), and it loads raw_response instead of the new default.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response" )
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build() //
            ); //
        }
    }

    /**
     * Order matters: index 0 is the default result format and sets the order of the choices.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
            .addBodyColumn( new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec() ) //
            .addBodyColumn( new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec() ) //
            .addBodyColumn( new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec() ) //
            .addBodyColumn( new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec() ) //
            .build(),
        new SimpleResponseMapper.Builder().withBody().build() //
    };

    ResponseMapper getResponseMapper() {
        // Finds the mapper by a linear match on its identifier; if the stored value matches no
        // mapper, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // The checks run in order, so only the first missing value is reported.
        if( id == null || id.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Id” is required." );
        } else if( revision == null || revision.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Revision” is required." );
        } else if( resultFormat == null || resultFormat.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Result Format” is required." );
        }
    }

    String getResponseType() {
        // A fixed JSON:API media type, used both for the accept header and as the type passed to
        // the mapper.
        return "application/vnd.api+json";
    }

}
