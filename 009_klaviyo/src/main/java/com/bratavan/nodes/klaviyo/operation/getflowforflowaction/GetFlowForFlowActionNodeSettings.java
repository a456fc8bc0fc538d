/*
 * Holds the dialog settings of the flow-action request: the required id, an optional
 * toggle-controlled list of flow fields to return, the revision header value and the result
 * format. Nested helpers supply dialog choices, persist the field list as a plain string array and
 * migrate settings saved without a result format. The static MAPPERS array defines both the result
 * format choices and the mapper used for spec and response, looked up by identifier in
 * getResponseMapper. validateSettings rejects missing required values before the model runs.
 */
package com.bratavan.nodes.klaviyo.operation.getflowforflowaction;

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
class GetFlowForFlowActionNodeSettings implements DefaultNodeSettings {

        /**
         * One selectable field name, wrapped in a widget group so the array widget renders a
         * dropdown per entry with choices from FIELDS_FLOW_VALUES.
         */
        static final class Fields_Flow implements WidgetGroup {
            Fields_Flow() {
            }

            /**
             * Used by the persistor to rebuild entries from stored strings and by the field
             * default.
             */
            Fields_Flow(String text) {
              this.text = text;
            }
    
            @Widget(title = "", description = "")
            @ChoicesProvider(Fields_FlowChoicesProvider.class)
            String text;

            private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {

    
                @Override
                public List<String> choices(final DefaultNodeSettings.DefaultNodeSettingsContext context) {
    
                    return Arrays.asList(FIELDS_FLOW_VALUES);
                }			
            }
        }

        /**
         * Saves the entries as a flat string array under fieldsFlow rather than nested groups;
         * load wraps each stored string back into an entry, and an empty array round-trips as an
         * empty selection.
         */
        private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]> {
    
            static String CONFIG_KEY = "fieldsFlow";
        
            @Override
            public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow::new).toArray(i -> new Fields_Flow[i]);
            }
    
            @Override
            public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
                String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
                settings.addStringArray(CONFIG_KEY, stringArray);
            }
    
            @Override
            public String[][] getConfigPaths() {
                return new String[][] { { CONFIG_KEY } };
            }
        }

        /**
         * Offers one choice per MAPPERS entry in array order, with the mapper identifier as the
         * stored value and its label as display text.
         */
        private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
            @Override
            public List<TypedStringChoice> computeState(
                    final DefaultNodeSettings.DefaultNodeSettingsContext context)
                    throws StateComputationFailureException {
                return Arrays.stream(MAPPERS)
                  .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
            }
          
        }

        private static final class FieldsFlowEnabledRef implements BooleanReference {
        }

        /**
         * Settings saved without a resultFormat key load the value raw_response instead of the
         * field default.
         */
        private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
            
              @Override
              public List<ConfigMigration<String>> getConfigMigrations() {
                return Arrays.asList(ConfigMigration.builder((settings) -> "raw_response").withMatcher(tree -> tree.getString("resultFormat", null) == null).build());
              } 
          }

        /**
         * Null by default, so a fresh node fails validateSettings until an id is entered.
         */
        @Widget(title = "Id", description = "\n")
        @Migrate(loadDefaultIfAbsent=true)
        @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
        String id = null;

        /**
         * Read through FieldsFlowEnabledRef: the Effect on fieldsFlow shows the list only while
         * this is true, and the model sends the field parameters only then.
         */
        @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
        @ValueReference(FieldsFlowEnabledRef.class)
        @Migrate(loadDefaultIfAbsent=true)        boolean fieldsFlowEnabled = false;

        /**
         * Defaults to one entry, name; this works although FIELDS_FLOW_VALUES is declared below,
         * because static fields are initialized before any instance field.
         */
        @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
        @Migrate(loadDefaultIfAbsent=true)
        @Effect(predicate = FieldsFlowEnabledRef.class, type = EffectType.SHOW)
       	@ArrayWidget
       	@Persistor(Fields_FlowPersistor.class)
     	Fields_Flow[] fieldsFlow = new Fields_Flow[] {new Fields_Flow(FIELDS_FLOW_VALUES[0])};

        /**
         * The fixed set of field names offered for each entry.
         */
        private static final String[] FIELDS_FLOW_VALUES = new String[]{"name", "status", "archived", "created", "updated", "trigger_type"};

        /**
         * Sent verbatim as the revision request header.
         */
        @Widget(title="Revision", description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
        @Migrate(loadDefaultIfAbsent=true)
        @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
        String revision = "2025-07-15";

        /**
         * Stores a mapper identifier that getResponseMapper must find exactly in MAPPERS; the
         * default is the first mapper, the structured table.
         */
        @Widget(title="Result Format", description=
                """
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
        @Migration(value = ResponseMapperMigration.class)
        @ChoicesProvider(ResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS[0].identifier();

        /**
         * Order matters: index 0 is the default and first dropdown choice. The Jolt shift moves
         * data.type, data.id, data.attributes, data.links and data.relationships into cells 0 to 4
         * of row 0, matching the five body columns added in that order, so one response yields a
         * single row; the second mapper is built withBody.
         */
        private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
           new TransformToTableMapper.Builder()
           .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
              .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
             .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
             .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
             .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
             .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
              .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

        /**
         * Linear search by identifier; a resultFormat matching no mapper makes orElseThrow throw
         * NoSuchElementException rather than InvalidSettingsException.
         */
        ResponseMapper getResponseMapper() {
            return Arrays.stream(MAPPERS).filter(mapper -> mapper.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
        }

      /**
       * Checks presence only: empty strings fail like null, but no value is otherwise checked and
       * the field list is not validated.
       */
      void validateSettings() throws InvalidSettingsException {

        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }                  if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
          if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
          }
          
        }

    /**
     * Fixed JSON:API media type, used as the accept header and passed to the mapper for both spec
     * and table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
