/*
 * Holds the dialog settings for the image request: the image id, an optional list of sparse
 * fields, the API revision and the result format. The dialog shows the field list only while its
 * toggle is on, and a custom persistor stores that list as a plain string array under one key. The
 * result format is an identifier matched against a fixed array of response mappers. One mapper
 * shifts the JSON:API data object into a four-column row and the other returns the raw body.
 * getResponseMapper resolves the choice, and validateSettings checks the required values before
 * configure uses them.
 */
package com.bratavan.nodes.klaviyo.operation.getimage;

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
class GetImageNodeSettings implements DefaultNodeSettings {
    
    /**
     * Starts as null, so a new node fails validation until an id is entered; the widget also flags
     * empty input.
     */
    @Widget(title = "Id", description = "The ID of the image\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    
    
    /**
     * Stores the field entries as a flat string array under the key fieldsImage and rebuilds them
     * with the one-argument constructor, so only text survives a round trip. getConfigPaths
     * reports that single key as the one this persistor owns.
     */
    private static final class Fields_ImagePersistor implements NodeSettingsPersistor<Fields_Image[]> {
        
        static String CONFIG_KEY = "fieldsImage";
        
        @Override
        public Fields_Image[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes one Fields_Image, so a saved empty array loads as an
            // empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Image::new).toArray(Fields_Image[]::new);
        }
        
        @Override
        public void save(Fields_Image[] obj, NodeSettingsWO settings) {
        	String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
    	}
    }
    
    /**
     * One entry of the array widget, whose text is picked from FIELDS_IMAGE_VALUES. The
     * no-argument constructor leaves text null until a choice is made.
     */
    static final class Fields_Image implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;
        
        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }
        
        Fields_Image() {
            
        }
        
        Fields_Image(String text) {
        	this.text = text;
        }
    }
    
    /**
     * Only controls whether the list is shown and whether execute sends fields[image] parameters;
     * the list keeps its entries while this is off.
     */
    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;
    
    private static final class FieldsImageEnabledRef implements BooleanReference {
    }
    
    /**
     * Defaults to a single entry, name, which is the first allowed value. FIELDS_IMAGE_VALUES is
     * declared below but is static, so it is initialized before any instance reads it.
     */
    @Widget(title = "Fields[image]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = { new Fields_Image(FIELDS_IMAGE_VALUES[0]) };
    private static final String[] FIELDS_IMAGE_VALUES = new String[] { "name", "image_url", "format", "size", "hidden", "updated_at" };
    
    /**
     * Sent as the revision header on each request. The default pins the API version that the
     * request targets.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Offers one choice per entry in MAPPERS, using each mapper's identifier as the stored value
     * and its label as the display text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
        
    }

    @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
    and columns.</p>
    <ul>
    	<li><b>Type:</b> </li>
    	<li><b>Id:</b> The ID of the image</li>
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
     * Order matters, because index 0 is the default result format. The Jolt shift moves data.type,
     * data.id, data.attributes and data.links into row 0, columns 0 to 3. This matches the four
     * body columns added in the same order, so type and id become strings and attributes and links
     * become JSON cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())

        .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Settings lacking a resultFormat key load as raw_response instead of the field default.
     * getResponseMapper finds a mapper only if the raw mapper's identifier equals raw_response.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. An unknown identifier makes
     * orElseThrow throw NoSuchElementException, and so does a null one, because equals(null) is
     * false.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Rejects null or empty required values with messages that name the dialog field. It is called
     * from configure, so a node with missing values cannot be configured.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty() ) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed JSON:API media type, used both for the accept header and for the mapper when it builds
     * its spec and table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
