/*
 * Holds the dialog settings for the add-page-numbers call and turns them into a multipart POST
 * request. Each optional field has a boolean toggle whose BooleanReference marker feeds an Effect,
 * so the field shows in the dialog only while its toggle is on. The same toggle decides in
 * getRequestParams whether the field is sent at all. validate rejects empty required strings
 * before the request is built. resultFormat picks a response mapper from MAPPERS by its
 * identifier.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpagenumbers;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters of the <em>Add Page Numbers</em> node.
 */
final class AddPageNumbersNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to the empty string, so validate rejects a fresh node until a file is chosen;
     * getRequestParams wraps the path in a File for the multipart body.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * IsNotEmptyValidation flags an empty entry in the dialog, and validate rejects null or empty
     * as well; the value is always sent, default "all".
     */
    @Widget(title = "Page Numbers", description = """
        The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' \
        is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String pageNumbers = "all";

    /**
     * The ValueReference exposes this flag to the Effect on customMargin and is also read directly
     * when building the request.
     */
    @Widget(title = "Set Custom Margin", description = """
        Enable to set the optional field <b>Custom Margin</b>\
        """)
    @ValueReference(CustomMarginEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean customMarginEnabled = false;

    /**
     * Marker type only; it links the toggle to the Effect predicate and has no members.
     */
    private static final class CustomMarginEnabledRef implements BooleanReference {
    }

    /**
     * Shown and sent only while customMarginEnabled is true; the default "medium" is one of the
     * offered choices.
     */
    @Widget(title = "Custom Margin", description = """
        Custom margin: small/medium/large/x-large
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CustomMarginEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Custom_MarginChoicesProvider.class)
    String customMargin = "medium";

    /**
     * Array order is the order of the dropdown entries.
     */
    private static final String[] CUSTOM_MARGIN_VALUES = { "small", "medium", "large", "x-large" };

    /**
     * Ignores the context and always offers the same fixed list.
     */
    private static final class Custom_MarginChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(CUSTOM_MARGIN_VALUES);
        }
    }

    /**
     * Always sent, as a double such as 12.0; the dialog enforces a minimum of 1.0, but validate
     * does not check it.
     */
    @Widget(title = "Font Size", description = """
        Font size for page numbers
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget(minValidation = Font_SizeMinValidation.class)
    double fontSize = 12.0;

    /**
     * Lower bound for the dialog only; a value below 1.0 could still reach the request.
     */
    private static final class Font_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1.0;
        }
    }

    /**
     * Defaults to the first array entry, "helvetica"; the static array is initialised when the
     * class loads, before any instance initialiser runs, so the forward reference is valid.
     */
    @Widget(title = "Font Type", description = """
        Font type for page numbers
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Font_TypeChoicesProvider.class)
    String fontType = FONT_TYPE_VALUES[0];

    /**
     * The first entry doubles as the default font type, so reordering changes that default.
     */
    private static final String[] FONT_TYPE_VALUES = { "helvetica", "courier", "times" };

    private static final class Font_TypeChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(FONT_TYPE_VALUES);
        }
    }

    /**
     * Gates both the visibility of fontColor and whether it is sent.
     */
    @Widget(title = "Set Font Color", description = """
        Enable to set the optional field <b>Font Color</b>\
        """)
    @ValueReference(FontColorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fontColorEnabled = false;

    private static final class FontColorEnabledRef implements BooleanReference {
    }

    /**
     * Sent only while fontColorEnabled is true; no hex format check is applied here.
     */
    @Widget(title = "Font Color", description = """
        Hex colour for page numbers (e.g. #FF0000)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FontColorEnabledRef.class, type = Effect.EffectType.SHOW)
    String fontColor = "#000000";

    /**
     * Always sent; unlike startingNumber it has no min validation, so the dialog accepts values
     * outside 1 to 9.
     */
    @Widget(title = "Position", description = """
        Position: 1-9 representing positions on the page (1=top-left, 2=top-center, 3=top-right, 4=middle-left, \
        5=middle-center, 6=middle-right, 7=bottom-left, 8=bottom-center, 9=bottom-right)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int position = 1;

    /**
     * Always sent; the dialog enforces at least 1, e.g. 5 makes the first numbered page show 5.
     */
    @Widget(title = "Starting Number", description = """
        Starting number for page numbering
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget(minValidation = Starting_NumberMinValidation.class)
    int startingNumber = 1;

    private static final class Starting_NumberMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1.0;
        }
    }

    /**
     * Gates both the visibility of pagesToNumber and whether it is sent.
     */
    @Widget(title = "Set Pages to Number", description = """
        Enable to set the optional field <b>Pages to Number</b>\
        """)
    @ValueReference(PagesToNumberEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pagesToNumberEnabled = false;

    private static final class PagesToNumberEnabledRef implements BooleanReference {
    }

    /**
     * Sent only while pagesToNumberEnabled is true; it is separate from pageNumbers, which is
     * always sent.
     */
    @Widget(title = "Pages to Number", description = """
        Which pages to number (e.g. '1,3-5,7' or 'all')
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PagesToNumberEnabledRef.class, type = Effect.EffectType.SHOW)
    String pagesToNumber = "all";

    /**
     * Gates both the visibility of customText and whether it is sent.
     */
    @Widget(title = "Set Custom Text", description = """
        Enable to set the optional field <b>Custom Text</b>\
        """)
    @ValueReference(CustomTextEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean customTextEnabled = false;

    private static final class CustomTextEnabledRef implements BooleanReference {
    }

    /**
     * Sent only while customTextEnabled is true; the placeholders are passed through as literal
     * text, with no substitution in this class.
     */
    @Widget(title = "Custom Text", description = """
        Custom text pattern. Available variables: {n}=current page number, {total}=total pages, \
        {filename}=original filename
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CustomTextEnabledRef.class, type = Effect.EffectType.SHOW)
    String customText = "{n}";

    /**
     * Stores a mapper identifier, not the mapper itself; the Migration class handles loading older
     * settings, and the default relies on MAPPERS having at least one entry.
     */
    @Widget(title = "Result Format", //
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AddPageNumbersNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Only one mapper exists, and it maps just the response body, so the dialog offers a single
     * choice.
     */
    private static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Returns the same MAPPERS array that getRequestParams searches, so every identifier the
     * dialog offers can be resolved later.
     */
    private static final class AddPageNumbersNodeParametersResponseMapperChoicesProvider //
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only four strings for null or empty and throws on the first that fails; numeric
     * ranges and the content of optional fields are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new InvalidSettingsException("Value for “Page Numbers” is required.");
        }
        if (fontType == null || fontType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Font Type” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request with the fields in a fixed order: file, pageNumbers, then the optional
     * and always-sent fields interleaved; an optional field is added only when its toggle is set.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/misc/add-page-numbers");
        builder.setBodyType(BodyType.MULTIPART);
        // Relies on validate having rejected an empty path; the File is created from the string
        // with no existence check here.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));
        if (customMarginEnabled) {
            builder.addParam(new Param(ParamType.BODY, "customMargin", customMargin));
        }
        builder.addParam(new Param(ParamType.BODY, "fontSize", fontSize));
        builder.addParam(new Param(ParamType.BODY, "fontType", fontType));
        if (fontColorEnabled) {
            builder.addParam(new Param(ParamType.BODY, "fontColor", fontColor));
        }
        builder.addParam(new Param(ParamType.BODY, "position", position));
        builder.addParam(new Param(ParamType.BODY, "startingNumber", startingNumber));
        if (pagesToNumberEnabled) {
            builder.addParam(new Param(ParamType.BODY, "pagesToNumber", pagesToNumber));
        }
        if (customTextEnabled) {
            builder.addParam(new Param(ParamType.BODY, "customText", customText));
        }
        // Declares a PDF response, since the operation returns the numbered document.
        builder.setResponseType("application/pdf");
        // Looks up the mapper whose identifier equals resultFormat among the same MAPPERS the
        // dialog offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
