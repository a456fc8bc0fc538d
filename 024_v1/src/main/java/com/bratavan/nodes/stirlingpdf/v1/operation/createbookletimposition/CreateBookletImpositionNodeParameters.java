/*
 * Holds the dialog settings for booklet imposition and turns them into one multipart POST request.
 * Each optional field is paired with a boolean flag. The flag's BooleanReference marker drives an
 * @Effect that shows the value widget only while the flag is set, and getRequestParams sends the
 * value only under the same condition. fileInput and pagesPerSheet have no flag and are always
 * sent. The MAPPERS array supplies both the Result Format choices and the mapper picked when the
 * request is built, and validate must pass first for the two required strings.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.createbookletimposition;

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
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Node parameters of "Create Booklet Imposition" node.
 */
@SuppressWarnings("restriction")
final class CreateBookletImpositionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Choices provider for field <b>Spine Location</b>.
     */
    private static final class Spine_LocationChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList wraps the static array, so the dialog offers exactly
            // SPINE_LOCATION_VALUES in their declared order.
            return Arrays.asList(SPINE_LOCATION_VALUES);
        }
    }

    /**
     * Choices provider for field <b>Duplex Pass</b>.
     */
    private static final class Duplex_PassChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Offers exactly DUPLEX_PASS_VALUES, in declared order, as the Duplex Pass choices.
            return Arrays.asList(DUPLEX_PASS_VALUES);
        }
    }

    
    
    /**
     * The empty default is rejected by validate, so a file must be chosen before the request can
     * be built. With loadDefaultIfAbsent, settings saved without this key load this default.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";
    
    /**
     * No enable flag, so this value is always sent. No bounds are set on the widget and validate
     * does not check it, so zero or negative values pass through unchanged.
     */
    @Widget(title = "Pages Per Sheet", description = """
        The number of pages per side for booklet printing (always 2 for proper booklet).
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    double pagesPerSheet = (double) 2;
    
    /**
     * Controls both the visibility of Add Border in the dialog and whether addBorder is put into
     * the request body.
     */
    @Widget(title = "Set Add Border", description = "Enable to set the optional field <b>Add Border</b>")
    @ValueReference(AddBorderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean addBorderEnabled = false;

    /**
     * Empty marker type that serves only as the identifier linking this flag to the Effect on
     * addBorder.
     */
    private static final class AddBorderEnabledRef implements BooleanReference {
    }
    


    /**
     * Kept as a string picked from NodeParametersUtils.BooleanChoicesProvider, not as a boolean,
     * and sent exactly as stored when the flag is set.
     */
    @Widget(title = "Add Border", description = """
        Boolean for if you wish to add border around the pages
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AddBorderEnabledRef.class, type = Effect.EffectType.SHOW)
        @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
        @Persistor(Add_BorderPersistor.class)
    String addBorder = "false";

        /** Persistor for property <b>Add Border</b>. */
        private static final class Add_BorderPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
            /** Configuration key. */
            static final String CONFIG_KEY = "addBorder";

            /**
             * Gives the settings key that the BooleanChoicesPersistor base uses for this field;
             * changing it changes which stored entry is read.
             */
            @Override
            public String getConfigKey() {
                return CONFIG_KEY;
            }
        }


    @Widget(title = "Set Spine Location", description = "Enable to set the optional field <b>Spine Location</b>")
    @ValueReference(SpineLocationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean spineLocationEnabled = false;

    private static final class SpineLocationEnabledRef implements BooleanReference {
    }
    
    /**
     * The Spine_LocationChoicesProvider limits input to SPINE_LOCATION_VALUES; the default "LEFT"
     * is the first entry.
     */
    @Widget(title = "Spine Location", description = """
        The spine location for the booklet.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SpineLocationEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Spine_LocationChoicesProvider.class)
    String spineLocation = "LEFT";
    /**
     * The order here is the dropdown order, and the chosen string is sent verbatim as the
     * spineLocation form field.
     */
    private static final String[] SPINE_LOCATION_VALUES = {
        "LEFT",
        "RIGHT"
    };
    
    @Widget(title = "Set Add Gutter", description = "Enable to set the optional field <b>Add Gutter</b>")
    @ValueReference(AddGutterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean addGutterEnabled = false;

    private static final class AddGutterEnabledRef implements BooleanReference {
    }
    


    /**
     * Independent of Gutter Size. Enabling only this field sends addGutter without any gutterSize
     * field.
     */
    @Widget(title = "Add Gutter", description = """
        Add gutter margin (inner margin for binding)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AddGutterEnabledRef.class, type = Effect.EffectType.SHOW)
        @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
        @Persistor(Add_GutterPersistor.class)
    String addGutter = "false";

        /** Persistor for property <b>Add Gutter</b>. */
        private static final class Add_GutterPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
            /** Configuration key. */
            static final String CONFIG_KEY = "addGutter";

            @Override
            public String getConfigKey() {
                return CONFIG_KEY;
            }
        }


    @Widget(title = "Set Gutter Size", description = "Enable to set the optional field <b>Gutter Size</b>")
    @ValueReference(GutterSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean gutterSizeEnabled = false;

    private static final class GutterSizeEnabledRef implements BooleanReference {
    }
    
    /**
     * Sent only when gutterSizeEnabled is true. The default 12 stays out of the request otherwise,
     * even if addGutter is "true".
     */
    @Widget(title = "Gutter Size", description = """
        Gutter margin size in points (used when addGutter is true)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GutterSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    double gutterSize = (double) 12;
    
    @Widget(title = "Set Double Sided", description = "Enable to set the optional field <b>Double Sided</b>")
    @ValueReference(DoubleSidedEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean doubleSidedEnabled = false;

    private static final class DoubleSidedEnabledRef implements BooleanReference {
    }
    


    /**
     * Stored as a boolean-choice string and sent only when doubleSidedEnabled is set.
     */
    @Widget(title = "Double Sided", description = """
        Generate both front and back sides (double-sided printing)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DoubleSidedEnabledRef.class, type = Effect.EffectType.SHOW)
        @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
        @Persistor(Double_SidedPersistor.class)
    String doubleSided = "false";

        /** Persistor for property <b>Double Sided</b>. */
        private static final class Double_SidedPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
            /** Configuration key. */
            static final String CONFIG_KEY = "doubleSided";

            @Override
            public String getConfigKey() {
                return CONFIG_KEY;
            }
        }


    @Widget(title = "Set Duplex Pass", description = "Enable to set the optional field <b>Duplex Pass</b>")
    @ValueReference(DuplexPassEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean duplexPassEnabled = false;

    private static final class DuplexPassEnabledRef implements BooleanReference {
    }
    
    /**
     * Restricted to DUPLEX_PASS_VALUES by its provider; the default "BOTH" is the first entry.
     */
    @Widget(title = "Duplex Pass", description = """
        For manual duplex: which pass to generate
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DuplexPassEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Duplex_PassChoicesProvider.class)
    String duplexPass = "BOTH";
    /**
     * The chosen value is sent verbatim as the duplexPass form field.
     */
    private static final String[] DUPLEX_PASS_VALUES = {
        "BOTH",
        "FIRST",
        "SECOND"
    };
    
    @Widget(title = "Set Flip on Short Edge", description = "Enable to set the optional field <b>Flip on Short Edge</b>")
    @ValueReference(FlipOnShortEdgeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean flipOnShortEdgeEnabled = false;

    private static final class FlipOnShortEdgeEnabledRef implements BooleanReference {
    }
    


    /**
     * Sent only when flipOnShortEdgeEnabled is set; it is not tied to the Double Sided setting in
     * this code.
     */
    @Widget(title = "Flip on Short Edge", description = """
        Flip back sides for short-edge duplex printing (default is long-edge)
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FlipOnShortEdgeEnabledRef.class, type = Effect.EffectType.SHOW)
        @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
        @Persistor(Flip_On_Short_EdgePersistor.class)
    String flipOnShortEdge = "false";

        /** Persistor for property <b>Flip on Short Edge</b>. */
        private static final class Flip_On_Short_EdgePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
            /** Configuration key. */
            static final String CONFIG_KEY = "flipOnShortEdge";

            @Override
            public String getConfigKey() {
                return CONFIG_KEY;
            }
        }


    /**
     * Stores the identifier of a response mapper, not the mapper itself. Older stored values are
     * converted by NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateBookletImpositionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Static, so it is filled when the class initialises, before any instance initialiser reads
     * MAPPERS[0] for resultFormat. It holds one mapper, built with the body included.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build(), //
    };

    private static final class CreateBookletImpositionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            // The same array feeds both the dialog choices and pickResponseMapper, so any
            // selectable identifier can be resolved at request time.
            return MAPPERS;
        }
    }



    /**
     * Checks only the two required strings. The null checks cover settings that were loaded
     * without a value.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // For example, a fileInput of "" fails here with a message that names the File Input
        // field.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a new request from the current field values on each call; it reads fields but never
     * changes them.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/general/booklet-imposition");
        // Multipart body type, so the file and every other setting travel as separate form fields.
        builder.setBodyType(BodyType.MULTIPART);
        // Passed as a File object rather than the raw path string.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
            // Always added, whatever the flags. With every flag false, the body holds only
            // fileInput and pagesPerSheet.
            builder.addParam(new Param(ParamType.BODY, "pagesPerSheet", pagesPerSheet));
    
    // Each optional field below follows this pattern: its value is added only while its flag is
    // true, and otherwise it is left out entirely instead of being sent as a default.
    if (addBorderEnabled) {
            builder.addParam(new Param(ParamType.BODY, "addBorder", addBorder));
        }
    
    if (spineLocationEnabled) {
            builder.addParam(new Param(ParamType.BODY, "spineLocation", spineLocation));
        }
    
    if (addGutterEnabled) {
            builder.addParam(new Param(ParamType.BODY, "addGutter", addGutter));
        }
    
    // Sends the numeric gutterSize value whether or not addGutter is enabled or set to "true".
    if (gutterSizeEnabled) {
            builder.addParam(new Param(ParamType.BODY, "gutterSize", gutterSize));
        }
    
    if (doubleSidedEnabled) {
            builder.addParam(new Param(ParamType.BODY, "doubleSided", doubleSided));
        }
    
    if (duplexPassEnabled) {
            builder.addParam(new Param(ParamType.BODY, "duplexPass", duplexPass));
        }
    
    if (flipOnShortEdgeEnabled) {
            builder.addParam(new Param(ParamType.BODY, "flipOnShortEdge", flipOnShortEdge));
        }
                // Declares that a PDF is expected as the response.
                builder.setResponseType("application/pdf");
        // Picks from MAPPERS the mapper whose identifier matches resultFormat. The result decides
        // how the response fills the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
