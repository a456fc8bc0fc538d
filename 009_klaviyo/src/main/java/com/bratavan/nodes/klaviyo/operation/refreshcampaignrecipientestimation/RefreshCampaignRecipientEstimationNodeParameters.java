/*
 * Holds the settings for the campaign recipient estimation POST request and turns them into HTTP
 * request parameters. The dialog edits a toggle with an array of sparse-field choices, a revision
 * header, a JSON body and a result format, and a custom persistor stores the field array as a flat
 * string array. A static initializer builds the response mapper list once, sorted by priority, and
 * the result-format choices, its default and the request builder all read that same list. validate
 * checks the two required text settings, and getRequestParams assembles method, path, query and
 * header parameters, body, response type and the chosen mapper into one HttpRequestParams.
 */
package com.bratavan.nodes.klaviyo.operation.refreshcampaignrecipientestimation;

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
 * Node parameters for Refresh Campaign Recipient Estimation.
 */
@SuppressWarnings("restriction")
final class RefreshCampaignRecipientEstimationNodeParameters implements HttpRequestNodeParameters {

    /* ======================================================================
     * REQUEST.FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB PARAMETER
     * Optional values, each passed as a query parameter.
     * ====================================================================== */
    static final class Fields_Campaign_Recipient_Estimation_Job implements WidgetGroup {

        /**
         * Each array row holds one field name, offered from the fixed value list through the
         * choices provider below.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_Recipient_Estimation_JobChoicesProvider.class)
        String text;

        private static final class Fields_Campaign_Recipient_Estimation_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Wraps the shared static array as a fixed-size list view, so the dropdown offers
                // exactly "id" and "status".
                return Arrays.asList(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES);
            }
        }
        Fields_Campaign_Recipient_Estimation_Job() {
        }

        Fields_Campaign_Recipient_Estimation_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores all rows under one settings key as a flat string array rather than one entry per row,
     * and rebuilds the rows from it on load.
     */
    private static final class Fields_Campaign_Recipient_Estimation_JobPersistor implements NodeParametersPersistor<Fields_Campaign_Recipient_Estimation_Job[]> {
        /**
         * Resolves to the first allowed value, "id"; used for the field default and when the key
         * is missing on load.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaignRecipientEstimationJob";

        @Override
        public Fields_Campaign_Recipient_Estimation_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, load yields a single row "id" instead of throwing; a stored
            // array ["id","status"] becomes two rows in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Campaign_Recipient_Estimation_Job::new)
                    .toArray(Fields_Campaign_Recipient_Estimation_Job[]::new);
        }
        @Override
        public void save(final Fields_Campaign_Recipient_Estimation_Job[] obj, final NodeSettingsWO settings) {
            // Only each row's text is written, in row order, so load rebuilds the same rows.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Off by default, so no fields query parameter is sent until enabled; the reference makes the
     * array below show only while this is on.
     */
    @Widget(title = "Set Fields[campaign Recipient Estimation Job]", description = "Enable to set the optional field <b>Fields[campaign Recipient Estimation Job]</b>")
    @ValueReference(FieldsCampaignRecipientEstimationJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignRecipientEstimationJobEnabled = false;

    private static final class FieldsCampaignRecipientEstimationJobEnabledRef
            implements BooleanReference {
    }

    /**
     * The array keeps its values while hidden, but getRequestParams sends them only when the
     * toggle above is set.
     */
    @Widget(title = "Fields[campaign Recipient Estimation Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignRecipientEstimationJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Campaign_Recipient_Estimation_JobPersistor.class)
    Fields_Campaign_Recipient_Estimation_Job[] fieldsCampaignRecipientEstimationJob = {new Fields_Campaign_Recipient_Estimation_Job(Fields_Campaign_Recipient_Estimation_JobPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Entry 0 is the default row value, so reordering this array changes that default.
     */
    private static final String[] FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES = new String[] {
        "id",
        "status"
    };

    /* ======================================================================
     * REQUEST HEADER PARAMETERS
     * ====================================================================== */

    /**
     * Revision parameter.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision ="2026-07-15";

    /* ======================================================================
     * REQUEST BODY PARAMETERS
     * ====================================================================== */

    @Widget(title = "Body", description = """
            \tTrigger an asynchronous job to update the estimated number of recipients
            for the given campaign ID. Use the <tt>Get Campaign Recipient Estimation Job</tt> endpoint to retrieve the status of this estimation job. Use the
            <tt>Get Campaign Recipient Estimation</tt> endpoint to retrieve the estimated
            recipient count for a given campaign.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /* ======================================================================
     * Response Parameters
     * ====================================================================== */

    /**
     * Result Format parameter.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ID of the campaign used for estimating recipients</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RefreshCampaignRecipientEstimationNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by the choices provider, the resultFormat default and getRequestParams, so all three
     * see the same sorted order.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();
        // The shift copies data.type, data.id, data.attributes and data.links into cells 0 to 3 of
        // row 0, matching the four columns added next in that order; a response
        // {"data":{"type":"x","id":"42",...}} yields one row starting x, 42.
        final var joltSpec = """
        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""";
        // Type and Id are plain strings, while Attributes and Links keep nested objects as JSON
        // cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(joltSpec)
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build()
        );
        // Adds a mapper built with the body included, the alternative to the structured table.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Any mappers registered for this operation identifier join the list; if none match, only
        // the two built-ins remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("refresh_campaign_recipient_estimation"));
        // Ascending priority fixes the order of choices and which mapper comes first, and that
        // first one supplies the default resultFormat; List.sort is stable, so equal priorities
        // keep insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class RefreshCampaignRecipientEstimationNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /* ======================================================================
     * HTTP REQUEST CONFIGURATION
     * ====================================================================== */
    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects null and empty alike; getRequestParams adds the revision header unconditionally.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // resultFormat is the identifier handed to pickResponseMapper, so it must be set.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");

        // Method and path are fixed; only query, header, body and mapper depend on settings.
        builder.setPath("/api/campaign-recipient-estimation-jobs");
        // --- Query parameters ---
        if (fieldsCampaignRecipientEstimationJobEnabled) {
            // Adds one query parameter per row, all under the same name: rows id and status give
            // two fields[campaign-recipient-estimation-job] entries, and an empty array adds none.
            Arrays.stream(fieldsCampaignRecipientEstimationJob)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-recipient-estimation-job]", value.text)));
        }

        // --- Header parameters ---
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // --- Request body ---
        builder.setBodyType(BodyType.JSON);
        // The body string is passed as is, including null when never set; it is not parsed here.
        builder.setJsonBody(body);

        // --- Response ---
        builder.setResponseType("application/vnd.api+json");
        // Passes the whole list with the stored identifier, leaving the lookup to the builder.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
