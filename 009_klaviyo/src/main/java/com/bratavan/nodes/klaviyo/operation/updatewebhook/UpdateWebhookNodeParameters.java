/*
 * Holds the dialog settings of the webhook update node and turns them into one PATCH request
 * description. Annotated fields are shown in the dialog and persisted, and the fields list goes
 * through its own persistor as a flat string array. validate rejects a missing id, revision or
 * result format. getRequestParams then assembles the path id, the optional repeated
 * fields[webhook] query parameters, the revision header, the JSON body and the chosen response
 * mapper. The static MAPPERS list is filled and sorted once, then shared by the result-format
 * default, its choices provider and getRequestParams.
 */
package com.bratavan.nodes.klaviyo.operation.updatewebhook;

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
final class UpdateWebhookNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a fresh node fails validate until an id is entered; settings saved
     * without this key load the null default.
     */
    @Widget(title = "Id", description = "The ID of the webhook.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Exposed through FieldsWebhookEnabledRef. It both shows the fields list in the dialog and
     * decides in getRequestParams whether any fields[webhook] parameters are sent.
     */
    @Widget(title = "Set Fields[webhook]",
        description = "Enable to set the optional field <b>Fields[webhook]</b>")
    @ValueReference(FieldsWebhookEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsWebhookEnabled = false;

    /**
     * Marker type that links the toggle above to the Effect predicate on fieldsWebhook.
     */
    private static final class FieldsWebhookEnabledRef implements BooleanReference {
    }

    /**
     * Keeps its values while hidden. The default is one element holding FIELDS_WEBHOOK_VALUES[0],
     * "created_at".
     */
    @Widget(title = "Fields[webhook]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsWebhookEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_WebhookPersistor.class)
    Fields_Webhook[] fieldsWebhook = new Fields_Webhook[] {new Fields_Webhook(Fields_WebhookPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the element list as one string array under a single key rather than as nested
     * per-element settings.
     */
    private static final class Fields_WebhookPersistor implements NodeParametersPersistor<Fields_Webhook[]> {

        /**
         * Used both as the field's initial element and as the loaded value when the key is absent.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_WEBHOOK_VALUES[0];

        static final String CONFIG_KEY = "fieldsWebhook";

        @Override
        public Fields_Webhook[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields a one-element array with the default, and each stored string is
            // wrapped in a new element. A saved empty array loads as empty, so nothing is sent
            // even when the toggle is on.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Webhook::new).toArray(Fields_Webhook[]::new);
        }

        @Override
        public void save(final Fields_Webhook[] obj, final NodeSettingsWO settings) {
            // Unwraps each element to its text so the array round-trips through load in the same
            // order.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Lists the one settings path this persistor writes, CONFIG_KEY.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One row of the array widget, wrapping a single chosen field name.
     */
    static final class Fields_Webhook implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_WebhookChoicesProvider.class)
        String text;

        private static final class Fields_WebhookChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                // Offers the fixed FIELDS_WEBHOOK_VALUES list as the choices for every row.
                return Arrays.asList(FIELDS_WEBHOOK_VALUES);
            }
        }

        /**
         * Leaves text null; load always goes through the one-argument constructor.
         */
        Fields_Webhook() {
        }

        Fields_Webhook(final String text) {
            this.text = text;
        }
    }
    /**
     * Allowed names for the fields[webhook] parameter; element 0 is the default used by the
     * persistor.
     */
    private static final String[] FIELDS_WEBHOOK_VALUES = new String[] {"created_at", "description", "enabled", "endpoint_url", "id", "name", "updated_at"};

    /**
     * Checked as non-empty by validate and sent as the revision header.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Handed unchanged to setJsonBody; validate does not check it, so only the widget's non-empty
     * validation applies.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * The default is the identifier of MAPPERS.get(0), meaning whichever mapper sorted first by
     * priority.
     */
    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The ID of the webhook.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Relationships:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateWebhookNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Draws its choices from the same MAPPERS list, so every offered format is one that
     * pickResponseMapper receives.
     */
    private static final class UpdateWebhookNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable list filled and sorted only in the static block below, then read by instances.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into row 0,
        // columns 0 to 4, matching the five body columns added next in the same order. For
        // example, {"data":{"type":"webhook","id":"B"}} becomes one row with Type "webhook" and Id
        // "B", while the last three columns hold JSON cells.
        MAPPERS
            .add(new TransformToTableMapper.Builder().useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw mapper whose output includes the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for the operation id "update_webhook".
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_webhook"));
        // Sorts ascending by priority, and List.sort is stable, so equal priorities keep insertion
        // order. Whatever lands at index 0 becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in the order id, revision, result format, and the first failure is thrown;
        // the body and the fields list are not checked here.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder requestBuilder = new HttpRequestParams.Builder();
        requestBuilder.setMethod("PATCH");
        requestBuilder.setPath("/api/webhooks/{id}");
        // Fills the {id} placeholder of the path set above.
        requestBuilder.addParam(new Param(ParamType.PATH, "id", id));
        // Adds one query parameter per list element, all under the same name. For example,
        // elements "name" and "enabled" give two fields[webhook] entries.
        if (fieldsWebhookEnabled) {
            Arrays.stream(fieldsWebhook).forEach(p -> requestBuilder
                .addParam(new Param(ParamType.QUERY, "fields[webhook]", p.text)));
        }
        requestBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
        requestBuilder.setBodyType(BodyType.JSON);
        requestBuilder.setJsonBody(body);
        // Requests the JSON:API media type for the response.
        requestBuilder.setResponseType("application/vnd.api+json");
        // Selects from MAPPERS using the stored resultFormat identifier.
        requestBuilder.pickResponseMapper(MAPPERS, resultFormat);
        return requestBuilder.build();
    }
}
