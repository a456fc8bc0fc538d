/*
 * Holds the dialog settings for fetching one review and turns them into an HTTP GET request
 * description. A required id fills the path and a required revision goes out as a header. Three
 * optional multi-value lists (event fields, review fields, includes) are each gated by a checkbox.
 * The checkbox both shows the list in the dialog and decides whether its values are sent. Each
 * list is saved as a plain string array by its own persistor. The result format names one mapper
 * from a shared, priority-sorted list, which getRequestParams hands to the request builder along
 * with the parameters.
 */
package com.bratavan.nodes.klaviyo.operation.getreview;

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
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Review.
 *
 */
@SuppressWarnings("restriction")
final class GetReviewNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a newly created node fails validate until a value is entered. The
     * non-empty widget check covers the dialog, and validate enforces the same rule on the stored
     * value.
     */
    @Widget(title = "Id", description = "The ID of the review\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Published through FieldsEventEnabledRef. The array below is shown only while this is true,
     * and getRequestParams sends its entries only when it is true, so unchecking keeps the chosen
     * values but ignores them.
     */
    @Widget(title = "Set Fields[event]", description = "Enable to set the optional field <b>Fields[event]</b>")
    @ValueReference(FieldsEventEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsEventEnabled = false;

    private static final class FieldsEventEnabledRef implements BooleanReference {}

    /**
     * Each element is one field name picked from FIELDS_EVENT_VALUES, and the initial single
     * element is that list's first entry. The custom persistor stores the array under the key
     * fieldsEvent as a flat string array.
     */
    @Widget(title = "Fields[event]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsEventEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_EventPersistor.class)
    Fields_Event[] fieldsEvent = { new Fields_Event(Fields_EventPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed values in the order the dialog offers them. Index 0 is also the default element, so
     * reordering this list changes the default.
     */
    private static final String[] FIELDS_EVENT_VALUES = { "datetime", "event_properties", "id", "timestamp", "uuid" };

    /**
     * Wraps one string so the array widget can render each entry as its own row with a dropdown.
     */
    static final class Fields_Event implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_EventChoicesProvider.class)
        String text;

        @SuppressWarnings("unused") // instantiated by the framework via reflection
        Fields_Event() {}

        Fields_Event(String text) {
            this.text = text;
        }

        private static final class Fields_EventChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_EVENT_VALUES);
            }
        }
    }

    /**
     * Maps the wrapper array to and from one string array stored under fieldsEvent. If the key is
     * missing, load falls back to a one-element array holding the default, {"datetime"}. A stored
     * empty array loads as an empty array, and save writes each text as it is, including null.
     */
    private static final class Fields_EventPersistor implements NodeParametersPersistor<Fields_Event[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_EVENT_VALUES[0];
        static final String CONFIG_KEY = "fieldsEvent";

        @Override
        public Fields_Event[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Event::new).toArray(Fields_Event[]::new);
        }

        @Override
        public void save(Fields_Event[] obj, NodeSettingsWO settings) {
            String[] stringArray =  Arrays.stream(obj).map((s) -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key this persistor owns, so the framework can tie the stored
         * value to the dialog field.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Works the same way as the event checkbox: it gates both the visibility and the sending of
     * the review field list.
     */
    @Widget(title = "Set Fields[review]", description = "Enable to set the optional field <b>Fields[review]</b>")
    @ValueReference(FieldsReviewEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsReviewEnabled = false;

    private static final class FieldsReviewEnabledRef implements BooleanReference {}

    @Widget(title = "Fields[review]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsReviewEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ReviewPersistor.class)
    Fields_Review[] fieldsReview = { new Fields_Review(Fields_ReviewPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Nested names such as status.value are single selectable strings and are passed through
     * unchanged. The first entry, author, becomes the default element.
     */
    private static final String[] FIELDS_REVIEW_VALUES = { "author", "content", "created", "email", "id", "images", "product", "product.external_id", "product.image_url", "product.name", "product.url", "public_reply", "public_reply.author", "public_reply.content", "public_reply.updated", "rating", "review_type", "smart_quote", "status", "status.rejection_reason", "status.rejection_reason.reason", "status.rejection_reason.status_explanation", "status.value", "title", "updated", "verified" };

    static final class Fields_Review implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ReviewChoicesProvider.class)
        String text;

        @SuppressWarnings("unused") // instantiated by the framework via reflection
        Fields_Review() {}

        Fields_Review(String text) {
            this.text = text;
        }

        private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_REVIEW_VALUES);
            }
        }
    }

    /**
     * Same scheme as the event persistor, stored under the key fieldsReview, with a default of
     * {"author"} when the key is absent.
     */
    private static final class Fields_ReviewPersistor implements NodeParametersPersistor<Fields_Review[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_REVIEW_VALUES[0];
        static final String CONFIG_KEY = "fieldsReview";

        @Override
        public Fields_Review[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Review::new).toArray(Fields_Review[]::new);
        }

        @Override
        public void save(Fields_Review[] obj, NodeSettingsWO settings) {
            String[] stringArray =  Arrays.stream(obj).map((s) -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {}

    /**
     * Only one choice exists (events), so the default single element already covers every option,
     * and any added entry can only repeat it.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    private static final String[] INCLUDE_VALUES = { "events" };

    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        @SuppressWarnings("unused") // instantiated by the framework via reflection
        Include() {}

        Include(String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Same scheme as the other persistors, stored under the key include, with a default of
     * {"events"} when the key is absent.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            String[] stringArray =  Arrays.stream(obj).map((s) -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Sent as the revision header on every request. Only null and empty are rejected; otherwise
     * the text is sent exactly as entered.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";


    /**
     * Stores the identifier of one mapper in MAPPERS, and loading goes through the shared
     * migration class. The initializer can read MAPPERS because static initialization finishes
     * before any instance exists. The default is whichever mapper sorts first by priority, which
     * may be an extension mapper rather than the structured table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the review</li>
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
    @ChoicesProvider(GetReviewNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block below. The choices provider returns this same list and
     * getRequestParams picks from it, so its contents and order are shared by all instances.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec copies data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of a single row. These match the five body columns added
        // next, in the same order: the first two are strings and the last three hold JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Second built-in mapper, which passes the response body through without restructuring it
        // into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        // Appends any extra mappers registered for get_review, then orders the whole list by
        // priority. List.sort is stable, so mappers with equal priority keep their insertion
        // order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_review"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from MAPPERS, so the offered choices are exactly the
     * mappers getRequestParams can pick from.
     */
    private static final class GetReviewNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/reviews/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsEventEnabled) {
            Arrays.stream(fieldsEvent).forEach((v) -> builder.addParam(new Param(ParamType.QUERY, "fields[event]", v.text)));
        }
        if (fieldsReviewEnabled) {
            Arrays.stream(fieldsReview).forEach((v) -> builder.addParam(new Param(ParamType.QUERY, "fields[review]", v.text)));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach((v) -> builder.addParam(new Param(ParamType.QUERY, "include", v.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Hands over the full mapper list together with the stored identifier, and the builder
        // resolves which mapper turns the reply into the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
