/*
 * Holds the dialog settings for the update universal content node and turns them into an HTTP
 * request description. Annotated fields define the dialog widgets, and validate rejects a missing
 * id, revision or result format. getRequestParams assembles the request: a PATCH with the id as a
 * path parameter, optional repeated sparse-fieldset query parameters, a revision header and a JSON
 * body. It also picks a response mapper from the static MAPPERS list by the chosen resultFormat
 * identifier. MAPPERS is filled and sorted in a static initializer, and its first entry supplies
 * the default result format.
 */
package com.bratavan.nodes.klaviyo.operation.updateuniversalcontent;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Package-private and final; only the factory in this package names it as its parameters class.
 */
final class UpdateUniversalContentNodeParameters implements HttpRequestNodeParameters {

    // Param id: The ID of the template universal content
    @Widget(title = "Id", description = """
            The ID of the template universal content
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    // ./fieldsTemplateUniversalContent is a checkbox parameter which enables the use of the Parameter ./fieldsTemplateUniversalContent
    private static final class FieldsTemplateUniversalContentEnabledRef implements BooleanReference {}

    /**
     * This checkbox does two jobs. It shows or hides the fields array through the Effect bound to
     * FieldsTemplateUniversalContentEnabledRef. It also gates getRequestParams, so while it is
     * false no fields query parameters are sent, whatever the array holds.
     */
    @Widget(title = "Set Fields[template Universal Content]", description = "Enable to set the optional field <b>Fields[template Universal Content]</b>")
    @ValueReference(FieldsTemplateUniversalContentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateUniversalContentEnabled = false;

    // Param ./fields[template-universal-content]: For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    @Widget(title = "Fields[template Universal Content]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateUniversalContentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Template_Universal_ContentPersistor.class)
    Fields_Template_Universal_Content[] fieldsTemplateUniversalContent = new Fields_Template_Universal_Content[] {
        new Fields_Template_Universal_Content(Fields_Template_Universal_ContentPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Choices offered in each fields dropdown. Index 0, "created", also serves as the default
     * element value, so reordering this array changes the default.
     */
    private static final String[] FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES =
        new String[]{"created", "definition", "definition.content_type", "definition.data", "definition.data.content",
            "definition.data.display_options", "definition.data.display_options.content_repeat",
            "definition.data.display_options.content_repeat.item_alias",
            "definition.data.display_options.content_repeat.repeat_for", "definition.data.display_options.show_on",
            "definition.data.display_options.visible_check", "definition.data.styles",
            "definition.data.styles.background_color", "definition.data.styles.block_background_color",
            "definition.data.styles.block_border_color", "definition.data.styles.block_border_style",
            "definition.data.styles.block_border_width", "definition.data.styles.block_padding_bottom",
            "definition.data.styles.block_padding_left", "definition.data.styles.block_padding_right",
            "definition.data.styles.block_padding_top", "definition.data.styles.color",
            "definition.data.styles.extra_css_class", "definition.data.styles.font_family",
            "definition.data.styles.font_size", "definition.data.styles.font_style", "definition.data.styles.font_weight",
            "definition.data.styles.inner_padding_bottom", "definition.data.styles.inner_padding_left",
            "definition.data.styles.inner_padding_right", "definition.data.styles.inner_padding_top",
            "definition.data.styles.letter_spacing", "definition.data.styles.line_height",
            "definition.data.styles.mobile_stretch_content", "definition.data.styles.text_align",
            "definition.data.styles.text_decoration", "definition.data.styles.text_table_layout", "definition.type",
            "id", "name", "screenshot_status", "screenshot_url", "updated"};

    /**
     * Stores the whole array as one flat string array under a single key rather than as nested
     * settings per element.
     */
    private static final class Fields_Template_Universal_ContentPersistor
        implements NodeParametersPersistor<Fields_Template_Universal_Content[]> {
        /**
         * Must match the single path returned by getConfigPaths.
         */
        static final String CONFIG_KEY = "fieldsTemplateUniversalContent";

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES[0];

        @Override
        public Fields_Template_Universal_Content[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the default varargs make this return one element holding
            // "created". Otherwise each stored string is wrapped in its own element, keeping the
            // stored order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Template_Universal_Content::new).toArray(Fields_Template_Universal_Content[]::new);
        }

        @Override
        public void save(Fields_Template_Universal_Content[] obj, NodeSettingsWO settings) {
            // Only the text of each element is kept, so loading and then saving gives back the
            // same strings in the same order.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // One config path, because the whole array lives under a single key.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps each selected value in a WidgetGroup so the array widget can render one dropdown per
     * row.
     */
    static final class Fields_Template_Universal_Content implements WidgetGroup {

        private static final class Fields_Template_Universal_ContentChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // Returns the same fixed list every time; the context is ignored.
                return Arrays.asList(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES);
            }
        }

        /**
         * Leaves text null; the default array and the persistor's load use the one-argument
         * constructor instead.
         */
        Fields_Template_Universal_Content() {
        }

        Fields_Template_Universal_Content(String text) {
            // Holds one allowed value from FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES.
            this.text = text;
        }

        /**
         * The title and description are empty because the row appears inside the array widget.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Template_Universal_ContentChoicesProvider.class)
        String text;
    }

    // Param revision: API endpoint revision (format: YYYY-MM-DD[.suffix])
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // Param body: Update a universal content by ID
    @Widget(title = "Body", description = """
            Update a universal content by ID
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    // Response mapper
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the universal content</li>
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
    @ChoicesProvider(UpdateUniversalContentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Declared after resultFormat, which still works: resultFormat is an instance field, so
     * MAPPERS.get(0) runs at construction, after this static block has added at least the two
     * built-in mappers.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links into row 0,
        // columns 0 to 3, matching the order of the addBodyColumn calls below. For example, a
        // response of {"data":{"type":"t","id":"7","attributes":{},"links":{}}} becomes one row:
        // Type "t", Id "7", and the attributes and links objects as JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()//
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")//
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // The raw-response option, which puts the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_universal_content"));
        // Sorts in ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order they were added in. Whichever mapper ends up first becomes the default
        // resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared ResponseMapperChoicesProvider this node's mapper list for the Result Format
     * dropdown.
     */
    private static final class UpdateUniversalContentNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, not a copy.
            return MAPPERS;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order and stop at the first one that fails. An id of "" is rejected in the
        // same way as null.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Turns the current field values into the request description used at execution.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        // A partial update, so only what the JSON body contains is sent for change.
        builder.setMethod("PATCH");
        // The {id} placeholder is filled by the PATH parameter named "id" added below, so the two
        // names must stay the same.
        builder.setPath("/api/template-universal-content/{id}");

        // Param id: The ID of the template universal content
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Param fields[template-universal-content]: For more information please visit
        // https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        if (fieldsTemplateUniversalContentEnabled) {
            // Adds one query parameter per array element, all with the same name. For example,
            // ["name","updated"] yields two fields[template-universal-content] parameters, and an
            // empty array adds none.
            Arrays.stream(fieldsTemplateUniversalContent)
                .forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[template-universal-content]", value.text)));
        }
        // Param revision: API endpoint revision (format: YYYY-MM-DD[.suffix])
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The body is passed through as the raw string from the dialog; it is not parsed here.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Sets the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");

        // Response mappers
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // The mapper chosen above travels with the built parameters, so the output table format
        // follows resultFormat.
        return builder.build();
    }

}
