/*
 * Holds the dialog parameters for the web-feed request and turns them into request details and an
 * output format for the node model. id and revision are required text, and fieldsWebFeed is a list
 * of fixed choices that is shown only while its toggle is on and is stored as a flat string array.
 * resultFormat names one of two response mappers by identifier. The model reads the fields
 * directly and calls validateSettings, getResponseMapper and getResponseType. The order of the
 * mapper array sets both the default format and the order of the dialog options.
 */
package com.bratavan.nodes.klaviyo.operation.getwebfeed;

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
 * Node parameters for GetWebFeed
 */
class GetWebFeedNodeSettings implements DefaultNodeSettings {
    
    /**
     * Defaults to null, so validateSettings fails until an id is entered; loadDefaultIfAbsent lets
     * settings saved without this key load with the default instead of failing.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Id", description = """
            The ID of the web feed
            """)
    String id = null;
    
    /**
     * The reference lets the Effect on fieldsWebFeed show or hide that list from this flag's
     * value.
     */
    @ValueReference(FieldsWebFeedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Set Fields[web Feed]", description = """
            Enable to set the optional field <b>Fields[web Feed]</b>""")
    boolean fieldsWebFeedEnabled = false;

    private static final class FieldsWebFeedEnabledRef implements BooleanReference {
    }
    
    /**
     * One entry of the fields list, wrapping a single text value picked from the fixed choices.
     */
    static final class Fields_Web_Feed implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Web_FeedChoicesProvider.class)
        String text;
    
        private static final class Fields_Web_FeedChoicesProvider implements StringChoicesProvider {
    
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Offers the fixed field names in their declared order.
                return Arrays.asList(FIELDS_WEB_FEED_VALUES);
            }
        }
        Fields_Web_Feed() {}
        Fields_Web_Feed(final String text) {
            this.text = text;
        }
                
    }
    
    /**
     * Stores the whole list as one string array under a single key instead of one config per
     * element.
     */
    private static final class Fields_Web_FeedPersistor implements NodeSettingsPersistor<Fields_Web_Feed[]> {
    
        static String CONFIG_KEY = "fieldsWebFeed";
    
        @Override
        public Fields_Web_Feed[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Each stored string becomes a new entry, keeping order; an empty array loads as an
            // empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Web_Feed::new).toArray(Fields_Web_Feed[]::new);
        }
    
        @Override
        public void save(final Fields_Web_Feed[] obj, final NodeSettingsWO settings) {
            // Mirrors load: the entries' texts are written in list order, so save then load gives
            // back the same values.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        /**
         * Reports the one config key this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }
    }
    
    /**
     * By default the list holds one entry, "name"; the array is a static field, so it is set up
     * before any instance initializer reads it.
     */
    @ArrayWidget()
    @Persistor(Fields_Web_FeedPersistor.class)
    @Effect(predicate = FieldsWebFeedEnabledRef.class, type = Effect.EffectType.SHOW)
    @Widget(title = "Fields[web Feed]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Web_Feed[] fieldsWebFeed = new Fields_Web_Feed[]{ new Fields_Web_Feed(FIELDS_WEB_FEED_VALUES[0]) };
    
    private static final String[] FIELDS_WEB_FEED_VALUES = { "name", "url", "request_method", "content_type", "created", "updated", "status" };

    /**
     * Sent unchanged as the revision header; an empty value is rejected by validateSettings.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    String revision = "2025-07-15";
    
    /**
     * Stores a mapper identifier; the default is the identifier of the first mapper, the
     * structured table.
     */
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Primary key that uniquely identifies this web feed. Generated by Klaviyo</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Settings that have no resultFormat key get the literal value raw_response instead of the
     * field default; getResponseMapper throws unless that string equals some mapper's identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(//
                ConfigMigration.builder(settings -> "raw_response")//
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * The Jolt shift moves data.type, data.id, data.attributes and data.links into columns 0 to 3
     * of row 0, matching the four body columns in the order they are added. A response with one
     * data object thus gives one row, with Attributes and Links as JSON cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{//
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")//
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())//
                    .build(),//
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build()//
    };

    /**
     * A linear search by identifier; when no identifier matches, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat))//
                .findFirst() //
                .orElseThrow();
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each mapper becomes one option, with its identifier as the stored value and its
            // label as the shown text.
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    

    /**
     * The same constant serves as the accept header and tells the mapper how to read the body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
    
    /**
     * The checks run in order id, revision, format, so only the first missing value is reported;
     * null and empty are both rejected, while fieldsWebFeed is not checked.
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
}
