/*
 * Holds the dialog settings for the recipient estimation request and turns them into request
 * parameters. The campaign Id, the revision header and the result format are required strings that
 * validate checks. The sparse field list is an optional array whose editor shows only while its
 * checkbox is on, and a custom persistor saves it as a plain string array. getRequestParams puts
 * these values into a GET request and picks a response mapper by the stored result format
 * identifier. A static block fills and sorts the mapper list once; the choices provider, the
 * default result format and the request all share that list.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimation;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Implements HttpRequestNodeParameters through validate and getRequestParams at the end; the field
 * initializers below are the values a new node starts with.
 */
@SuppressWarnings("restriction")
final class GetCampaignRecipientEstimationNodeParameters implements HttpRequestNodeParameters {
    /**
     * Id
     */
    @Widget(
        title = "Id",
        description = """
            The ID of the campaign for which to get the estimated number of recipients
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Condition reference for showing/hiding the <b>Fields[campaign Recipient Estimation]</b> parameter
     */
    private static final class FieldsCampaignRecipientEstimationEnabledRef implements BooleanReference {
    }

    /**
     * <b>Fields[campaign Recipient Estimation]</b>
     */
    @Widget(
        title = "Set Fields[campaign Recipient Estimation]",
        description = """
            Enable to set the optional field <b>Fields[campaign Recipient Estimation]</b>"""
    )
    @ValueReference(FieldsCampaignRecipientEstimationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignRecipientEstimationEnabled = false;

    /**
     * Wraps one entry of the sparse field array in a group, so the array widget can show each
     * entry as its own single choice field.
     */
    static final class Fields_Campaign_Recipient_Estimation implements WidgetGroup {
        private static final class Fields_Campaign_Recipient_EstimationChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Offers the same two allowed field names on every row, whatever the input context
                // holds.
                return Arrays.asList(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_VALUES);
            }
        }

        @Widget(
            title = "",
            description = ""
        )
        @ChoicesProvider(Fields_Campaign_Recipient_EstimationChoicesProvider.class)
        String text;

        Fields_Campaign_Recipient_Estimation() {
        }

        Fields_Campaign_Recipient_Estimation(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the whole array as one flat string array under a single key, instead of as nested
     * settings for each element.
     */
    private static final class Fields_Campaign_Recipient_EstimationPersistor implements NodeParametersPersistor<Fields_Campaign_Recipient_Estimation[]> {
        static final String CONFIG_KEY = "fieldsCampaignRecipientEstimation";

        /**
         * The first allowed name is the default; it seeds the array of a new node and also the
         * fallback when loading finds no key.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_VALUES[0];

        @Override
        public Fields_Campaign_Recipient_Estimation[] load(final org.knime.core.node.NodeSettingsRO settings)
            throws org.knime.core.node.InvalidSettingsException {
            // When the key is absent, the vararg default yields a one-element array, here
            // [estimated_recipient_count]; each string is then wrapped back into a row object.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Campaign_Recipient_Estimation::new)
                .toArray(Fields_Campaign_Recipient_Estimation[]::new);
        }

        @Override
        public void save(final Fields_Campaign_Recipient_Estimation[] obj,
            final org.knime.core.node.NodeSettingsWO settings) {
            // Unwraps each row to its text and keeps the rows in their order, so a save followed
            // by a load gives back the same sequence.
            String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes, so the framework knows which settings
            // path belongs to this field.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * The array is kept and saved even while the checkbox is off; only getRequestParams ignores it
     * in that case.
     */
    @Widget(
        title = "Fields[campaign Recipient Estimation]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignRecipientEstimationEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Campaign_Recipient_EstimationPersistor.class)
    Fields_Campaign_Recipient_Estimation[] fieldsCampaignRecipientEstimation = {
        new Fields_Campaign_Recipient_Estimation(Fields_Campaign_Recipient_EstimationPersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * Lists the allowed sparse field names; index 0 supplies the default element used by the
     * persistor.
     */
    private static final String[] FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_VALUES = {"estimated_recipient_count", "id"};

    /**
     * Revision
     */
    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Hands the shared MAPPERS list to the generic result format choices provider, so the dialog
     * offers exactly the mappers the request can use.
     */
    private static final class GetCampaignRecipientEstimationNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Result Format
     */
    @Widget(
        title = "Result Format",
        description = """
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
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCampaignRecipientEstimationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Only the static block below fills this list, and it sorts the list at the end, so its final
     * order follows priority rather than insertion.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec moves data.type, data.id, data.attributes and data.links into columns 0
        // to 3 of a single row. For example, a body with data of type "t" and id "c1" gives one
        // row with Type=t and Id=c1, and keeps attributes and links as JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
          .build());
        // Adds a mapper that keeps the response body unparsed instead of splitting it into
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Appends whatever mappers ExtensionResponseMapper returns for this operation id; the
        // result may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_recipient_estimation"));
        // Sorts by ascending priority, so the mapper with the lowest priority value comes first.
        // The static block runs before any instance exists, so the resultFormat initializer's
        // MAPPERS.get(0) always sees the sorted list.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Fails only on null or empty; a value made only of spaces passes this check.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Checks only that a result format is present; whether the identifier matches a mapper is
        // left to pickResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {id} placeholder is filled from the PATH parameter named id that is added next.
        builder.setPath("/api/campaign-recipient-estimations/{id}");

        builder.addParam(new Param(ParamType.PATH, "id", id));
        // With the checkbox off, no fields parameter is sent, whatever the array holds. With it
        // on, each row adds the same query name again: two rows give two
        // fields[campaign-recipient-estimation] entries, and an empty array adds none.
        if (fieldsCampaignRecipientEstimationEnabled) {
            Arrays.stream(fieldsCampaignRecipientEstimation)
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-recipient-estimation]", value.text)));
        }
        // Sends the revision as a request header, not as a query parameter.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The GET request carries no body.
        builder.setBodyType(BodyType.NONE);

        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Chooses from MAPPERS by the stored identifier, the same list the dialog offered as
        // choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
