/*
 * Holds the node's settings and turns them into a description of a GET request. Id, revision and
 * result format are required strings, and validate checks them. The optional fields list is sent
 * only when its toggle is on, and a custom persistor saves it as one string array. The static
 * MAPPERS list is filled and sorted by priority in the static initializer. It supplies both the
 * result-format choices and the mapper that getRequestParams picks by the stored identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignrecipientestimationjob;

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

final class GetCampaignRecipientEstimationJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} placeholder in the request path; the widget blocks empty input in the dialog,
     * and validate also rejects null or empty values.
     */
    @Widget(title = "Id", description = """
            The ID of the campaign to get recipient estimation status
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;

    /**
     * The BooleanReference lets this one flag both show the fields array in the dialog and decide
     * in getRequestParams whether any fields query parameter is sent; when false, the array is
     * still saved but ignored.
     */
    @Widget(title = "Set Fields[campaign Recipient Estimation Job]", description = """
            Enable to set the optional field <b>Fields[campaign Recipient Estimation Job]</b>""")
    @ValueReference(FieldsCampaignRecipientEstimationJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignRecipientEstimationJobEnabled = false;

    private static final class FieldsCampaignRecipientEstimationJobEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to a single row holding the first allowed value, "id". The custom persistor stores
     * it as a flat string array under one key rather than as nested groups.
     */
    @Widget(title = "Fields[campaign Recipient Estimation Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignRecipientEstimationJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Campaign_Recipient_Estimation_JobPersistor.class)
    Fields_Campaign_Recipient_Estimation_Job[] fieldsCampaignRecipientEstimationJob =
            { new Fields_Campaign_Recipient_Estimation_Job(
                    Fields_Campaign_Recipient_Estimation_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 also serves as the default element value, so reordering this array changes the
     * default row.
     */
    private static final String[] FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES = { "id", "status"

    };

    /**
     * Maps between the element array and a plain string array under CONFIG_KEY.
     */
    private static final class Fields_Campaign_Recipient_Estimation_JobPersistor
            implements NodeParametersPersistor<Fields_Campaign_Recipient_Estimation_Job[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaignRecipientEstimationJob";

        @Override
        public Fields_Campaign_Recipient_Estimation_Job[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // If the key is absent, the varargs default yields {"id"}, which loads as one "id" row
            // and matches the field's initial value; each string is wrapped in a new element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Campaign_Recipient_Estimation_Job::new).toArray(Fields_Campaign_Recipient_Estimation_Job[]::new);
        }

        @Override
        public void save(final Fields_Campaign_Recipient_Estimation_Job[] obj, final NodeSettingsWO settings) {
            // Unwraps each row to its text, so two rows "id" and "status" are saved as
            // {"id","status"}.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings key this persistor reads and writes.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one choice string so that each array row is its own widget group with a dropdown.
     */
    static final class Fields_Campaign_Recipient_Estimation_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_Recipient_Estimation_JobChoicesProvider.class)
        String text;

        private static final class Fields_Campaign_Recipient_Estimation_JobChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Every row offers the same choices; Arrays.asList returns a fixed-size view
                // backed by the shared static array.
                return Arrays.asList(FIELDS_CAMPAIGN_RECIPIENT_ESTIMATION_JOB_VALUES);
            }
        }

        /**
         * Leaves text null until it is set.
         */
        Fields_Campaign_Recipient_Estimation_Job() {
        }

        Fields_Campaign_Recipient_Estimation_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Sent as the "revision" request header; like id, it must be non-empty both in the dialog and
     * in validate.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier. The default reads MAPPERS.get(0) when an instance is created,
     * which happens after the static initializer, so it sees the sorted list.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the campaign used for estimating recipients</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetCampaignRecipientEstimationJobNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetCampaignRecipientEstimationJobNodeParametersResponseMapperChoicesProvider
    extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Static, so the list is created and filled when the class loads, before any instance's
     * resultFormat initializer runs.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links to columns 0 to
        // 3 of row 0. The four body columns are added in that same order, with Type and Id as
        // strings and Attributes and Links as JSON cells. Changing either the column order or the
        // spec indices alone would put values in the wrong columns.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw-response choice that includes the body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; this may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_recipient_estimation_job"));
        // List.sort is stable, so mappers with equal priority keep their insertion order; the one
        // with the lowest priority becomes the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Each required string fails on null as well as empty, and checks run in field order, so
        // only the first missing value is reported.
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
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/campaign-recipient-estimation-jobs/{id}");
        // The PATH param name must match the {id} placeholder in the path above.
        builder.addParam(
                new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
        // Adds one QUERY param per row under the same name; for example, rows "id" and "status"
        // produce two fields[campaign-recipient-estimation-job] params.
        if (fieldsCampaignRecipientEstimationJobEnabled) {
            Arrays.stream(fieldsCampaignRecipientEstimationJob).forEach(value ->
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[campaign-recipient-estimation-job]",
                    value.text)));
        }
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
                revision));
        // A GET request here carries no body; the expected response type is the JSON:API media
        // type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses from the same MAPPERS list offered in the dialog, using the stored resultFormat
        // identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
