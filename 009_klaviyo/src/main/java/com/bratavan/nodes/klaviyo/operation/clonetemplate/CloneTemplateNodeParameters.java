/*
 * Holds the settings for cloning a template and turns them into a POST request description. An
 * optional, repeatable sparse-fieldset list appears only when its checkbox is on, and a custom
 * persistor saves it as a plain string array. Revision goes into a header and body into the JSON
 * body. A static mapper list, sorted when the class loads, offers a structured table built from a
 * Jolt shift spec, a raw body-and-status response and any extension mappers for this operation.
 * getRequestParams assembles the method, path, parameters, body, response type and chosen mapper.
 */
package com.bratavan.nodes.klaviyo.operation.clonetemplate;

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

import org.apache.commons.lang3.StringUtils;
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
 * Node parameters for Clone Template.
 */
final class CloneTemplateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Controls both whether the Fields[template] list is shown and whether its entries are sent.
     * When it is off, the entries stay saved but are left out of the request.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {}

    /**
     * Defaults to one element holding the first allowed value. Fields_TemplatePersistor reads and
     * writes this array in place of default persistence.
     */
    @Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Persistor(Fields_TemplatePersistor.class)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Template[] fieldsTemplate = new Fields_Template[]{new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Stores the array as a flat string array under a single config key, keeping only each
     * element's text.
     */
    private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {

        /**
         * This is the first allowed value, "amp"; it is used both for the field's initial element
         * and as the fallback when loading.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, loading falls back to a one-element array, so settings without
            // this key load as ["amp"]. Each stored string becomes one Fields_Template.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Template::new).toArray(Fields_Template[]::new);
        }

        @Override
        public void save(Fields_Template[] obj, NodeSettingsWO settings) {
            // Element order is kept, so the list reloads in the same order; for example, entries
            // name and html are saved as {"name", "html"}.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the array widget, wrapping a single string chosen from the fixed field list.
     */
    static final class Fields_Template implements WidgetGroup {

        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        /**
         * Leaves text null. The defaults and the load method use the one-argument constructor.
         */
        Fields_Template() {}

        Fields_Template(String text) {
            this.text = text;
        }

    }

    /**
     * The sparse-fieldset names offered in each row's dropdown. Index 0 is the default element, so
     * reordering this list changes the default.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = new String[]{
            "amp",
            "created",
            "editor_type",
            "html",
            "id",
            "name",
            "text",
            "updated",
    };

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Sent unchanged as the JSON request body; validate does not check it, so only the dialog's
     * non-empty text validation applies.
     */
    @Widget(title = "Body", description = """
    		
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    /**
     * Stores the identifier of one MAPPERS entry. It is set for each instance after the static
     * block has run, so the default is the first mapper after sorting by priority.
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
    @ChoicesProvider(CloneTemplateNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The static block fills this list in order. First comes the table mapper, whose Jolt shift
     * copies data.type, data.id, data.attributes and data.links into row 0, columns 0 to 3; these
     * match the Type, Id, Attributes and Links columns in that order. The raw mapper follows, then
     * any extension mappers.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class CloneTemplateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }        

    static {
        // Add dynamic resultFormat mappers

        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\"," +
                        "\"spec\":" +
                        "{" +
                            "\"data\":{" +
                                "\"type\":\"rows[0][0]\"," +
                                "\"id\":\"rows[0][1]\"," +
                                "\"attributes\":\"rows[0][2]\"," +
                                "\"links\":\"rows[0][3]\"" +
                            "}" +
                        "}" +
                    "}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());

        // withBody includes the response body alongside the status, matching the body and status
        // columns in the Result Format description.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("clone_template"));
        
        // A stable ascending sort by priority makes the lowest value the default. Mappers with
        // equal priority keep their insertion order, so on a tie the table mapper stays ahead of
        // the raw one.
        MAPPERS.sort(Comparator.comparing(m -> m.priority()));
    }

    /**
     * StringUtils.isEmpty rejects null and "" but not whitespace. fieldsTemplate and body are not
     * checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        if (StringUtils.isEmpty(revision)) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (StringUtils.isEmpty(resultFormat)) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/template-clone");
        // Each array entry becomes its own query parameter, all named fields[template]; for
        // example, entries name and html give two parameters. Duplicate entries are added as they
        // are.
        if (fieldsTemplateEnabled) {
            Arrays.stream(fieldsTemplate).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
