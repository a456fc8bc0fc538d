/*
 * Holds the dialog settings of the create universal content node and turns them into a request
 * description. The settings are an optional list of sparse fieldset names, a revision header, a
 * JSON body and a result format, all persisted through parameter annotations. validate() rejects
 * an empty revision or result format, and getRequestParams() assembles the method, path, query
 * parameters, header, body and response mapper. The static MAPPERS list is shared by the Result
 * Format choices, that field's default and request building.
 */
package com.bratavan.nodes.klaviyo.operation.createuniversalcontent;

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

final class CreateUniversalContentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the fieldset rows as one flat string array under a single key instead of as nested
     * groups, so each row is just its text.
     */
    private static final class Fields_Template_Universal_ContentPersistor implements NodeParametersPersistor<Fields_Template_Universal_Content[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES[0];
        static final String CONFIG_KEY = "fieldsTemplateUniversalContent";

        @Override
        public Fields_Template_Universal_Content[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is absent, the default gives a one-element array, so loading old settings
            // yields a single row holding "created", the first allowed value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Fields_Template_Universal_Content::new)
                .toArray(Fields_Template_Universal_Content[]::new);
        }

        @Override
        public void save(final Fields_Template_Universal_Content[] obj, final NodeSettingsWO settings) {
            // Only each row's text is written, so a save-then-load round trip keeps row order and
            // duplicates.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Tells the framework that this persistor owns exactly this one settings key.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the array widget; its text may only be one of the names in
     * FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES.
     */
    static final class Fields_Template_Universal_Content implements WidgetGroup {

        Fields_Template_Universal_Content() {
        }

        Fields_Template_Universal_Content(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Template_Universal_ContentChoicesProvider.class)
        String text;

        private static final class Fields_Template_Universal_ContentChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Offers the full fixed list in its declared order on every call; the context is
                // not used.
                return Arrays.asList(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES);
            }
        }

    }

    /**
     * Gates the fieldset list: the Effect below shows the list only while this is true, and
     * getRequestParams sends the list only while this is true. Settings saved without this key
     * load as false.
     */
    @Widget(
        title = "Set Fields[template Universal Content]",
        description = "Enable to set the optional field <b>Fields[template Universal Content]</b>"
    )
    @ValueReference(FieldsTemplateUniversalContentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateUniversalContentEnabled = false;

    private static final class FieldsTemplateUniversalContentEnabledRef implements BooleanReference {

    }

    /**
     * Keeps its rows while hidden, but those rows are ignored in the request unless the toggle
     * above is on; a new node starts with one row, "created".
     */
    @Widget(
        title = "Fields[template Universal Content]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateUniversalContentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Template_Universal_ContentPersistor.class)
    Fields_Template_Universal_Content[] fieldsTemplateUniversalContent = {
        new Fields_Template_Universal_Content(Fields_Template_Universal_ContentPersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * Allowed field names for the sparse fieldset parameter. The first entry is the default row
     * value, so reordering the list changes that default.
     */
    private static final String[] FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES = {
        "created",
        "definition",
        "definition.content_type",
        "definition.data",
        "definition.data.content",
        "definition.data.display_options",
        "definition.data.display_options.content_repeat",
        "definition.data.display_options.content_repeat.item_alias",
        "definition.data.display_options.content_repeat.repeat_for",
        "definition.data.display_options.show_on",
        "definition.data.display_options.visible_check",
        "definition.data.styles",
        "definition.data.styles.background_color",
        "definition.data.styles.block_background_color",
        "definition.data.styles.block_border_color",
        "definition.data.styles.block_border_style",
        "definition.data.styles.block_border_width",
        "definition.data.styles.block_padding_bottom",
        "definition.data.styles.block_padding_left",
        "definition.data.styles.block_padding_right",
        "definition.data.styles.block_padding_top",
        "definition.data.styles.color",
        "definition.data.styles.extra_css_class",
        "definition.data.styles.font_family",
        "definition.data.styles.font_size",
        "definition.data.styles.font_style",
        "definition.data.styles.font_weight",
        "definition.data.styles.inner_padding_bottom",
        "definition.data.styles.inner_padding_left",
        "definition.data.styles.inner_padding_right",
        "definition.data.styles.inner_padding_top",
        "definition.data.styles.letter_spacing",
        "definition.data.styles.line_height",
        "definition.data.styles.mobile_stretch_content",
        "definition.data.styles.text_align",
        "definition.data.styles.text_decoration",
        "definition.data.styles.text_table_layout",
        "definition.type",
        "id",
        "name",
        "screenshot_status",
        "screenshot_url",
        "updated"
    };

    /**
     * Sent as the revision header. The dialog rejects empty input, and validate() repeats the
     * check for settings that bypass the dialog.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Starts as null and is passed unchanged as the JSON body; validate() does not check it, so
     * only the dialog's non-empty rule guards it.
     */
    @Widget(title = "Body", description = "Create a template universal content\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier, not a mapper. The default is the identifier of whichever mapper
     * sorts first by priority, which the static block fixes before any instance exists. The
     * migration converts values stored in older settings.
     */
    @Widget(
        title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The ID of the universal content</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateUniversalContentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled in a fixed order: structured table, then raw response, then mappers from extensions
     * for this operation id, then sorted. Index 0 is therefore the lowest priority value, which
     * need not be the table mapper.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Structured table mapper
        MAPPERS.add(new TransformToTableMapper.Builder()
            // Define how response data should be extracted
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
            // Define columns
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());

        // Raw response mapper
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Mappers contributed by extensions for this operation
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_universal_content"));

        // Sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the Result Format choices from the same list that pickResponseMapper searches, so
     * every offered identifier can be found there.
     */
    private static final class CreateUniversalContentNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Treats null and empty alike, since either one would yield an empty revision header.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/template-universal-content");

        // Adds one query parameter per row, all with the same name. Rows "id" and "name" give two
        // fields[template-universal-content] parameters, and an empty array adds none.
        if (fieldsTemplateUniversalContentEnabled) {
            Arrays.stream(fieldsTemplateUniversalContent)
                .forEach(
                        v -> builder.addParam(
                                new Param(
                                        ParamType.QUERY,
                                        "fields[template-universal-content]",
                                        v.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the expected response media type for the request.
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper whose identifier equals the stored result format from the shared,
        // priority-sorted list.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
