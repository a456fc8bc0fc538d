/*
 * Holds the settings of a node that fetches the template related to one campaign message by id,
 * and turns them into an HTTP request description. Dialog fields are persisted through framework
 * annotations, except the optional list of template fields, which a custom persistor stores as a
 * plain string array. validate() rejects missing required values before getRequestParams()
 * assembles a GET on the message's template path, with the id as path parameter, each chosen field
 * as query parameter and the revision as header. The static MAPPERS list, sorted once by priority,
 * both feeds the Result Format choices and supplies the mapper for the response.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateforcampaignmessage;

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
 * Get Template for Campaign Message
 */
@SuppressWarnings("restriction")
final class GetTemplateForCampaignMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field selections under one key as a flat string array rather than as nested
     * per-element settings, so load and save must both use CONFIG_KEY.
     */
    private static final class Fields_TemplatePersistor
            implements NodeParametersPersistor<Fields_Template[]> {

        /**
         * Resolves to index 0 of FIELDS_TEMPLATE_VALUES, "amp"; it seeds both the field's initial
         * one-element array and the fallback used by load.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is absent the default argument yields a one-element array, so such
            // settings load as [amp]; each stored string is wrapped back into a Fields_Template.
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY,
                            DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Template::new)
                    .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj,
                final NodeSettingsWO settings) {
            // Only each element's text is written, in array order, and that order is the order in
            // which getRequestParams later adds the query parameters.
            final var stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor reads and writes; it has to stay equal to
            // CONFIG_KEY used in load and save.
            return new String[][] { new String[] { CONFIG_KEY } };
        }
    }

    /**
     * One selectable field name in the array widget; its only state is text.
     */
    static final class Fields_Template implements WidgetGroup {

        /**
         * Leaves text null; load and the field default use the one-argument constructor instead.
         */
        Fields_Template() {
        }

        Fields_Template(final String text) {
            this.text = text;
        }

        /**
         * Restricted by the choices provider to the names in FIELDS_TEMPLATE_VALUES.
         */
        @Widget(title = "", description = """
                                """)
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(
                    final NodeParametersInput context) {
                // Returns a fixed-size list view over the shared array, so the dropdown offers the
                // same eight names that also supply the default.
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }
    }

    /**
     * Starts null, so a new node fails validate() until an id is entered; loadDefaultIfAbsent lets
     * settings without this key load as that null default.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Switch for the optional query parameter: it drives the visibility of fieldsTemplate through
     * FieldsTemplateEnabledRef and gates whether getRequestParams adds any fields.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    /**
     * Marker type linking the checkbox value to the SHOW effect on fieldsTemplate; it has no body.
     */
    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while fieldsTemplateEnabled is true, yet its value is kept and saved either
     * way; the initial value is one element holding "amp".
     */
    @Widget(title = "Fields[template]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = new Fields_Template[] {
            new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Shared by the choices provider and DEFAULT_ELEMENT_VALUE; reordering it changes the default
     * element, which is whatever sits at index 0.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = new String[] { //
            "amp", //
            "created", //
            "editor_type", //
            "html", //
            "id", //
            "name", //
            "text", //
            "updated" //
    };

    /**
     * Sent unchanged as the revision header on every request; validate() checks only that it is
     * non-empty, not its format.
     */
    @Widget(title = "Revision", description = """
                        API endpoint revision (format: YYYY-MM-DD[.suffix])
                        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS and is loaded through ResponseMapperMigration;
     * the initializer can read MAPPERS although it is declared below, because static
     * initialization finishes before any instance is built.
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
    @ChoicesProvider(GetTemplateForCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by every instance and by the choices
     * provider.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift spec moves data.type, data.id, data.attributes and data.links of the
        // response into cells 0 to 3 of the first row, matching the four body columns added in the
        // same order, so one data object yields one row of Type and Id strings plus Attributes and
        // Links JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw-response mapper that keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extra mappers registered for this operation id, the same string the factory
        // lists in its keywords.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_template_for_campaign_message"));
        // The sort fixes both the order of choices and the default Result Format, which is the
        // first entry afterwards; List.sort is stable, so mappers with equal priority keep the
        // order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes the shared MAPPERS list to the generic choices provider that builds the Result
     * Format options.
     */
    private static final class GetTemplateForCampaignMessageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Repeats the dialog's non-empty checks so settings that never passed through the dialog
        // are rejected too; fieldsTemplate is not checked, so an enabled but empty list passes.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        	builder.setMethod("GET");
        	builder.setPath("/api/campaign-messages/{id}/template");
        	// The parameter name id matches the {id} placeholder in the path template.
        	builder.addParam(new Param(ParamType.PATH, "id", id));
        	// Each selected name becomes its own query parameter under the same key, e.g. [html,
        	// name] adds fields[template]=html and fields[template]=name; with the checkbox off
        	// nothing is added even if the list holds values, and an empty list adds nothing.
        	if (fieldsTemplateEnabled) {
        		Arrays.stream(fieldsTemplate)
        			.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", value.text)));
        	}
        	// Added on every request, independent of the optional fields.
        	builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Hands over the sorted mapper list together with the chosen identifier so the response is
        // mapped by the selected Result Format.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
