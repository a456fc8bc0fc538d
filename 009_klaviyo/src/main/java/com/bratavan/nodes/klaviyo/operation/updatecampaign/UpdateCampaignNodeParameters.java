/*
 * Holds the dialog settings for the campaign update request and turns them into a PATCH call. The
 * campaign id fills the path. An optional list of field names becomes repeated query parameters,
 * but only while its toggle is on. The revision goes in a header and the body is sent as JSON. A
 * static, priority-sorted mapper list drives both the result-format choices and the mapper handed
 * to the builder.
 */
package com.bratavan.nodes.klaviyo.operation.updatecampaign;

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

final class UpdateCampaignNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate() rejects the node until an id is entered. The value is sent as
     * the PATH parameter whose name matches the {id} placeholder.
     */
    @Widget(title = "Id", description = """
The campaign ID to be retrieved
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * The value reference shows the field list below only while this is true. getRequestParams()
     * reads the same flag to decide whether to send the list at all.
     */
    @Widget(title = "Set Fields[campaign]", description = """
Enable to set the optional field <b>Fields[campaign]</b>""")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;
    private static final class FieldsCampaignEnabledRef implements BooleanReference {}

    /**
     * Defaults to one element holding the first allowed name. When the toggle is off, the stored
     * list is kept but the request ignores it.
     */
    @Widget(title = "Fields[campaign]", description = """
For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = new Fields_Campaign[] {new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the list as a plain string array under one key rather than as nested groups. On save
     * it unwraps each element's text, and on load it wraps each string back into an element. When
     * the key is absent, load passes a one-element default, which gives the same single entry a
     * new node starts with.
     */
    private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {
        /**
         * This nested class is initialized on first use, which comes from an instance field
         * initializer. By then the outer class's static array is already set, so index 0 can be
         * read.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Campaign::new)
                    .toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(Fields_Campaign[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Every list entry offers the same fixed names, so each one is picked from
     * FIELDS_CAMPAIGN_VALUES rather than typed freely.
     */
    private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
        }
    }

    /**
     * Wraps one chosen name so the array widget can show it as a single row with a choice box. Its
     * text is what the persistor saves and what the request sends.
     */
    static final class Fields_Campaign implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        Fields_Campaign() { }

        Fields_Campaign(final String text) {
            this.text = text;
        }
    }

    private static final String[] FIELDS_CAMPAIGN_VALUES = {"archived", "audiences", "audiences.excluded", "audiences.included", "created_at", "id", "name", "scheduled_at", "send_options", "send_options.use_smart_sending", "send_strategy", "send_strategy.date", "send_strategy.datetime", "send_strategy.method", "send_strategy.options", "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.throttle_percentage", "send_time", "status", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "updated_at"};

    @Widget(title = "Revision", description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body", description = """
Update a campaign and return it
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    private static final class UpdateCampaignNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The default is the identifier of the first mapper after sorting by priority. MAPPERS is
     * always filled by the static block before any instance exists.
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
    @ChoicesProvider(value = UpdateCampaignNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec copies data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0 at column indexes 0 to 4. Those indexes line up with the five body
        // columns in the order they are added below. For example, a response whose data.id is abc
        // gets abc in the Id column of row 0. The first two columns are strings and the last three
        // hold JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                    .createSpec()
            )
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                    .createSpec()
            )
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                    .createSpec()
            )
            .addBodyColumn(
                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                    .createSpec()
            )
            .addBodyColumn(
                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                    .createSpec()
            )
            .build());
        // Built with withBody(), so the raw row carries the response body as well as the status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_campaign"));
        // The ascending sort by priority decides which mapper sits at index 0 and becomes the
        // default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks id, then revision, then result format, and stops at the first null or empty value.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        // The {id} placeholder has the same name as the PATH parameter added below.
        builder.setPath("/api/campaigns/{id}");

        // Parameters
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each selected name becomes its own fields[campaign] query parameter. Choosing name and
        // status, for example, adds two parameters with that key.
        if (fieldsCampaignEnabled) {
            Arrays.stream(fieldsCampaign).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // body
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // response type
        builder.setResponseType("application/vnd.api+json");

        // pick response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // pickResponseMapper above is given the same MAPPERS list that the dialog's result-format
        // choices came from.
        return builder.build();
    }
}
