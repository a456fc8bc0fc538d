/*
 * Holds the settings for the add-password request and turns them into a request description. Most
 * optional fields come in pairs: a boolean enabled flag, exposed through a BooleanReference to a
 * SHOW effect that reveals the value widget, and the value itself, which is sent only when the
 * flag is true. The permission values are strings picked from BooleanChoicesProvider and saved
 * under fixed keys by small BooleanChoicesPersistor subclasses. validate checks that the file path
 * and result format are present. getRequestParams then builds a multipart POST from the file, key
 * length and enabled fields, and picks the response mapper named by resultFormat.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpassword;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils.BooleanChoicesPersistor;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils.BooleanChoicesProvider;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Every field carries its default as an initialiser, so a new instance starts with no file, no
 * passwords, key length 0 and every permission flag off; loadDefaultIfAbsent lets settings saved
 * without one of these keys fall back to that same default.
 */
final class AddPasswordNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts empty, and validate rejects an empty or null path, so a freshly added node fails
     * validation until a file is chosen.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * This flag does two jobs: OwnerPasswordEnabledRef exposes it to the SHOW effect on
     * ownerPassword, and getRequestParams checks it to decide whether the ownerPassword part is
     * sent at all.
     */
    @Widget(title = "Set Owner Password", description = """
            Enable to set the optional field <b>Owner Password</b>""")
    @ValueReference(OwnerPasswordEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean ownerPasswordEnabled = false;

    /**
     * Empty marker type; it exists only to name this boolean so the Effect predicate on the value
     * widget can refer to it.
     */
    private static final class OwnerPasswordEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to null; if the flag is switched on and nothing is typed, null is what
     * getRequestParams passes into the ownerPassword parameter.
     */
    @Widget(title = "Owner Password", description = """
            The owner password to be added to the PDF file (Restricts what can be done with the document once it is opened)
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = OwnerPasswordEnabledRef.class)

    String ownerPassword = null;

    @Widget(title = "Set Password", description = """
            Enable to set the optional field <b>Password</b>""")
    @ValueReference(PasswordEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean passwordEnabled = false;

    private static final class PasswordEnabledRef implements BooleanReference {
    }

    /**
     * Works like the owner password pair: the value reaches the request only while passwordEnabled
     * is true, and stays null until something is typed.
     */
    @Widget(title = "Password", description = """
            The password to be added to the PDF file (Restricts the opening of the document itself.)
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PasswordEnabledRef.class)

    String password = null;

    /**
     * Has no enable flag, unlike the other optional fields, so it is always sent, with 0 as the
     * value when left untouched; neither validate nor getRequestParams checks its range.
     */
    @Widget(title = "Key Length", description = """
            The length of the encryption key
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()

    int keyLength = 0;

    /**
     * Gates both the widget visibility and the request part for preventAssembly, following the
     * same pattern as the other Set flags below.
     */
    @Widget(title = "Set Prevent Assembly", description = """
            Enable to set the optional field <b>Prevent Assembly</b>""")
    @ValueReference(PreventAssemblyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventAssemblyEnabled = false;

    private static final class PreventAssemblyEnabledRef implements BooleanReference {
    }

    /**
     * Held as a string rather than a boolean because the widget picks its value from
     * BooleanChoicesProvider; the stored default is the text "false".
     */
    @Widget(title = "Prevent Assembly", description = """
            Whether document assembly is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventAssemblyEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_AssemblyPersistor.class)

    String preventAssembly = "false";

    /**
     * Saves preventAssembly under a fixed key through BooleanChoicesPersistor; the subclass
     * supplies nothing but that key, and each permission field below has its own subclass of the
     * same shape.
     */
    private static final class Prevent_AssemblyPersistor extends BooleanChoicesPersistor {
        /**
         * Equals both the field name and the multipart name used in getRequestParams; changing it
         * alters how saved settings are read back, not what is sent.
         */
        static final String CONFIG_KEY = "preventAssembly";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Extract Content", description = """
            Enable to set the optional field <b>Prevent Extract Content</b>""")
    @ValueReference(PreventExtractContentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventExtractContentEnabled = false;

    private static final class PreventExtractContentEnabledRef implements BooleanReference {
    }

    @Widget(title = "Prevent Extract Content", description = """
            Whether content extraction is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventExtractContentEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_Extract_ContentPersistor.class)

    String preventExtractContent = "false";

    /**
     * Same shape as the preventAssembly persistor; its key is also the multipart name for this
     * flag.
     */
    private static final class Prevent_Extract_ContentPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventExtractContent";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Extract for Accessibility", description = """
            Enable to set the optional field <b>Prevent Extract for Accessibility</b>""")
    @ValueReference(PreventExtractForAccessibilityEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventExtractForAccessibilityEnabled = false;

    private static final class PreventExtractForAccessibilityEnabledRef implements BooleanReference {
    }

    @Widget(title = "Prevent Extract for Accessibility", description = """
            Whether content extraction for accessibility is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventExtractForAccessibilityEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_Extract_For_AccessibilityPersistor.class)

    String preventExtractForAccessibility = "false";

    private static final class Prevent_Extract_For_AccessibilityPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventExtractForAccessibility";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Fill in Form", description = """
            Enable to set the optional field <b>Prevent Fill in Form</b>""")
    @ValueReference(PreventFillInFormEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventFillInFormEnabled = false;

    private static final class PreventFillInFormEnabledRef implements BooleanReference {
    }

    @Widget(title = "Prevent Fill in Form", description = """
            Whether form filling is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventFillInFormEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_Fill_In_FormPersistor.class)

    String preventFillInForm = "false";

    /**
     * The key preventFillInForm is read and written through the shared BooleanChoicesPersistor
     * base, like every other permission value here.
     */
    private static final class Prevent_Fill_In_FormPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventFillInForm";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Modify", description = """
            Enable to set the optional field <b>Prevent Modify</b>""")
    @ValueReference(PreventModifyEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventModifyEnabled = false;

    private static final class PreventModifyEnabledRef implements BooleanReference {
    }

    @Widget(title = "Prevent Modify", description = """
            Whether document modification is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventModifyEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_ModifyPersistor.class)

    String preventModify = "false";

    private static final class Prevent_ModifyPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventModify";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Modify Annotations", description = """
            Enable to set the optional field <b>Prevent Modify Annotations</b>""")
    @ValueReference(PreventModifyAnnotationsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventModifyAnnotationsEnabled = false;

    private static final class PreventModifyAnnotationsEnabledRef implements BooleanReference {
    }

    @Widget(title = "Prevent Modify Annotations", description = """
            Whether modification of annotations is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventModifyAnnotationsEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_Modify_AnnotationsPersistor.class)

    String preventModifyAnnotations = "false";

    private static final class Prevent_Modify_AnnotationsPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventModifyAnnotations";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Printing", description = """
            Enable to set the optional field <b>Prevent Printing</b>""")
    @ValueReference(PreventPrintingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventPrintingEnabled = false;

    private static final class PreventPrintingEnabledRef implements BooleanReference {
    }

    @Widget(title = "Prevent Printing", description = """
            Whether printing of the document is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventPrintingEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_PrintingPersistor.class)

    String preventPrinting = "false";

    private static final class Prevent_PrintingPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventPrinting";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Prevent Printing Faithful", description = """
            Enable to set the optional field <b>Prevent Printing Faithful</b>""")
    @ValueReference(PreventPrintingFaithfulEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean preventPrintingFaithfulEnabled = false;

    private static final class PreventPrintingFaithfulEnabledRef implements BooleanReference {
    }

    /**
     * The last permission pair, and the last optional part that getRequestParams adds before
     * setting the response type.
     */
    @Widget(title = "Prevent Printing Faithful", description = """
            Whether faithful printing is prevented
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(type = EffectType.SHOW, predicate = PreventPrintingFaithfulEnabledRef.class)
    @ChoicesProvider(BooleanChoicesProvider.class)
    @Persistor(Prevent_Printing_FaithfulPersistor.class)

    String preventPrintingFaithful = "false";

    private static final class Prevent_Printing_FaithfulPersistor extends BooleanChoicesPersistor {
        static final String CONFIG_KEY = "preventPrintingFaithful";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Chooses among the entries of MAPPERS by identifier. The initialiser may read MAPPERS even
     * though it is declared below, because static fields are set when the class loads, before any
     * instance field initialiser runs. With a single mapper, the default is also the only choice.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(AddPasswordNodeParametersResponseMapperChoicesProvider.class)

    String resultFormat = MAPPERS[0].identifier();

    /**
     * Shared by the choices provider and by pickResponseMapper, so the options shown in the dialog
     * and the mapper resolved at request time come from the same array.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().withBody().build(), //
    };

    private static final class AddPasswordNodeParametersResponseMapperChoicesProvider
    extends ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            // Returns the shared array itself, not a copy.
            return MAPPERS;
        }
    }

    /**
     * Checks presence only: both strings must be non-null and non-empty. Whether the file exists,
     * the key length and the optional values are not examined here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request in a fixed order: method and path, multipart body type, then the file,
     * the two passwords when enabled, keyLength, and each enabled permission flag, ending with the
     * response type and mapper. For example, with only passwordEnabled and preventPrintingEnabled
     * set, the body holds four parts: fileInput, password, keyLength and preventPrinting.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/security/add-password");

        // Request body
        builder.setBodyType(BodyType.MULTIPART);

        // The file part is always added, wrapping the configured path in a File; validate is what
        // ensures the path is not empty.
        builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "fileInput", new File(fileInput)));

        if (ownerPasswordEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "ownerPassword", ownerPassword));
        }

        if (passwordEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "password", password));
        }

        // Added unconditionally and as an int, unlike the string-valued fields around it.
        builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "keyLength", keyLength));

        // Each permission part is sent with its stored string only when its flag is on; with the
        // flag off nothing is sent, even though the field still holds "false".
        if (preventAssemblyEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventAssembly", preventAssembly));
        }

        if (preventExtractContentEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventExtractContent", preventExtractContent));
        }

        if (preventExtractForAccessibilityEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventExtractForAccessibility", preventExtractForAccessibility));
        }

        if (preventFillInFormEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventFillInForm", preventFillInForm));
        }

        if (preventModifyEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventModify", preventModify));
        }

        if (preventModifyAnnotationsEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventModifyAnnotations", preventModifyAnnotations));
        }

        if (preventPrintingEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventPrinting", preventPrinting));
        }

        if (preventPrintingFaithfulEnabled) {
            builder.addParam(new HttpRequestNodeParameters.Param(ParamType.BODY, "preventPrintingFaithful", preventPrintingFaithful));
        }

        builder.setResponseType("application/pdf");
        // Resolves resultFormat against the same MAPPERS array the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
