/*
 * Defines the settings of a node that sends a POST request to create a template and turns the
 * reply into a table. Dialog fields are saved to node settings, and two string-array fields use
 * custom persistors. getRequestParams reads the fields into an HTTP request description made of
 * optional repeated query parameters, a revision header and a JSON body. A static list of response
 * mappers, sorted by priority, supplies both the Result Format choices and the list that
 * getRequestParams picks from by identifier. validate rejects a blank revision or result format
 * with InvalidSettingsException.
 */
package com.bratavan.nodes.klaviyo.operation.createtemplate;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Instance fields hold the dialog state, while static fields hold the fixed choice lists and
 * mappers that all instances share.
 */
final class CreateTemplateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Fields[template] array as a plain string array under one settings key, converting
     * each element to and from its text.
     */
    private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "fieldsTemplate";

        public Fields_TemplatePersistor() {}

        @Override
        public Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, getStringArray returns the given default, so a setting that
            // was never saved loads as one element holding "amp", the first allowed value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Fields_Template::new) //
                    .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            // Element order is kept, so the saved array lists the values in the order the rows
            // appear in the dialog.
            final String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the framework can link the field to
            // that settings path.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One row of the Fields[template] array, holding a single text value offered from
     * FIELDS_TEMPLATE_VALUES. Wrapping the string lets the array widget render each row as its own
     * choice field.
     */
    static final class Fields_Template implements WidgetGroup {

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns the full fixed list every time; the context is not read, so the choices
                // never depend on inputs or other settings.
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        Fields_Template() {
            // no-arg constructor for the framework
        }

        Fields_Template(final String text) {
            this.text = text;
        }

        /**
         * The empty title and description leave each row unlabelled; the array field's own widget
         * carries the title.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;
    }

    /**
     * Same scheme as the Fields[template] persistor, but under its own key and with "definition"
     * as the default element.
     */
    private static final class Additional_Fields_TemplatePersistor implements
            NodeParametersPersistor<Additional_Fields_Template[]> {
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "additionalFieldsTemplate";

        public Additional_Fields_TemplatePersistor() {}

        @Override
        public Additional_Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // With no stored key this loads as a single-element array of "definition", the only
            // allowed value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                    .map(Additional_Fields_Template::new) //
                    .toArray(Additional_Fields_Template[]::new);
        }

        @Override
        public void save(final Additional_Fields_Template[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Row wrapper for Additional Fields[template], built like Fields_Template but offering only
     * ADDITIONAL_FIELDS_TEMPLATE_VALUES.
     */
    static final class Additional_Fields_Template implements WidgetGroup {

        private static final class Additional_Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(ADDITIONAL_FIELDS_TEMPLATE_VALUES);
            }
        }

        Additional_Fields_Template() {
            // no-arg constructor for the framework
        }

        Additional_Fields_Template(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_TemplateChoicesProvider.class)
        String text;
    }

    /**
     * Through the reference below, this toggle shows the array in the dialog. getRequestParams
     * reads the same flag to decide whether the array values are sent. When the flag is off, the
     * array is still saved but left out of the request.
     */
    @Widget(title = "Set Additional Fields[template]",
            description = "Enable to set the optional field <b>Additional Fields[template]</b>")
    @ValueReference(AdditionalFieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsTemplateEnabled = false;

    private static final class AdditionalFieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one "definition" row, matching what the persistor loads when the key is missing.
     */
    @Widget(
            title = "Additional Fields[template]",
            description = """
Request additional fields not included by default in the response. Supported values: 'definition'
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Additional_Fields_TemplatePersistor.class)
    Additional_Fields_Template[] additionalFieldsTemplate = {
            new Additional_Fields_Template(Additional_Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};

    private static final String[] ADDITIONAL_FIELDS_TEMPLATE_VALUES = {"definition"};

    /**
     * Works like the Additional Fields toggle: it is off by default, and while it is off no
     * fields[template] parameters are added even if rows exist.
     */
    @Widget(title = "Set Fields[template]",
            description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding the first allowed value, the same default the persistor falls
     * back to.
     */
    @Widget(
            title = "Fields[template]",
            description = """
For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = {new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed sparse-fieldset names. Index 0 is the default for new and missing settings, so
     * reordering the list changes that default.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = {"amp", "created", "definition", "definition.body",
            "definition.body.id", "definition.body.properties", "definition.body.properties.css_class",
            "definition.body.properties.id", "definition.body.sections", "definition.body.styles",
            "definition.body.styles.background_color", "definition.body.styles.width", "definition.id",
            "definition.styles", "definition.template_id", "editor_type", "html", "id", "name", "text", "updated"};

    /**
     * Sent as the revision header; both validate and the widget reject an empty value.
     */
    @Widget(
            title = "Revision",
            description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null, so a new node has no body; getRequestParams passes the text unchanged as the
     * JSON request body.
     */
    @Widget(
            title = "Body",
            description = """

""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier rather than a display name. The default is the identifier of the
     * first entry in MAPPERS after the priority sort. This works because class initialisation
     * fills MAPPERS before any instance is created.
     */
    @Widget(
            title = "Result Format",
            description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The ID of template</li>
	<li><b>Attributes:</b> </li>
	<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateTemplateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by the choices provider and getRequestParams, so both see the same identifiers in the
     * same order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec moves data.type, data.id, data.attributes and data.links from the reply
        // into cells 0 to 3 of a single row. These match the four body columns added next: two
        // string columns and two JSON columns.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw-response mapper built with the body column enabled.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds whatever mappers ExtensionResponseMapper.matchingOperationId returns for this
        // operation's id, which may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_template"));
        // Sorts in ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added. The mapper with the lowest priority value ends up at
        // index 0 and so becomes the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands MAPPERS to the shared choices provider that the Result Format field uses.
     */
    private static final class CreateTemplateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both checks treat null and empty the same way; a whitespace-only revision still passes,
        // because isEmpty does not trim.
        if (revision == null || revision.isEmpty()) throw new InvalidSettingsException(
                "Value for “Revision” is required.");
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        // Method and path are fixed, so every request this node builds is a POST to
        // /api/templates.
        builder.setMethod("POST");
        builder.setPath("/api/templates");
        if (additionalFieldsTemplateEnabled) {
            // Each row becomes its own query parameter under the same name, added in row order.
            Arrays.stream(additionalFieldsTemplate).forEach(value -> builder.addParam(
                    new Param(ParamType.QUERY, "additional-fields[template]", value.text)));
        }
        if (fieldsTemplateEnabled) {
            // For example, rows "name" and "html" add two parameters, fields[template]=name and
            // then fields[template]=html.
            Arrays.stream(fieldsTemplate).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", value.text)));
        }
        // Added unconditionally, with the revision text as it is after validate's emptiness check.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        // The body goes in as it is, so the null default of a new node reaches the builder
        // unchanged.
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // Passes the full MAPPERS list together with the stored resultFormat identifier, so the
        // builder can choose the mapper for the reply.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
