/*
 * Settings for the data-sources request, rendered as a web dialog and read field by field by the
 * node model. Each optional query parameter pairs a boolean flag with a value that is shown only
 * while the flag is on, linked through a BooleanReference and a SHOW effect. The field selection
 * is an array of one-string groups, stored as a flat string array. Revision becomes a request
 * header, and resultFormat picks one of two response mappers that both configure and execute use
 * through getResponseMapper. Fields missing from saved settings load their defaults, while a
 * missing result format is given a fixed identifier by a migration.
 */
package com.bratavan.nodes.klaviyo.operation.getdatasources;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * Settings for the get data sources API call.
 * 
 * <br>Location: GET /api/data-sources
 * <br>API Revision: 2025-07-15
 */
@SuppressWarnings("restriction")
class GetDataSourcesNodeSettings implements DefaultNodeSettings {

    /**
     * Offers each mapper as a choice, storing its identifier and showing its label, so the dialog
     * values always come from MAPPERS.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
        
    }
    
    /**
     * Wraps one selected field name so the array widget can show a separate dropdown for each
     * element.
     */
    static final class Fields_Data_Source implements WidgetGroup {
        
        private static final class Fields_Data_SourceChoicesProvider implements StringChoicesProvider {

            /**
             * The choices are the fixed field names, in declaration order.
             */
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_DATA_SOURCE_VALUES);
            }
            
        }
        
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Data_SourceChoicesProvider.class)
        String text;

        Fields_Data_Source() {
        }

        /**
         * Used by the persistor to rebuild elements from stored strings.
         */
        Fields_Data_Source(String text) {
            this.text = text;
        }
        
    }
    
    /**
     * Stores the array as one string array under a single key, not as nested per-element settings;
     * e.g. elements title and visibility save as ["title", "visibility"] and load back as two
     * elements in the same order.
     */
    private static final class Fields_Data_SourcePersistor implements NodeSettingsPersistor<Fields_Data_Source[]> {

        /**
         * The same key is used to save, load and report config paths, so all three stay in step.
         */
        static String CONFIG_KEY = "fieldsDataSource";
        
        @Override
        public Fields_Data_Source[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Data_Source::new)
                .toArray(Fields_Data_Source[]::new);
        }

        @Override
        public void save(Fields_Data_Source[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key so the framework can link the whole array to one config entry.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
        
    }

    /**
     * Marker that lets the enable flag's value drive the visibility effect on the field selection.
     */
    private static final class FieldsDataSourceEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[data Source]", description = "Enable to set the optional field <b>Fields[data Source]</b>")
    @ValueReference(FieldsDataSourceEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsDataSourceEnabled = false;

    /**
     * Defaults to one entry holding the first allowed value, "title"; the model sends these only
     * while the flag above is set.
     */
    @Widget(title ="Fields[data Source]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsDataSourceEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Data_SourcePersistor.class)
    Fields_Data_Source[] fieldsDataSource = { new Fields_Data_Source(FIELDS_DATA_SOURCE_VALUES[0]) };
    
    /**
     * Although declared after its use above, this static array is initialized when the class
     * loads, before any instance initializer reads it.
     */
    private static final String[] FIELDS_DATA_SOURCE_VALUES = {"title", "visibility", "description"};

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Free-text cursor sent unchanged as page[cursor]; the dialog applies no format check.
     */
    @Widget(title ="Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * Sets the dialog's lower bound for the page size; the model sends the value as it is.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        public double getMin() {return 1;}
    }
    
    /**
     * Sets the upper bound, so the dialog accepts 1 to 100.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        public double getMax() {return 100;}
    }

    @Widget(title ="Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

 
    
    /**
     * Sent as the revision header; both this widget and validateSettings reject an empty value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Defaults to the first mapper, the structured table; getResponseMapper looks up the stored
     * identifier.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the data source</li>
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
     * Settings saved without a resultFormat key load as "raw_response", which getResponseMapper
     * must find among the mapper identifiers.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList( //
                    ConfigMigration
                        .builder(settings -> "raw_response")
                        .withMatcher(t -> t.getString("resultFormat", null) == null)
                        .build());
        }

    }

    /**
     * The first mapper's Jolt shift sends each element of the data array to a row, putting type,
     * id, attributes and links at positions 0 to 3 to match the four columns; #2 takes the index
     * matched by "*", so data[1].id lands in rows[1][1]. The second mapper keeps the whole body as
     * one row.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    ResponseMapper getResponseMapper() {
        // A linear search by identifier; an identifier no mapper has makes orElseThrow throw
        // NoSuchElementException in both configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * Checks the two required text settings; null and empty strings are both rejected.
     */
    void validateSettings() throws InvalidSettingsException {
        if (Objects.isNull(revision) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (Objects.isNull(resultFormat) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }
    
    /**
     * Fixed JSON:API media type, used both as the accept header and as the type the mapper is told
     * to parse.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }    
    
}
