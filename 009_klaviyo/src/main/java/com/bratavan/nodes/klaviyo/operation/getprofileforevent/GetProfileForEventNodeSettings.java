/*
 * Holds the dialog settings for the event-profile request: the event id, two optional multi-value
 * query parameters, the API revision and the result format. Each optional parameter has a boolean
 * toggle that shows or hides its array widget. Each array entry picks one string from a fixed
 * list, and a custom persistor stores the array as a flat string array. The node model reads id,
 * the toggles, the arrays and revision to build the request, and calls validateSettings,
 * getResponseMapper and getResponseType in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforevent;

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

class GetProfileForEventNodeSettings implements DefaultNodeSettings {
   

    
        /**
         * The widget requires a non-empty id in the dialog, and validateSettings repeats the
         * check; the default null means a freshly created node fails configure until an id is
         * entered.
         */
        @Widget(title = "Id", description = "ID of the event\n")
        @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
         String id = null;
         
        
        /**
         * This marker type links the toggle's value to the Effect on additionalFieldsProfile, so
         * the array widget is shown only while the toggle is true.
         */
        private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference { }

        @Widget(title = "Set Additional Fields[profile]",
        		description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
        @ValueReference(AdditionalFieldsProfileEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean additionalFieldsProfileEnabled = false;
        
        
        /**
         * This is a one-field group so the array widget can render each entry as a dropdown; the
         * no-arg constructor lets the framework create new rows, and the one-arg constructor is
         * used by the persistor and the default value.
         */
        static final class Additional_Fields_Profile implements WidgetGroup {
            
            /**
             * The dropdown choices are the fixed ADDITIONAL_FIELDS_PROFILE_VALUES list, in array
             * order.
             */
            private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
                  public List<String> choices(final DefaultNodeSettingsContext context) {
                      return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
                  }
              }
            
            @Widget(title = "",
                    description = "")
            @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
            String text;
            
            Additional_Fields_Profile() {}
            
            Additional_Fields_Profile(final String text) {
                this.text = text;
            }
        }
       
        /**
         * Stores the array under one key as plain strings instead of nested groups; load and save
         * are inverses, so [subscriptions, predictive_analytics] round-trips as two strings.
         */
        private static final class Additional_Fields_ProfilePersistor implements NodeSettingsPersistor<Additional_Fields_Profile[]> {
            static String CONFIG_KEY = "additionalFieldsProfile";
        
            @Override
            public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                // Each stored string is wrapped back into a group object;
                // NodeSettingsRO.getStringArray(key) throws InvalidSettingsException if the key is
                // missing.
                return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Additional_Fields_Profile::new)
                    .toArray(Additional_Fields_Profile[]::new);
            }
        
            @Override
            public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings) {
                // Only each entry's text is kept, so an entry with no selection is saved as a null
                // element.
                final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
                settings.addStringArray(CONFIG_KEY, stringArray);
            }
            
            /**
             * Reports the single key this persistor writes, so the framework knows which config
             * entry backs the field.
             */
            public String[][] getConfigPaths() {
                return new String[][]{{CONFIG_KEY}};
            }
        }
        /**
         * The default holds one entry set to the first allowed value, subscriptions.
         */
        @Widget(title = "Additional Fields[profile]",
        description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n")
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
        @ArrayWidget
        @Persistor(Additional_Fields_ProfilePersistor.class)
        Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[]{new Additional_Fields_Profile(ADDITIONAL_FIELDS_PROFILE_VALUES[0])};
        /**
         * Although it is declared after the field initializer that uses it, this static array is
         * set when the class is initialised, before any instance exists, so the default above
         * always sees it filled.
         */
        private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = { "subscriptions","predictive_analytics" };
        
             
        
        /**
         * This marker type ties fieldsProfileEnabled to the Effect that shows the fieldsProfile
         * array.
         */
        private static final class FieldsProfileEnabledRef implements BooleanReference { }

        @Widget(title = "Set Fields[profile]",
        		description = "Enable to set the optional field <b>Fields[profile]</b>")
        @ValueReference(FieldsProfileEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean fieldsProfileEnabled = false;
        
        
        /**
         * It follows the same pattern as Additional_Fields_Profile, with choices from
         * FIELDS_PROFILE_VALUES.
         */
        static final class Fields_Profile implements WidgetGroup {
            
            private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
                  public List<String> choices(final DefaultNodeSettingsContext context) {
                      return Arrays.asList(FIELDS_PROFILE_VALUES);
                  }
              }
            
            @Widget(title = "",
                    description = "")
            @ChoicesProvider(Fields_ProfileChoicesProvider.class)
            String text;
            
            Fields_Profile() {}
            
            Fields_Profile(final String text) {
                this.text = text;
            }
        }
       
        /**
         * Stores fieldsProfile under its own key as a flat string array, using the same load and
         * save round trip as the other persistor.
         */
        private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {
            static String CONFIG_KEY = "fieldsProfile";
        
            @Override
            public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Profile::new)
                    .toArray(Fields_Profile[]::new);
            }
        
            @Override
            public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
                final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
                settings.addStringArray(CONFIG_KEY, stringArray);
            }
            
            public String[][] getConfigPaths() {
                return new String[][]{{CONFIG_KEY}};
            }
        }
        /**
         * The default is a single entry set to email, the first allowed value; it is sent only
         * when fieldsProfileEnabled is true.
         */
        @Widget(title = "Fields[profile]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
        @ArrayWidget
        @Persistor(Fields_ProfilePersistor.class)
        Fields_Profile[] fieldsProfile = new Fields_Profile[]{new Fields_Profile(FIELDS_PROFILE_VALUES[0])};
        /**
         * The entries are dotted attribute paths; each one chosen becomes a separate
         * fields[profile] query value.
         */
        private static final String[] FIELDS_PROFILE_VALUES = { "email","phone_number","external_id","first_name","last_name","organization","locale","title","image","created","updated","last_event_date","location","location.address1","location.address2","location.city","location.country","location.latitude","location.longitude","location.region","location.zip","location.timezone","location.ip","properties","subscriptions","subscriptions.email","subscriptions.email.marketing","subscriptions.email.marketing.can_receive_email_marketing","subscriptions.email.marketing.consent","subscriptions.email.marketing.consent_timestamp","subscriptions.email.marketing.last_updated","subscriptions.email.marketing.method","subscriptions.email.marketing.method_detail","subscriptions.email.marketing.custom_method_detail","subscriptions.email.marketing.double_optin","subscriptions.email.marketing.suppression","subscriptions.email.marketing.list_suppressions","subscriptions.sms","subscriptions.sms.marketing","subscriptions.sms.marketing.can_receive_sms_marketing","subscriptions.sms.marketing.consent","subscriptions.sms.marketing.consent_timestamp","subscriptions.sms.marketing.method","subscriptions.sms.marketing.method_detail","subscriptions.sms.marketing.last_updated","subscriptions.sms.transactional","subscriptions.sms.transactional.can_receive_sms_transactional","subscriptions.sms.transactional.consent","subscriptions.sms.transactional.consent_timestamp","subscriptions.sms.transactional.method","subscriptions.sms.transactional.method_detail","subscriptions.sms.transactional.last_updated","subscriptions.mobile_push","subscriptions.mobile_push.marketing","subscriptions.mobile_push.marketing.can_receive_push_marketing","subscriptions.mobile_push.marketing.consent","subscriptions.mobile_push.marketing.consent_timestamp","predictive_analytics","predictive_analytics.historic_clv","predictive_analytics.predicted_clv","predictive_analytics.total_clv","predictive_analytics.historic_number_of_orders","predictive_analytics.predicted_number_of_orders","predictive_analytics.average_days_between_orders","predictive_analytics.average_order_value","predictive_analytics.churn_probability","predictive_analytics.expected_date_of_next_order" };
        
        
       
        
            
            /**
             * Sent as the revision request header; the non-empty check is enforced both in the
             * dialog and in validateSettings.
             */
            @Widget(title = "Revision", description = """
            	API endpoint revision (format: YYYY-MM-DD[.suffix])
            	""")
            	
    		@Migrate(loadDefaultIfAbsent = true)
            @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
            String revision = "2025-07-15";
          
            
        /**
         * Builds the Result Format dropdown from MAPPERS, using each mapper's identifier as the
         * stored value and its label as the shown text.
         */
        private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
            @Override
            public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                    throws StateComputationFailureException {
    
            
                // The choices follow MAPPERS order, so the structured table option appears first.
                return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
            }
    
            
        }
    
        
        /**
         * The default stores the first mapper's identifier, so new nodes produce the structured
         * table.
         */
        @Widget(title = "Result Format", description = """
        		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        		and columns.</p>
        		<ul>
        			<li><b>Type:</b> </li>
        			<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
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
         * Settings saved without a resultFormat key load as raw_response instead of the field
         * default; getResponseMapper accepts this only if a mapper's identifier equals that
         * string.
         */
        private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
            public List<ConfigMigration<String>> getConfigMigrations() {
                return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                        .withMatcher(settings -> settings.getString("resultFormat", null) == null)
                        .build()
                );
            }
        }
        
        /**
         * The Jolt shift copies data.type, data.id, data.attributes, data.links and
         * data.relationships into row 0, columns 0 to 4. The column indices must stay in the order
         * of the addBodyColumn calls: Type, Id, Attributes, Links, Relationships. The second
         * mapper returns the response body unparsed.
         */
        private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        		        			new TransformToTableMapper.Builder()
                        			.useJoltMapping("""
                        					[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""")
                                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                                    .build(),
                			new SimpleResponseMapper.Builder()
        		            	.withBody()
        		            	
        		                .build(),
        		};
        
        

        

          
        /**
         * Finds a mapper by linear search on its identifier; an unknown resultFormat makes
         * orElseThrow throw NoSuchElementException.
         */
        ResponseMapper getResponseMapper() {
            return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
        }
        
        
        
        /**
         * Called from configure before any request is built; each check rejects only null or empty
         * strings, so whitespace-only values pass.
         */
        void validateSettings() throws InvalidSettingsException{
       
        	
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
         * Returns a fixed media type that the node model uses both for the accept header and for
         * the mapper.
         */
        String getResponseType() {
            return "application/vnd.api+json";
        }
    }
