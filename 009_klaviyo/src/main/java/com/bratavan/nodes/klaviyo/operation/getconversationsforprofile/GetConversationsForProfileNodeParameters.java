/*
 * Holds the settings for the conversations-for-profile request and converts them into HTTP request
 * parameters. Besides the required id, revision and result format, it offers an optional sparse
 * fieldset. A switch shows a list of field names, and while the switch is on, each name is sent as
 * its own fields[conversation] query parameter. A custom persistor stores that list as a plain
 * string array. A static MAPPERS list, sorted once by priority, feeds both the format choices and
 * the mapper picked in getRequestParams.
 */
package com.bratavan.nodes.klaviyo.operation.getconversationsforprofile;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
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

final class GetConversationsForProfileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts null, so validate fails until a profile id is given. The value fills the {id} path
     * placeholder.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Drives the Effect on fieldsConversation, so the list is shown only while this is checked.
     * getRequestParams also skips the list when this is unchecked.
     */
    @Widget(title = "Set Fields[conversation]", description = "Enable to set the optional field <b>Fields[conversation]</b>")
    @ValueReference(FieldsConversationEnabled.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsConversationEnabled = false;

    /**
     * Empty marker that ties this switch's value to the Effect predicate below.
     */
    private static final class FieldsConversationEnabled implements BooleanReference {
    }

    /**
     * Defaults to a single entry holding FIELDS_CONVERSATION_VALUES[0], which is also what the
     * persistor loads when the key is absent. The list is stored through
     * Fields_ConversationPersistor rather than the default field persistence.
     */
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Widget(title = "Fields[conversation]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsConversationEnabled.class, type = EffectType.SHOW)
    @Persistor(Fields_ConversationPersistor.class)
    Fields_Conversation[] fieldsConversation = {new Fields_Conversation(
            Fields_ConversationPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * One row of the list. The String constructor is used by the persistor and by the default
     * field value, while the no-argument one leaves text null.
     */
    static final class Fields_Conversation implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ConversationChoicesProvider.class)
        String text;

        Fields_Conversation(String text) {
            this.text = text;
        }

        Fields_Conversation() {
        }

        /**
         * Returns every entry of FIELDS_CONVERSATION_VALUES, so the dropdown offers channel and
         * id.
         */
        private static final class Fields_ConversationChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CONVERSATION_VALUES);
            }
        }
    }

    /**
     * Allowed sparse-fieldset names. The first entry becomes the default element, so reordering
     * this array changes the default for new nodes and for settings that lack the key.
     */
    private static final String[] FIELDS_CONVERSATION_VALUES = {"channel", "id"};

    /**
     * Flattens the element array to a string array under one settings key, so the stored form is
     * just the ordered list of texts.
     */
    private static final class Fields_ConversationPersistor implements NodeParametersPersistor<Fields_Conversation[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CONVERSATION_VALUES[0];

        static final String CONFIG_KEY = "fieldsConversation";

        @Override
        @SuppressWarnings("resource")
        public Fields_Conversation[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, the fallback array yields a one-element list containing the
            // default. A saved empty array loads as an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Conversation::new)
                    .toArray(Fields_Conversation[]::new);
        }

        @Override
        public void save(final Fields_Conversation[] obj, final NodeSettingsWO settings) {
            // Element order is kept, and that order later becomes the order of the query
            // parameters. A null text becomes a null entry in the array passed on.
            final String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Sent as the revision header. Settings lacking this key load the default.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)

    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after the priority sort. MAPPERS is already
     * filled when this instance initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetConversationsForProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetConversationsForProfileNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Declared before the static block, which runs in source order and would otherwise find this
     * list null.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift writes each data element's type, id, attributes, relationships and links to
        // columns 0 to 4 of row #2, that element's index. For example, data[1].attributes lands in
        // rows[1][2]. Type and Id become string cells, and the other three become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")

                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers returned for this operation id. The stable sort then orders
        // built-in and extension mappers together, keeping insertion order when priorities are
        // equal.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_conversations_for_profile"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or empty values are rejected, so whitespace passes. The fieldset list is not
        // checked here.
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
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/profiles/{id}/conversations");

        builder.addParam(new Param(ParamType.PATH, "id", id));
        // With entries channel and id, two query parameters both named fields[conversation] are
        // added in list order. An empty list while the switch is on adds none.
        if (fieldsConversationEnabled) {
            Arrays.stream(fieldsConversation).forEach(value -> builder
                    .addParam(new Param(ParamType.QUERY, "fields[conversation]", value.text)));
        }

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses among MAPPERS by resultFormat, the same list the dialog offered as choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
