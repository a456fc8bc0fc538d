/*
 * Holds the settings of a node that sends a POST to /api/webhooks and turns them into an
 * HttpRequestParams request description. The framework persists the dialog state (an optional list
 * of webhook field names, the revision header, the JSON body and the chosen result format),
 * validate checks it, and getRequestParams reads it. The static MAPPERS list is shared: the Result
 * Format choice provider lists it and getRequestParams selects from it by identifier, so both see
 * the same entries in the same order.
 */
package com.bratavan.nodes.klaviyo.operation.createwebhook;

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
 * Dialog state lives in instance fields; the value list and the mapper list are static, shared by
 * every instance and built once at class initialization.
 */
@SuppressWarnings("restriction")
final class CreateWebhookNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves the webhook field-name array as a flat string array under one key, taking each
     * element's text, instead of as nested widget groups.
     */
    private static final class Fields_WebhookPersistor implements NodeParametersPersistor<Fields_Webhook[]> {

        /**
         * The default element comes from index 0 of FIELDS_WEBHOOK_VALUES, so the first listed
         * name becomes the preselected one.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_WEBHOOK_VALUES[0];

        static final String CONFIG_KEY = "fieldsWebhook";

        @Override
        public Fields_Webhook[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, the varargs default gives a one-element array, so older
            // settings load as a single default entry; each stored string becomes a new element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(s -> new Fields_Webhook(s)).toArray(Fields_Webhook[]::new);
        }

        @Override
        public void save(final Fields_Webhook[] obj, final NodeSettingsWO settings) {
            // Array order is preserved here and carries through to the order of the query
            // parameters.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            // Exposes the one key written by save as a single-entry path.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * A single row in the array widget, holding one string chosen from the fixed list.
     */
    @SuppressWarnings("restriction")
    static final class Fields_Webhook implements WidgetGroup {

        @ChoicesProvider(Fields_WebhookChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        private static final class Fields_WebhookChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                // Offers the fixed field names; load accepts any stored string, including one
                // outside this list.
                return Arrays.asList(FIELDS_WEBHOOK_VALUES);
            }

        }

        Fields_Webhook(String text) {
            this.text = text;
        }

        /**
         * Leaves text null.
         */
        Fields_Webhook() {

        }

    }

    /**
     * When false, getRequestParams skips the fields[webhook] parameter entirely, even if
     * fieldsWebhook has entries.
     */
    @ValueReference(FieldsWebhookEnabledRef.class)
    @Widget(title = "Set Fields[webhook]", description = "Enable to set the optional field <b>Fields[webhook]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsWebhookEnabled = false;

    /**
     * Marker type that ties the toggle's value to the Effect on fieldsWebhook.
     */
    private static final class FieldsWebhookEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while the toggle is on; values stay stored while hidden. With
     * loadDefaultIfAbsent, settings without this key get the initializer below instead of an
     * error.
     */
    @Effect(predicate = CreateWebhookNodeParameters.FieldsWebhookEnabledRef.class, type = Effect.EffectType.SHOW)
    @Widget(title = "Fields[webhook]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_WebhookPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Webhook[] fieldsWebhook = new Fields_Webhook[] {new Fields_Webhook(Fields_WebhookPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * The first entry here supplies the default element, so order is significant.
     */
    private static final String[] FIELDS_WEBHOOK_VALUES = {"created_at", "description", "enabled", "endpoint_url", "id", "name", "updated_at"};

    /**
     * Sent as the revision header on every request; validate rejects null or empty values.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Sent as the JSON request body exactly as entered.
     */
    @Widget(title = "Body", description = "\n")
    @TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
    )
    @Migrate(loadDefaultIfAbsent = true)
    String body = null;

    /**
     * Stores a mapper identifier, defaulting to the first mapper in MAPPERS after the priority
     * sort.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ID of the webhook.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Relationships:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(CreateWebhookNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // ============[ ADDITIONAL CODE ]===========================================
    // NB the available response mappers are assembled below. Later when
    //  RequestParams are built, the user selection ("resultFormat") is used
    //  to pick the correct response mapper.
    private static final class CreateWebhookNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the same list that getRequestParams searches by identifier, so any offered
            // choice can be found there.
            return MAPPERS;
        }
    }

    /**
     * The static block below fills this list. The Jolt shift puts data.type, data.id,
     * data.attributes, data.relationships and data.links into cells 0 to 4 of row 0, which matches
     * the order of the five addBodyColumn calls; a response with data.id "x" gives one row whose
     * Id cell is "x". Both orders must change together. Extension mappers for "create_webhook" are
     * then appended, and the stable List.sort orders everything by ascending priority, keeping
     * insertion order among equal priorities.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Register the response mappers.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Second built-in mapper, for the raw response, configured with withBody.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Include extension mappers registered for this operation
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_webhook"));
        // Sort by priority (ascending)
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    // ============================================================================

    @Override
    public void validate() throws InvalidSettingsException {
        // Only revision and resultFormat are checked here; an empty string is rejected like null.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // A new builder on every call, so no state is shared between calls.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/webhooks");

        // Fieldset parameters are added only when the toggle is on.
        if (fieldsWebhookEnabled) {
            // Adds one fields[webhook] query parameter per entry in array order; choosing "name"
            // twice adds two identical parameters.
            Arrays.stream(fieldsWebhook).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[webhook]", v.text)));
        }

        // Always added, independent of the fields toggle.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));


        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // The response media type requested, the JSON:API type.
        builder.setResponseType("application/vnd.api+json");

        // pick the response mapper matching the selected resultFormat (in the GUI)
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // Builds the request description from the values set above.
        return builder.build();
    }

}
