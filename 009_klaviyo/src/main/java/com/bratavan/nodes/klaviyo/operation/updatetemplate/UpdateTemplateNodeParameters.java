/*
 * Holds the dialog settings for updating a template and turns them into one HTTP request
 * description. The model calls validate to reject a missing id, revision or result format, then
 * calls getRequestParams. That builds a PATCH to /api/templates/{id} with the id as a path
 * parameter, optional repeated query parameters, a revision header and the body text as JSON. The
 * two optional array fields are stored as plain string arrays by their own persistors, and they
 * reach the request only when their enable flags are set. The static MAPPERS list is built once
 * and sorted by priority, and it supplies both the Result Format choices and the mapper used for
 * the response.
 */
package com.bratavan.nodes.klaviyo.operation.updatetemplate;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class UpdateTemplateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Fields[template] selections as a flat string array under one key rather than as
     * nested element settings, converting each element to and from its text.
     */
    private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {

        /**
         * Index 0 of FIELDS_TEMPLATE_VALUES, which is "amp"; it serves both as the field default
         * and as the fallback when the key is absent.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];

        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            // A missing key yields one element holding the default, so such settings load as
            // ["amp"]; otherwise each stored string becomes one element, in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})) //
                .map(Fields_Template::new) //
                .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {

            // Order is kept, and no element is dropped or deduplicated, so a value picked twice is
            // saved twice.
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {

            // Reports the single key that save writes and load reads.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One element of the Fields[template] array: a single dropdown whose choices are the fixed
     * FIELDS_TEMPLATE_VALUES list.
     */
    static final class Fields_Template implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {

                // Returns a fixed-size list view backed by the shared static array, not a copy.
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        Fields_Template() {
            // default constructor
        }

        /**
         * Used by the persistor's load and by the field default; the text is not checked against
         * the choices here.
         */
        Fields_Template(final String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as the Fields[template] persistor, but under the key additionalFieldsTemplate
     * and with "definition" as the default.
     */
    private static final class Additional_Fields_TemplatePersistor implements NodeParametersPersistor<Additional_Fields_Template[]> {

        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_TEMPLATE_VALUES[0];

        static final String CONFIG_KEY = "additionalFieldsTemplate";

        @Override
        public Additional_Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})) //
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

    static final class Additional_Fields_Template implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Additional_Fields_TemplateChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {

                return Arrays.asList(ADDITIONAL_FIELDS_TEMPLATE_VALUES);
            }
        }

        Additional_Fields_Template() {
            // default constructor
        }

        Additional_Fields_Template(final String text) {
            this.text = text;
        }
    }

    /**
     * Required: validate rejects null or empty, and getRequestParams sends it as the id path
     * parameter. Because the default is null, a new node fails validation until a value is set.
     */
    @Widget(title = "Id", description = """
            The ID of template
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Drives the SHOW effect on additionalFieldsTemplate and also decides whether its values are
     * sent. While this is false, the hidden array keeps its values but adds nothing to the
     * request.
     */
    @Widget(title = "Set Additional Fields[template]", description = "Enable to set the optional field <b>Additional Fields[template]</b>")
    @ValueReference(AdditionalFieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsTemplateEnabled = false;

    private static final class AdditionalFieldsTemplateEnabledRef implements BooleanReference {
    }

    @Widget(title = "Additional Fields[template]", description = """
            Request additional fields not included by default in the response. Supported values: 'definition'
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_TemplatePersistor.class)
    Additional_Fields_Template[] additionalFieldsTemplate = new Additional_Fields_Template[] {
            new Additional_Fields_Template(Additional_Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Has only one entry, so the default element and the only dropdown choice are both
     * "definition".
     */
    private static final String[] ADDITIONAL_FIELDS_TEMPLATE_VALUES = new String[] {
        "definition"
    };

    /**
     * Plays the same role for fieldsTemplate that additionalFieldsTemplateEnabled plays for the
     * additional fields.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * getRequestParams adds one fields[template] parameter per element, so picking "name" and
     * "html" adds two parameters rather than one joined value.
     */
    @Widget(title = "Fields[template]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = new Fields_Template[] {new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Order matters only for the default, because index 0 supplies
     * Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = new String[] {
        "amp", "created", "definition", "definition.body", "definition.body.id", "definition.body.properties",
        "definition.body.properties.css_class", "definition.body.properties.id", "definition.body.sections",
        "definition.body.styles", "definition.body.styles.background_color", "definition.body.styles.width",
        "definition.id", "definition.styles", "definition.template_id", "editor_type", "html", "id", "name",
        "text", "updated"
    };

    /**
     * Sent as the revision header on every request; validate rejects null or empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed as the request body text without being parsed here. validate does not check it; only
     * the text widget's non-empty rule applies in the dialog.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier. The default is the identifier of whichever mapper sorts first in
     * MAPPERS, and loading goes through NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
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
    @ChoicesProvider(UpdateTemplateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances: filled once in the static block, then read by the choices provider,
     * the resultFormat default and getRequestParams. The first mapper's Jolt spec moves data.type,
     * data.id, data.attributes and data.links into row 0, columns 0 to 3, matching the four body
     * columns added in that order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // add built-in mappers
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw-response mapper configured to include the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());

        // add extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_template"));

        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order, and the built-ins stay ahead of extension mappers that share
        // their priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the shared list itself, so the dialog offers exactly the mappers that
     * getRequestParams can pick from.
     */
    private static final class UpdateTemplateNodeParametersResponseMapperChoicesProvider
            extends ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the three required strings, in the order id, revision, result format, and stops
     * at the first failure; the optional arrays and the body are not examined.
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

    /**
     * Builds a new request description from the current field values on each call.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        builder.setPath("/api/templates/{id}");
        // The parameter name "id" matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each element adds its own additional-fields[template] query parameter, so the default
        // array adds a single one with the value "definition".
        if (additionalFieldsTemplateEnabled) {
            Arrays.stream(additionalFieldsTemplate) //
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "additional-fields[template]", value.text)));
        }
        // With the flag on and the default array, this adds a single fields[template] parameter
        // with the value "amp".
        if (fieldsTemplateEnabled) {
            Arrays.stream(fieldsTemplate) //
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // Request body
        builder.setBodyType(BodyType.JSON);
        // The string is passed as given, so it must already be JSON text.
        builder.setJsonBody(body);

        // Response
        builder.setResponseType("application/vnd.api+json");
        // Hands the builder the same list the dialog offered, together with the identifier stored
        // in resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
