/*
 * Defines the dialog settings for a request keyed by a required Id, with four optional
 * multi-select lists of query values, a revision string and a choice of how the response becomes a
 * table. Each optional list has a boolean toggle whose reference drives a SHOW effect, a persistor
 * that stores the list as a plain string array under its own key, and a choices provider fed from
 * a fixed static array. The result format stores a mapper identifier, which getResponseMapper
 * resolves against MAPPERS. validateSettings rejects an empty Id, revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.getflow;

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
class GetFlowNodeSettings implements DefaultNodeSettings {

/**
 * Returns the JSON:API media type as a constant that does not depend on any setting.
 */
String getResponseType() {
	return "application/vnd.api+json";
}



  /**
   * Starts as null, so a fresh node fails validateSettings until an Id is typed; the text widget's
   * non-empty rule is a dialog-side check, and validateSettings repeats it for both null and
   * empty.
   */
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Id", description="\n")
  @Migrate(loadDefaultIfAbsent = true)
  String id = null;

  /**
   * Through AdditionalFieldsFlowEnabledRef, this toggle only changes whether the list below is
   * visible; the list keeps its values while hidden.
   */
  @Widget(title = "Set Additional Fields[flow]", description = "Enable to set the optional field <b>Additional Fields[flow]</b>")
  @ValueReference(AdditionalFieldsFlowEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean additionalFieldsFlowEnabled = false;

  private static final class AdditionalFieldsFlowEnabledRef implements BooleanReference {
  }


  /**
   * Defaults to one element holding "definition", the first allowed value;
   * ADDITIONAL_FIELDS_FLOW_VALUES is declared further down, but as a static field it is
   * initialized when the class loads, before any instance field initializer runs.
   */
  @Widget(title = "Additional Fields[flow]", description = "Request additional fields not included by default in the response. Supported values: 'definition'\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = AdditionalFieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget 
    @Persistor(Additional_Fields_FlowPersistor.class) 
    Additional_Fields_Flow[] additionalFieldsFlow = new Additional_Fields_Flow[] {
    	new Additional_Fields_Flow(ADDITIONAL_FIELDS_FLOW_VALUES[0])
    };

    /**
     * Stores the list as a flat string array, one string per element's text, instead of a nested
     * layout of widget groups.
     */
    private static final class Additional_Fields_FlowPersistor implements NodeSettingsPersistor<Additional_Fields_Flow[]> {
    	 /**
    	  * Key under which the array is written; getConfigPaths reports the same key, so load,
    	  * save and the reported path must change together.
    	  */
    	 static String CONFIG_KEY = "additionalFieldsFlow";
        @Override
        public Additional_Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Reads the key with no fallback value, so a missing key raises
            // InvalidSettingsException; each string is wrapped back into an element, keeping order
            // and duplicates, and an empty array gives an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) 
                .map(Additional_Fields_Flow::new)
                .toArray(Additional_Fields_Flow[]::new);
        }

        @Override
        public void save(final Additional_Fields_Flow[] obj, final NodeSettingsWO settings) {
            // Texts are copied as they are, with no deduplication and no check against the allowed
            // values, so whatever the dialog holds is written.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray); 
        }

        /**
         * Tells the framework which saved key this persistor owns, so that key can be linked back
         * to this field.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    /**
     * One list element, a widget group holding a single string chosen from a fixed list.
     */
    static final class Additional_Fields_Flow implements WidgetGroup {
        
        @ChoicesProvider(Additional_Fields_FlowChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        /**
         * Lets the framework instantiate an element without arguments; text then stays null until
         * it is set.
         */
        Additional_Fields_Flow() {}

        /**
         * Used by the persistor's load to wrap each stored string, which is taken as is without
         * checking it against the choices.
         */
        Additional_Fields_Flow(String text) {
            this.text = text; 
        }

        private static final class Additional_Fields_FlowChoicesProvider implements StringChoicesProvider { 
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) { 
                // Arrays.asList returns a fixed-size view over the static array, so every call
                // yields the same choices, here only "definition".
                return Arrays.asList(ADDITIONAL_FIELDS_FLOW_VALUES);
            }
        }
    }

    /**
     * Holds the allowed values and also supplies the list default, which takes index 0; emptying
     * the array would make that initializer throw ArrayIndexOutOfBoundsException when the settings
     * are created.
     */
    private static final String[] ADDITIONAL_FIELDS_FLOW_VALUES = new String[] { 
    		"definition"
    };

  /**
   * Same toggle pattern as above, bound to FieldsFlowActionEnabledRef and controlling only the
   * visibility of the Fields[flow Action] list.
   */
  @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
  @ValueReference(FieldsFlowActionEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsFlowActionEnabled = false;

  private static final class FieldsFlowActionEnabledRef implements BooleanReference {
  }


  /**
   * Default is a single "action_type" element, the first entry of FIELDS_FLOW_ACTION_VALUES.
   */
  @Widget(title = "Fields[flow Action]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget 
    @Persistor(Fields_Flow_ActionPersistor.class) 
    Fields_Flow_Action[] fieldsFlowAction = new Fields_Flow_Action[] {
    	new Fields_Flow_Action(FIELDS_FLOW_ACTION_VALUES[0])
    };

    private static final class Fields_Flow_ActionPersistor implements NodeSettingsPersistor<Fields_Flow_Action[]> {
    	 /**
    	  * Each list has its own key, distinct from the keys of the other lists, so the five
    	  * arrays never overwrite each other in the saved settings.
    	  */
    	 static String CONFIG_KEY = "fieldsFlowAction";
        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Same load rule as the other list persistors: a missing key fails, and order and
            // duplicates are kept.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) 
                .map(Fields_Flow_Action::new)
                .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray); 
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    static final class Fields_Flow_Action implements WidgetGroup {
        
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Fields_Flow_Action() {}

        Fields_Flow_Action(String text) {
            this.text = text; 
        }

        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider { 
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) { 
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }
    }

    /**
     * Dotted entries name nested attributes, and the provider offers them as plain strings, so
     * "tracking_options" and "tracking_options.add_utm" can both be picked at once.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = new String[] { 
    		"action_type", 
    		"status", 
    		"created", 
    		"updated", 
    		"settings", 
    		"tracking_options", 
    		"tracking_options.add_utm", 
    		"tracking_options.utm_params", 
    		"tracking_options.is_tracking_opens", 
    		"tracking_options.is_tracking_clicks", 
    		"send_options", 
    		"send_options.use_smart_sending", 
    		"send_options.is_transactional", 
    		"badge_options", 
    		"badge_options.badge_config", 
    		"badge_options.value", 
    		"badge_options.set_from_property", 
    		"render_options", 
    		"render_options.shorten_links", 
    		"render_options.add_org_prefix", 
    		"render_options.add_info_link", 
    		"render_options.add_opt_out_language"
    };

  /**
   * Toggle for the Fields[flow] list, read through FieldsFlowEnabledRef.
   */
  @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
  @ValueReference(FieldsFlowEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsFlowEnabled = false;

  private static final class FieldsFlowEnabledRef implements BooleanReference {
  }


  /**
   * Default is one "name" element, taken from index 0 of FIELDS_FLOW_VALUES.
   */
  @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget 
    @Persistor(Fields_FlowPersistor.class) 
    Fields_Flow[] fieldsFlow = new Fields_Flow[] {
    	new Fields_Flow(FIELDS_FLOW_VALUES[0])
    };

    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {
    	 static String CONFIG_KEY = "fieldsFlow";
        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) 
                .map(Fields_Flow::new)
                .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray); 
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    static final class Fields_Flow implements WidgetGroup {
        
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Fields_Flow() {}

        Fields_Flow(String text) {
            this.text = text; 
        }

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider { 
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) { 
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }
    }

    /**
     * Includes "definition" and its dotted sub-paths; "definition" also appears in
     * ADDITIONAL_FIELDS_FLOW_VALUES, but the two lists are stored and offered independently.
     */
    private static final String[] FIELDS_FLOW_VALUES = new String[] { 
    		"name", 
    		"status", 
    		"archived", 
    		"created", 
    		"updated", 
    		"trigger_type", 
    		"definition", 
    		"definition.triggers", 
    		"definition.profile_filter", 
    		"definition.profile_filter.condition_groups", 
    		"definition.actions", 
    		"definition.entry_action_id"
    };

  /**
   * Toggle for the Fields[tag] list, read through FieldsTagEnabledRef.
   */
  @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
  @ValueReference(FieldsTagEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsTagEnabled = false;

  private static final class FieldsTagEnabledRef implements BooleanReference {
  }


  /**
   * Default is one "name" element, the only value in FIELDS_TAG_VALUES, so any extra row can only
   * repeat that value.
   */
  @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget 
    @Persistor(Fields_TagPersistor.class) 
    Fields_Tag[] fieldsTag = new Fields_Tag[] {
    	new Fields_Tag(FIELDS_TAG_VALUES[0])
    };

    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {
    	 static String CONFIG_KEY = "fieldsTag";
        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) 
                .map(Fields_Tag::new)
                .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray); 
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    static final class Fields_Tag implements WidgetGroup {
        
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Fields_Tag() {}

        Fields_Tag(String text) {
            this.text = text; 
        }

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider { 
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) { 
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }
    }

    private static final String[] FIELDS_TAG_VALUES = new String[] { 
    		"name"
    };

  /**
   * Toggle for the Include list, read through IncludeEnabledRef.
   */
  @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
  @ValueReference(IncludeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean includeEnabled = false;

  private static final class IncludeEnabledRef implements BooleanReference {
  }


  /**
   * Default is one "flow-actions" element; "tags" can be added as a second row.
   */
  @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget 
    @Persistor(IncludePersistor.class) 
    Include[] include = new Include[] {
    	new Include(INCLUDE_VALUES[0])
    };

    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
    	 static String CONFIG_KEY = "include";
        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) 
                .map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            // The array is written whatever includeEnabled holds, so the list survives when the
            // toggle is turned off and on again.
            settings.addStringArray(CONFIG_KEY, stringArray); 
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }

    static final class Include implements WidgetGroup {
        
        @ChoicesProvider(IncludeChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        
        Include() {}

        Include(String text) {
            this.text = text; 
        }

        private static final class IncludeChoicesProvider implements StringChoicesProvider { 
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) { 
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Order matters only for the default, which takes "flow-actions" at index 0.
     */
    private static final String[] INCLUDE_VALUES = new String[] { 
    		"flow-actions", 
    		"tags"
    };

  /**
   * The default is a non-empty string, so this field passes validateSettings unless it is cleared.
   */
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  String revision = "2025-07-15";

  /**
   * Holds a mapper identifier, not a label; its default is the identifier of the first mapper, the
   * structured table.
   */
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

  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
    @Override
    public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
      // Each choice pairs a mapper's identifier and label, in MAPPERS order; the third constructor
      // argument is passed as null.
      return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    }
  }

  /**
   * Index 0 is the default resultFormat and is also listed first among the choices. The first
   * mapper applies a Jolt shift that moves data.type, data.id, data.attributes, data.links and
   * data.relationships into row 0, columns 0 to 4, matching the five body columns added next in
   * the same order; Type and Id become string cells and the other three become JSON cells.
   */
  private static final ResponseMapper[] MAPPERS = {
    new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
        .build(),
    new SimpleResponseMapper.Builder().withBody().build()
  };

  /**
   * Searches MAPPERS in order for the identifier equal to resultFormat; if none matches, for
   * example after an unknown identifier is loaded, orElseThrow raises NoSuchElementException. A
   * null resultFormat makes equals return false for every mapper, so it ends in the same
   * exception.
   */
  ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
  }


  // Settings saved without a result format fall back to the raw response.
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    /**
     * The matcher fires only when the saved settings have no resultFormat string, since getString
     * with a null default then returns null; the loader then supplies the fixed identifier
     * "raw_response" without reading anything.
     */
    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
      return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
          .withMatcher(t -> t.getString("resultFormat", null) == null)
          .build());
    }
  }

  /**
   * Checks run in the order Id, revision, result format, so only the first empty value is
   * reported, and null and an empty string are treated alike.
   */
  void validateSettings() throws InvalidSettingsException{
    if (id == null || id.isEmpty()){
      throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
    }
    if (revision == null || revision.isEmpty()){
      throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()){
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }
}
