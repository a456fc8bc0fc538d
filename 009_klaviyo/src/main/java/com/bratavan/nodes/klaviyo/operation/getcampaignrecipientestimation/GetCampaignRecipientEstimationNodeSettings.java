package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimation;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * The node model reads these fields directly; the initial values are what a newly created node
 * starts with.
 */
class GetCampaignRecipientEstimationNodeSettings implements DefaultNodeSettings {
    
    /**
     * The id starts as null, so a fresh node fails validateSettings until it is set; the widget's
     * non-empty check flags the same state in the dialog.
     */
    @Widget(title="Id", description="""
        The ID of the campaign for which to get the estimated number of recipients
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;
    
    /**
     * This toggle decides whether execute sends the field list; the array keeps its values while
     * the toggle is off.
     */
    @Widget(title = "Set Fields[campaign Recipient Estimation]", description = "Enable to set the optional field <b>Fields[campaign Recipient Estimation]</b>")
    @ValueReference(FieldsCampaignRecipientEstimationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignRecipientEstimationEnabled = false;
    
    /**
     * Marker type that links the toggle's value to the SHOW effect on the field array.
     */
    private static final class FieldsCampaignRecipientEstimationEnabledRef implements BooleanReference {
    }
    
    /**
     * The default is a one-element array holding the first allowed value; the static values array
     * is initialized before any instance exists, so that index is valid here.
     */
    @Widget(title="Fields[campaign Recipient Estimation]", description="""
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=FieldsCampaignRecipientEstimationEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Campaign_Recipient_EstimationPersistor.class)
    Fields_Campaign_Recipient_Estimation[] fieldsCampaignRecipientEstimation = new Fields_Campaign_Recipient_Estimation[] { new Fields_Campaign_Recipient_Estimation(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_VALUES[0]) };
    /**
     * Wraps each string in a widget group so the array widget renders one choice box per row.
     */
    static final class Fields_Campaign_Recipient_Estimation implements WidgetGroup {
        @Widget(title="", description="")
        @ChoicesProvider(Fields_Campaign_Recipient_EstimationChoicesProvider.class)
        String text;
        /**
         * Offers exactly the entries of the values array as choices for each row.
         */
        private static final class Fields_Campaign_Recipient_EstimationChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_VALUES);
            }
        }
        /**
         * Leaves text null; load uses the one-argument constructor to rebuild rows.
         */
        Fields_Campaign_Recipient_Estimation() {}
        Fields_Campaign_Recipient_Estimation(String text) {
            super();
            this.text = text;
        }
    }
    /**
     * Stores only each row's text under one key; saving [estimated_recipient_count] writes the
     * string array ["estimated_recipient_count"], and load rebuilds the wrappers in the same
     * order.
     */
    private static final class Fields_Campaign_Recipient_EstimationPersistor implements NodeSettingsPersistor<Fields_Campaign_Recipient_Estimation[]> {
        static String CONFIG_KEY = "fieldsCampaignRecipientEstimation";

        @Override
        public Fields_Campaign_Recipient_Estimation[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Campaign_Recipient_Estimation::new).toArray(i -> new Fields_Campaign_Recipient_Estimation[i]);
        }

        @Override
        public void save(Fields_Campaign_Recipient_Estimation[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key this persistor owns in the stored settings.
            return new String[][] { { CONFIG_KEY } };
        }
    }
    /**
     * The field names allowed in the dialog; index 0 is also the default selection.
     */
    private static final String[] FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_VALUES = {
        "estimated_recipient_count" };
    
    /**
     * Sent as the revision header; non-empty is enforced both by the widget and by
     * validateSettings.
     */
    @Widget(title="Revision", description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Holds a mapper identifier rather than a label; the default is the identifier of the first
     * mapper, the structured table.
     */
    @Widget(title="Result Format", description="""
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of the campaign for which to get the estimated number of recipients</li>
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
     * The Jolt shift moves data.type, data.id, data.attributes and data.links into row 0, columns
     * 0 to 3, matching the four body columns in declaration order; the second mapper keeps the
     * body as is. Array order sets both the dialog order and the default.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build() };
    
    /**
     * Builds one choice per mapper, in array order, using its identifier as the stored value and
     * its label as the text shown.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    
    /**
     * Settings saved without a resultFormat key match the null check and load "raw_response",
     * which must equal a mapper identifier or getResponseMapper throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }
    
    ResponseMapper getResponseMapper() {
        // Linear search by identifier; a stored value that matches no mapper makes orElseThrow
        // throw NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * Checks only the three required strings; the field array and its toggle are not validated.
     */
    void validateSettings() throws InvalidSettingsException {
        
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }
    
    /**
     * Fixed media type, used for the accept header and passed to the mapper in both configure and
     * execute.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
