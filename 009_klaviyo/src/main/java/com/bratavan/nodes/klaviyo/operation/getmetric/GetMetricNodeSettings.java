/*
 * Holds the dialog settings for the metric request and how they are stored, validated and turned
 * into a response mapper. Three optional query-parameter arrays each pair a boolean flag with an
 * array of single-string elements: the flag shows the array in the dialog through a
 * BooleanReference and Effect, a choices provider limits each element to a fixed value list, and a
 * custom persistor stores the array as a plain string array. id and revision are required text
 * inputs, and resultFormat picks one entry of MAPPERS by identifier. The node model calls
 * validateSettings during configure, then reads getResponseMapper and getResponseType during both
 * configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getmetric;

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
 * Static arrays such as FIELDS_FLOW_VALUES and MAPPERS are initialised when the class loads,
 * before any instance field initialiser runs, so the defaults that index them work even though
 * those arrays are declared further down.
 */
class GetMetricNodeSettings implements DefaultNodeSettings {


    /**
     * Validate settings
     *
     * @throws InvalidSettingsException Settings are invalid
     */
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
    
    /**
     * Offers one choice per entry of MAPPERS, in array order, with the mapper's identifier as the
     * stored value and its label as display text; the null third argument leaves the choice
     * without a description.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();            
        }
    }    
    
    /**
     * Saves the array as a string array of each element's text under one key and loads it back by
     * wrapping each string in a new element, keeping both order and duplicates; an empty array
     * round-trips as an empty string array.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]>  {
        
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(i -> new Include[i]);            
        }
            
        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
                   
        @Override
        public String[][] getConfigPaths() {
                
            // Reports the single key this persistor writes, so the framework knows which config
            // path the field occupies.
            return new String[][] {{CONFIG_KEY}};
        }
    }
    
    
    /**
     * Wraps one string so the array widget can edit it as a row; the choices provider limits it to
     * INCLUDE_VALUES, and the no-argument constructor lets the framework build a new row with text
     * still null.
     */
    static final class Include implements WidgetGroup {
        
        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {                
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
            
        
        @Widget(title = "", description = "")                       
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
        
        /**
         * Constructor used to build the default value
         */
        Include() { }
        
        /**
         * Constructor
         */
        Include(String text) {
            this.text = text;
        }
                  
    }
    
    
    /**
     * Works the same way as IncludePersistor, but under the "fieldsMetric" key for Fields_Metric
     * elements.
     */
    private static final class Fields_MetricPersistor implements NodeSettingsPersistor<Fields_Metric[]>  {
        
        static String CONFIG_KEY = "fieldsMetric";

        @Override
        public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Metric::new)
                    .toArray(i -> new Fields_Metric[i]);            
        }
            
        @Override
        public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
            
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
                   
        @Override
        public String[][] getConfigPaths() {
                
            return new String[][] {{CONFIG_KEY}};
        }
    }
    
    
    /**
     * Array row for the fields[metric] query parameter, restricted to FIELDS_METRIC_VALUES.
     */
    static final class Fields_Metric implements WidgetGroup {
        
        private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {                
                return Arrays.asList(FIELDS_METRIC_VALUES);
            }
        }
            
        
        @Widget(title = "", description = "")                       
        @ChoicesProvider(Fields_MetricChoicesProvider.class)
        String text;
        
        /**
         * Constructor used to build the default value
         */
        Fields_Metric() { }
        
        /**
         * Constructor
         */
        Fields_Metric(String text) {
            this.text = text;
        }
                  
    }
    
    
    /**
     * Works the same way as IncludePersistor, but under the "fieldsFlow" key for Fields_Flow
     * elements.
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]>  {
        
        static String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Flow::new)
                    .toArray(i -> new Fields_Flow[i]);            
        }
            
        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
                   
        @Override
        public String[][] getConfigPaths() {
                
            return new String[][] {{CONFIG_KEY}};
        }
    }
    
    
    /**
     * Array row for the fields[flow] query parameter, restricted to FIELDS_FLOW_VALUES.
     */
    static final class Fields_Flow implements WidgetGroup {
        
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {                
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }
            
        
        @Widget(title = "", description = "")                       
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;
        
        /**
         * Constructor used to build the default value
         */
        Fields_Flow() { }
        
        /**
         * Constructor
         */
        Fields_Flow(String text) {
            this.text = text;
        }
                  
    }
    
    
    /**
     * Required; settings saved without this key load the default null, which validateSettings then
     * rejects until a value is entered.
     */
    @Widget(title = "Id", description = "Metric ID\n")  
    @Migrate(loadDefaultIfAbsent = true)       
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)    
    String id;               
                      
                      
    /**
     * Controls both whether fieldsFlow is shown in the dialog and whether execute sends it;
     * defaults to false.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled;
    
    private static final class FieldsFlowEnabledRef implements BooleanReference {}
               
                      
                      
    @Widget(title = "Fields[flow]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)      
    @ArrayWidget()
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = { new Fields_Flow(FIELDS_FLOW_VALUES[0]) };                      
                      
    private static final String[] FIELDS_FLOW_VALUES = {
        "name",
        "status",
        "archived",
        "created",
        "updated",
        "trigger_type"};
    
    
                      
    /**
     * Same role as fieldsFlowEnabled, for fieldsMetric.
     */
    @Widget(title = "Set Fields[metric]", description = "Enable to set the optional field <b>Fields[metric]</b>")
    @ValueReference(FieldsMetricEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsMetricEnabled;
    
    private static final class FieldsMetricEnabledRef implements BooleanReference {}
               
                      
                      
    @Widget(title = "Fields[metric]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)      
    @ArrayWidget()
    @Persistor(Fields_MetricPersistor.class)
    Fields_Metric[] fieldsMetric = { new Fields_Metric(FIELDS_METRIC_VALUES[0]) };                      
                      
    private static final String[] FIELDS_METRIC_VALUES = {
        "name",
        "created",
        "updated",
        "integration"};
    
    
                      
    /**
     * Same role as fieldsFlowEnabled, for include.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled;
    
    private static final class IncludeEnabledRef implements BooleanReference {}
               
                      
                      
    @Widget(title = "Include", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)      
    @ArrayWidget()
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0]) };                      
                      
    private static final String[] INCLUDE_VALUES = {
        "flow-triggers"};
    
    
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """) 
    @Migrate(loadDefaultIfAbsent = true)       
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)    
    String revision = "2025-07-15";  
                
          
          
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The Metric ID</li>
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
     * The first mapper uses a Jolt shift to copy data.type, data.id, data.attributes, data.links
     * and data.relationships of the body into columns 0 to 4 of row 0, giving one row typed as two
     * string columns and three JSON columns. The second mapper only returns the body.
     */
    private static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder()
        .withBody()
        .build() };
            
                   
    /**
     * When stored settings have no resultFormat string, the value "raw_response" is loaded instead
     * of the field default; getResponseMapper can only resolve it if one entry of MAPPERS reports
     * that identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                .builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }
    
    
    /**
     * Linear search of MAPPERS for the first identifier equal to resultFormat; if none matches,
     * orElseThrow throws NoSuchElementException, which surfaces from configure or execute.
     */
    ResponseMapper getResponseMapper() {
        
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
    /**
     * Constant JSON:API media type used for the accept header and passed to the mapper for both
     * the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
