/*
 * Collects the settings of the send campaign node and builds a POST request from them: optional
 * sparse-fieldset query parameters, a revision header, a JSON body and a response mapper. The
 * fieldset selection is held as an array of one-string groups, saved as a plain string array, and
 * shown only while its enable flag is on. The static MAPPERS list supplies both the Result Format
 * choices and the mapper handed to the request builder. It holds a structured-table mapper built
 * from a Jolt shift, a raw status-plus-body mapper and any extension mappers, ordered by priority.
 */
package com.bratavan.nodes.klaviyo.operation.sendcampaign;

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

final class SendCampaignNodeParameters implements HttpRequestNodeParameters {

    // start new parameter

    @Widget(title = "Set Fields[campaign Send Job]", description = "Enable to set the optional field <b>Fields[campaign Send Job]</b>")

    @ValueReference(FieldsCampaignSendJobEnabledRef.class)

    @Migrate(loadDefaultIfAbsent = true)

    boolean fieldsCampaignSendJobEnabled = false;

    /**
     * Referenced by both the enable checkbox and the Effect on the field list, so the list appears
     * in the dialog only while the box is ticked.
     */
    private static final class FieldsCampaignSendJobEnabledRef implements BooleanReference {
    }

    // start new parameter

    @Widget(title = "Fields[campaign Send Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")

    @Migrate(loadDefaultIfAbsent = true)

    @Effect(predicate = FieldsCampaignSendJobEnabledRef.class, type = Effect.EffectType.SHOW)

    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")

    @Persistor(Fields_Campaign_Send_JobPersistor.class)

    Fields_Campaign_Send_Job[] fieldsCampaignSendJob =
        new Fields_Campaign_Send_Job[] {new Fields_Campaign_Send_Job(Fields_Campaign_Send_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the field list under one key as a flat string array instead of nested groups, and
     * rebuilds one group per string on load.
     */
    private static final class Fields_Campaign_Send_JobPersistor
        implements NodeParametersPersistor<Fields_Campaign_Send_Job[]> {

        /**
         * Resolves to "id", the first allowed value. It seeds both the initial one-element list
         * and the load fallback.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_SEND_JOB_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaignSendJob";

        @Override
        public Fields_Campaign_Send_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // The varargs default supplies a one-element array when the key is missing, so
            // settings without this key load as the list ["id"].
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Campaign_Send_Job::new).toArray(Fields_Campaign_Send_Job[]::new);
        }

        @Override
        public void save(final Fields_Campaign_Send_Job[] obj, final NodeSettingsWO settings) {
            // Each group contributes only its text, in order; the list ["id","status"] is saved as
            // exactly those two strings.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key that load and save both use.
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Wraps one selected field name so the array widget can show each entry as its own row with a
     * dropdown.
     */
    static final class Fields_Campaign_Send_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_Send_JobChoicesProvider.class)
        String text;

        private static final class Fields_Campaign_Send_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Limits every row's dropdown to the two fixed values in
                // FIELDS_CAMPAIGN_SEND_JOB_VALUES.
                return Arrays.asList(FIELDS_CAMPAIGN_SEND_JOB_VALUES);
            }
        }

        Fields_Campaign_Send_Job() {
            // for serialization
        }

        Fields_Campaign_Send_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * The persistor's DEFAULT_ELEMENT_VALUE reads index 0, so this array has to keep at least one
     * entry.
     */
    private static final String[] FIELDS_CAMPAIGN_SEND_JOB_VALUES = {//
        "id", //
        "status" //
    };

    // start new parameter

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")

    @Migrate(loadDefaultIfAbsent = true)

    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)

    String revision = "2026-07-15";

    // start new parameter

    @Widget(title = "Body", description = "Trigger the campaign to send asynchronously\n")

    @Migrate(loadDefaultIfAbsent = true)

    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)

    String body = null;

    // start new parameter

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + //

        "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" + //
        "and columns.</p>\n" + //
        "<ul>\n" + //
        "	<li><b>Type:</b> </li>\n" + //
        "	<li><b>Id:</b> The ID of the campaign to send</li>\n" + //
        "	<li><b>Attributes:</b> </li>\n" + //
        "	<li><b>Links:</b> </li>\n" + //
        "</ul>\n" + //
        "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" + //
        "<ul>\n" + //
        "	<li><b>body:</b> Response body</li>\n" + //
        "	<li><b>status:</b> HTTP status code</li>\n" + //
        "</ul>\n")

    @Migration(NodeParametersUtils.ResponseMapperMigration.class)

    @ChoicesProvider(SendCampaignNodeParametersResponseMapperChoicesProvider.class)

    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dialog the same priority-ordered MAPPERS list that getRequestParams resolves the
     * saved identifier against.
     */
    private static final class SendCampaignNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Populated in the static block before any instance is created, because the resultFormat
     * default reads the first entry after sorting. The stable sort keeps mappers of equal priority
     * in insertion order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links into positions 0
        // to 3 of a single row. These match, in order, the four body columns added next: Type and
        // Id become string cells, Attributes and Links become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());

        // Raw fallback mapper that records the response body as well as the status code.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Extension mappers registered for send_campaign join the list before it is reordered by
        // priority.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("send_campaign"));

        // sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are both rejected here, independently of the dialog's text widget
        // validation.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // method
        builder.setMethod("POST");

        // path
        builder.setPath("/api/campaign-send-jobs");

        // parameters
        if (this.fieldsCampaignSendJobEnabled) {
            // Each selected field becomes its own query parameter under the same name, so
            // selecting id and status sends fields[campaign-send-job] twice, once per value. When
            // the box is unticked, the stored list is skipped entirely.
            Arrays.stream(this.fieldsCampaignSendJob).forEach(
                value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-send-job]", value.text)));
        }
        // Added on every request, whether or not any field parameters came before it.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        // request body
        builder.setBodyType(BodyType.JSON);
        // The body string passes through unchanged. The response type set next names the JSON:API
        // media type application/vnd.api+json.
        builder.setJsonBody(this.body);

        // response type
        builder.setResponseType("application/vnd.api+json");

        // response mapping
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        // The mapper was chosen from the same list the dropdown shows, using the saved
        // resultFormat identifier.
        return builder.build();
    }
}
