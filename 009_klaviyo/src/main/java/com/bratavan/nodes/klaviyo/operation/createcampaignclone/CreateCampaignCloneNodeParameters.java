/*
 * Holds the dialog settings of the campaign-clone node and turns them into one HTTP request
 * description. An optional sparse-fieldset list is a checkbox plus an array of dropdown elements,
 * saved by a custom persistor as a flat string array under one key. Response mappers are built
 * once in a static block and sorted by priority. They are then offered as the Result Format
 * choices and picked again by the saved identifier when getRequestParams assembles the method,
 * path, params, body and response type.
 */
package com.bratavan.nodes.klaviyo.operation.createcampaignclone;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The factory names this class as its parameters class, so the framework creates it and fills the
 * annotated fields from saved settings.
 */
@SuppressWarnings("restriction")
final class CreateCampaignCloneNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that ties the checkbox value to the Effect on the fieldsCampaign array.
     */
    private static final class FieldsCampaignEnabledRef implements BooleanReference {
    }

    /**
     * Settings saved without this key load as false. Only this flag decides whether the array
     * entries are sent, and the entries are still stored while it is off.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Every element offers the same fixed list. Arrays.asList gives a fixed-size view
            // backed by the constant, not a copy.
            return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
        }
    }

    /**
     * One array element, which is a single name picked from FIELDS_CAMPAIGN_VALUES. The empty
     * title and description reduce each row to a bare dropdown.
     */
    static final class Fields_Campaign implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        /**
         * Used by the persistor and by the field default to wrap each stored string.
         */
        Fields_Campaign(final String text) {
            this.text = text;
        }

        /**
         * Kept for reflective creation by the parameters framework; no shown code calls it.
         */
        @SuppressWarnings("unused")
        Fields_Campaign() {
        }
    }

    /**
     * Swaps between the group array and a plain string array, so the saved form is just the chosen
     * names under fieldsCampaign.
     */
    private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {

        /**
         * Set when this nested class initialises, after the outer static array exists, so it is
         * "archived".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, getStringArray falls back to the default, which gives one
            // element holding "archived". A stored empty array stays empty, so no fields query
            // params are sent.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Campaign::new) //
                    .toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(Fields_Campaign[] obj, NodeSettingsWO settings) {
            // Writes only each element's text and keeps element order, which is also the order of
            // the query params later.
            var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings path this persistor owns.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * Defaults to one element with the first allowed value. The Effect shows the array only while
     * the checkbox is ticked, and the custom persistor replaces field-based storage.
     */
    @Widget(title = "Fields[campaign]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = {new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Names that the dropdowns accept. Index 0 is the default element, so reordering changes the
     * default both for new nodes and for settings that lack the key.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = {
            "archived",
            "audiences",
            "audiences.excluded",
            "audiences.included",
            "created_at",
            "id",
            "name",
            "scheduled_at",
            "send_options",
            "send_options.use_smart_sending",
            "send_strategy",
            "send_strategy.date",
            "send_strategy.datetime",
            "send_strategy.method",
            "send_strategy.options",
            "send_strategy.options.is_local",
            "send_strategy.options.send_past_recipients_immediately",
            "send_strategy.throttle_percentage",
            "send_time",
            "status",
            "tracking_options",
            "tracking_options.add_tracking_params",
            "tracking_options.custom_tracking_params",
            "tracking_options.is_tracking_clicks",
            "tracking_options.is_tracking_opens",
            "updated_at"
    };
    /**
     * Sent as the revision header on every request. The dialog rejects an empty value, and
     * validate repeats the check and also catches null.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";
    /**
     * Raw JSON text handed unchanged to setJsonBody. It starts as null, and only the dialog widget
     * enforces that it is not empty.
     */
    @Widget(title = "Body", description = """
            Clones a campaign from an existing campaign
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier rather than a mapper. The default is the identifier of the first
     * entry in MAPPERS after sorting. That works because static initialisation has filled and
     * sorted MAPPERS before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The campaign ID</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateCampaignCloneNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();


    /**
     * Create and save the response mappers.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift copies data.type, id, attributes, relationships and links into row 0,
        // cells 0 to 4, matching the five columns added below in the same order. A response whose
        // data has a type and an id thus yields one row: Type and Id become strings and the other
        // three become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw mapper that puts the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extra mappers registered for this operation id, which may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_campaign_clone"));
        // The sort fixes the choice order and the default Result Format. List.sort is stable, so
        // mappers with equal priority keep the insertion order above.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }


    /**
     * ChoicesProvider for the response mapper options.
     */
    private static final class CreateCampaignCloneNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared sorted list itself, so the dialog and getRequestParams see the
            // same mappers.
            return MAPPERS;
        }
    }


    /**
     * Each check throws with a message that names the dialog field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Builds a new request description from the current field values on every call.
     */
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/campaign-clone");
        // Each element adds its own query param under one shared name. For example, entries name
        // and status give two fields[campaign] params in array order. With the box off none are
        // added, whatever the array holds.
        if (fieldsCampaignEnabled) {
            Arrays.stream(fieldsCampaign)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", value.text)));
        }
        // Added after any query params, whatever the checkbox state.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat against the same MAPPERS list that the dialog offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
