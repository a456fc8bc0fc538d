/*
 * Holds the node's user settings and turns them into an HTTP request description for the shared
 * request model. validate rejects empty required values, and getRequestParams then builds a GET
 * for the campaign-messages route with the id as path parameter, optional repeated field-selection
 * query parameters, a revision header and the chosen response mapper. The static MAPPERS list is
 * filled and sorted once in a static initializer and shared by the result format default, the
 * choices provider and the request builder, so a saved format identifier is resolved against that
 * same list. A custom persistor stores the field-selection array as one flat string array.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignforcampaignmessage;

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

@SuppressWarnings("restriction")
final class GetCampaignForCampaignMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate fails until a value is entered; loadDefaultIfAbsent lets
     * settings lacking this key load with the null default instead of failing.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Drives two things: through FieldsCampaignEnabledRef it shows or hides the fieldsCampaign
     * widget, and getRequestParams sends the selected fields only while this is true, leaving the
     * array kept but unused otherwise.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    /**
     * Marker type that links the checkbox value above to the SHOW effect on fieldsCampaign.
     */
    private static final class FieldsCampaignEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding the first entry of FIELDS_CAMPAIGN_VALUES, and is saved and
     * loaded by Fields_CampaignPersistor rather than by default persistence.
     */
    @Widget(title = "Fields[campaign]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = new Fields_Campaign[]{new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * One row of the array widget; text holds a single field name picked from
     * FIELDS_CAMPAIGN_VALUES.
     */
    static final class Fields_Campaign implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        /**
         * Leaves text null.
         */
        Fields_Campaign() {
        }

        Fields_Campaign(String text) {
            this.text = text;
        }

        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Arrays.asList returns a fixed-size view over the shared array, so choices appear
                // in the array's order.
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }
        }
    }

    /**
     * Selectable sparse-field names; the first entry also serves as the default for new settings
     * and for missing keys.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = new String[]{"archived", "audiences", "audiences.excluded", "audiences.included", "created_at", "id", "name", "scheduled_at", "send_options", "send_options.use_smart_sending", "send_strategy", "send_strategy.date", "send_strategy.datetime", "send_strategy.method", "send_strategy.options", "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.throttle_percentage", "send_time", "status", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "updated_at"};

    /**
     * Flattens the element objects to a string array under one key, so each element is stored as
     * its text alone.
     */
    private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];

        static final String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, loading yields a single element with the default value, so
            // absent settings become a one-element array rather than an empty one.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Campaign::new)
                .toArray(i -> new Fields_Campaign[i]);
        }

        @Override
        public void save(Fields_Campaign[] obj, NodeSettingsWO settings) {
            // Keeps element order, so a later load rebuilds the same sequence of fields.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings key this persistor owns.
            return new String[][] { new String[] { CONFIG_KEY }};
        }
    }

    /**
     * Sent as the revision header; an empty value is rejected by validate.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier; the default is the first entry of the sorted MAPPERS list, and
     * the migration converts older stored forms of this setting.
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
    @ChoicesProvider(GetCampaignForCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Must be fully populated before any instance is created, because the resultFormat initializer
     * reads its first element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /*
     * Built-in response mappers plus those contributed by extensions, ordered by priority
     */
    static {
        // The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, columns 0 to 4, which matches the order of the five body columns
        // added below.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw mapper that returns the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds extension mappers registered for this operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_for_campaign_message"));
        // List.sort is stable, so mappers with equal priority keep their insertion order; the
        // smallest priority becomes index 0 and thus the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Offers the same shared list as the dialog choices, so every offered identifier can be
     * resolved when the request is built.
     */
    private static final class GetCampaignForCampaignMessageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order id, revision, result format, and the first empty one is reported;
        // the field selections are not checked here.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/api/campaign-messages/{id}/campaign");

        // Fills the {id} placeholder in the path above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each array element becomes its own fields[campaign] query parameter, so selecting "name"
        // and "status" adds two parameters with the same name, and an empty array adds none.
        if (fieldsCampaignEnabled) {
            Arrays.stream(fieldsCampaign).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", value.text));
            });
        }

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // GET carries no request body.
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/vnd.api+json");

        // Picks the mapper from MAPPERS whose identifier matches resultFormat for turning the
        // response into the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
