/*
 * Holds the configuration of the add-password request: the input file path, owner and user
 * passwords, key length, eight permission flags and the result format. Each optional value has an
 * Enabled flag that AddPasswordNodeModel reads to decide whether the field is sent at all.
 * saveSettingsTo and loadSettingsFrom write and read every field under its own key, storing both
 * passwords with addPassword and getPassword under ENCRYPTION_KEY, and loading falls back to a
 * default for each absent key. validateSettings checks the two required values, and
 * getResponseMapper resolves resultFormat to one of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpassword;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The node model owns one instance; the accessors apply no checks, so validateSettings is the only
 * place values are verified.
 */
class AddPasswordNodeSettings {

    // input file (binary) // input
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default keeps a fresh node invalid until a file is chosen, because validateSettings
     * rejects null.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    // Owner Password // input
    private static final String OWNER_PASSWORD_KEY = "ownerPassword";
    /**
     * Passed as the key to both addPassword and getPassword; saving and loading must use the same
     * value, or previously stored passwords cannot be read back.
     */
    private static final String ENCRYPTION_KEY = "bratavan";
    private static final String OWNER_PASSWORD_DEFAULT_VALUE = null;
    private String ownerPassword = OWNER_PASSWORD_DEFAULT_VALUE;
    private static final String OWNER_PASSWORD_ENABLED_KEY = "ownerPasswordEnabled";
    /**
     * Off by default, so a stored owner password stays in the settings but is not sent until
     * enabled.
     */
    private boolean ownerPasswordEnabled = false;

    // Password // input
    private static final String PASSWORD_KEY = "password";
    private static final String PASSWORD_DEFAULT_VALUE = null;
    private String password = PASSWORD_DEFAULT_VALUE;
    private static final String PASSWORD_ENABLED_KEY = "passwordEnabled";
    private boolean passwordEnabled = false;

    // Key Length // input
    private static final String KEY_LENGTH_KEY = "keyLength";
    /**
     * Serves as both the initial value and the fallback when keyLength is absent on load.
     */
    static final Integer KEY_LENGTH_DEFAULT_VALUE = 256;
    /**
     * Both bounds are null, so nothing in this class limits the range of keyLength.
     */
    static final Integer KEY_LENGTH_MINIMUM_VALUE = null;
    static final Integer KEY_LENGTH_MAXIMUM_VALUE = null;
    /**
     * The Integer constant is unboxed into the int field; keyLength is only sent when
     * keyLengthEnabled is set.
     */
    private int keyLength = KEY_LENGTH_DEFAULT_VALUE;
    private static final String KEY_LENGTH_ENABLED_KEY = "keyLengthEnabled";
    private boolean keyLengthEnabled = false;

    // Prevent Assembly of Document // input
    private static final String PREVENT_ASSEMBLY_KEY = "preventAssembly";
    /**
     * Each permission pairs a value with an Enabled flag, both false by default; with the flag on,
     * a false value is sent explicitly as "false", while with the flag off nothing is sent.
     */
    private static final boolean PREVENT_ASSEMBLY_DEFAULT_VALUE = false;
    private boolean preventAssembly = PREVENT_ASSEMBLY_DEFAULT_VALUE;
    private static final String PREVENT_ASSEMBLY_ENABLED_KEY = "preventAssemblyEnabled";
    private boolean preventAssemblyEnabled = false;

    // Prevent Extraction of Content // input
    private static final String PREVENT_EXTRACT_CONTENT_KEY = "preventExtractContent";
    private static final boolean PREVENT_EXTRACT_CONTENT_DEFAULT_VALUE = false;
    private boolean preventExtractContent = PREVENT_EXTRACT_CONTENT_DEFAULT_VALUE;
    private static final String PREVENT_EXTRACT_CONTENT_ENABLED_KEY = "preventExtractContentEnabled";
    private boolean preventExtractContentEnabled = false;

    // Prevent Extraction for Accessibility // input
    private static final String PREVENT_EXTRACT_FOR_ACCESSIBILITY_KEY = "preventExtractForAccessibility";
    private static final boolean PREVENT_EXTRACT_FOR_ACCESSIBILITY_DEFAULT_VALUE = false;
    private boolean preventExtractForAccessibility = PREVENT_EXTRACT_FOR_ACCESSIBILITY_DEFAULT_VALUE;
    private static final String PREVENT_EXTRACT_FOR_ACCESSIBILITY_ENABLED_KEY = "preventExtractForAccessibilityEnabled";
    private boolean preventExtractForAccessibilityEnabled = false;

    // Prevent Filling in Form // input
    private static final String PREVENT_FILL_IN_FORM_KEY = "preventFillInForm";
    private static final boolean PREVENT_FILL_IN_FORM_DEFAULT_VALUE = false;
    private boolean preventFillInForm = PREVENT_FILL_IN_FORM_DEFAULT_VALUE;
    private static final String PREVENT_FILL_IN_FORM_ENABLED_KEY = "preventFillInFormEnabled";
    private boolean preventFillInFormEnabled = false;

    // Prevent Modification of Document // input
    private static final String PREVENT_MODIFY_KEY = "preventModify";
    private static final boolean PREVENT_MODIFY_DEFAULT_VALUE = false;
    private boolean preventModify = PREVENT_MODIFY_DEFAULT_VALUE;
    private static final String PREVENT_MODIFY_ENABLED_KEY = "preventModifyEnabled";
    private boolean preventModifyEnabled = false;

    // Prevent Modification of Annotations // input
    private static final String PREVENT_MODIFY_ANNOTATIONS_KEY = "preventModifyAnnotations";
    private static final boolean PREVENT_MODIFY_ANNOTATIONS_DEFAULT_VALUE = false;
    private boolean preventModifyAnnotations = PREVENT_MODIFY_ANNOTATIONS_DEFAULT_VALUE;
    private static final String PREVENT_MODIFY_ANNOTATIONS_ENABLED_KEY = "preventModifyAnnotationsEnabled";
    private boolean preventModifyAnnotationsEnabled = false;

    // Prevent Printing of Document // input
    private static final String PREVENT_PRINTING_KEY = "preventPrinting";
    private static final boolean PREVENT_PRINTING_DEFAULT_VALUE = false;
    private boolean preventPrinting = PREVENT_PRINTING_DEFAULT_VALUE;
    private static final String PREVENT_PRINTING_ENABLED_KEY = "preventPrintingEnabled";
    private boolean preventPrintingEnabled = false;

    // Prevent Faithful Printing of Document // input
    private static final String PREVENT_PRINTING_FAITHFUL_KEY = "preventPrintingFaithful";
    private static final boolean PREVENT_PRINTING_FAITHFUL_DEFAULT_VALUE = false;
    private boolean preventPrintingFaithful = PREVENT_PRINTING_FAITHFUL_DEFAULT_VALUE;
    private static final String PREVENT_PRINTING_FAITHFUL_ENABLED_KEY = "preventPrintingFaithfulEnabled";
    private boolean preventPrintingFaithfulEnabled = false;

    /**
     * Holds a single mapper that yields the response body; its position matters because MAPPERS[0]
     * supplies the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    // Result Format // output
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Reads MAPPERS during static initialization, so MAPPERS must stay declared above this
     * constant; moved below, it would see a null array and class initialization would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Every field is written, including values whose Enabled flag is off, so a disabled option
     * keeps its value across a save and load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // input
        settings.addString(FILE_INPUT_KEY, fileInput);
        // addPassword stores the value encrypted with ENCRYPTION_KEY rather than as a plain string
        // entry.
        settings.addPassword(OWNER_PASSWORD_KEY, ENCRYPTION_KEY, ownerPassword);
        settings.addBoolean(OWNER_PASSWORD_ENABLED_KEY, ownerPasswordEnabled);
        settings.addPassword(PASSWORD_KEY, ENCRYPTION_KEY, password);
        settings.addBoolean(PASSWORD_ENABLED_KEY, passwordEnabled);
        settings.addInt(KEY_LENGTH_KEY, keyLength);
        settings.addBoolean(KEY_LENGTH_ENABLED_KEY, keyLengthEnabled);
        settings.addBoolean(PREVENT_ASSEMBLY_KEY, preventAssembly);
        settings.addBoolean(PREVENT_ASSEMBLY_ENABLED_KEY, preventAssemblyEnabled);
        settings.addBoolean(PREVENT_EXTRACT_CONTENT_KEY, preventExtractContent);
        settings.addBoolean(PREVENT_EXTRACT_CONTENT_ENABLED_KEY, preventExtractContentEnabled);
        settings.addBoolean(PREVENT_EXTRACT_FOR_ACCESSIBILITY_KEY, preventExtractForAccessibility);
        settings.addBoolean(PREVENT_EXTRACT_FOR_ACCESSIBILITY_ENABLED_KEY, preventExtractForAccessibilityEnabled);
        settings.addBoolean(PREVENT_FILL_IN_FORM_KEY, preventFillInForm);
        settings.addBoolean(PREVENT_FILL_IN_FORM_ENABLED_KEY, preventFillInFormEnabled);
        settings.addBoolean(PREVENT_MODIFY_KEY, preventModify);
        settings.addBoolean(PREVENT_MODIFY_ENABLED_KEY, preventModifyEnabled);
        settings.addBoolean(PREVENT_MODIFY_ANNOTATIONS_KEY, preventModifyAnnotations);
        settings.addBoolean(PREVENT_MODIFY_ANNOTATIONS_ENABLED_KEY, preventModifyAnnotationsEnabled);
        settings.addBoolean(PREVENT_PRINTING_KEY, preventPrinting);
        settings.addBoolean(PREVENT_PRINTING_ENABLED_KEY, preventPrintingEnabled);
        settings.addBoolean(PREVENT_PRINTING_FAITHFUL_KEY, preventPrintingFaithful);
        settings.addBoolean(PREVENT_PRINTING_FAITHFUL_ENABLED_KEY, preventPrintingFaithfulEnabled);
        // output
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter takes a default, so settings lacking a key still load: absent passwords become
     * null, the key length 256 and every flag false.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // input
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // Must use the same key as saveSettingsTo to recover the stored password.
        ownerPassword = settings.getPassword(OWNER_PASSWORD_KEY, ENCRYPTION_KEY, OWNER_PASSWORD_DEFAULT_VALUE);
        ownerPasswordEnabled = settings.getBoolean(OWNER_PASSWORD_ENABLED_KEY, false);
        password = settings.getPassword(PASSWORD_KEY, ENCRYPTION_KEY, PASSWORD_DEFAULT_VALUE);
        passwordEnabled = settings.getBoolean(PASSWORD_ENABLED_KEY, false);
        keyLength = settings.getInt(KEY_LENGTH_KEY, KEY_LENGTH_DEFAULT_VALUE);
        keyLengthEnabled = settings.getBoolean(KEY_LENGTH_ENABLED_KEY, false);
        preventAssembly = settings.getBoolean(PREVENT_ASSEMBLY_KEY, false);
        preventAssemblyEnabled = settings.getBoolean(PREVENT_ASSEMBLY_ENABLED_KEY, false);
        preventExtractContent = settings.getBoolean(PREVENT_EXTRACT_CONTENT_KEY, false);
        preventExtractContentEnabled = settings.getBoolean(PREVENT_EXTRACT_CONTENT_ENABLED_KEY, false);
        preventExtractForAccessibility = settings.getBoolean(PREVENT_EXTRACT_FOR_ACCESSIBILITY_KEY, false);
        preventExtractForAccessibilityEnabled = settings.getBoolean(PREVENT_EXTRACT_FOR_ACCESSIBILITY_ENABLED_KEY, false);
        preventFillInForm = settings.getBoolean(PREVENT_FILL_IN_FORM_KEY, false);
        preventFillInFormEnabled = settings.getBoolean(PREVENT_FILL_IN_FORM_ENABLED_KEY, false);
        preventModify = settings.getBoolean(PREVENT_MODIFY_KEY, false);
        preventModifyEnabled = settings.getBoolean(PREVENT_MODIFY_ENABLED_KEY, false);
        preventModifyAnnotations = settings.getBoolean(PREVENT_MODIFY_ANNOTATIONS_KEY, false);
        preventModifyAnnotationsEnabled = settings.getBoolean(PREVENT_MODIFY_ANNOTATIONS_ENABLED_KEY, false);
        preventPrinting = settings.getBoolean(PREVENT_PRINTING_KEY, false);
        preventPrintingEnabled = settings.getBoolean(PREVENT_PRINTING_ENABLED_KEY, false);
        preventPrintingFaithful = settings.getBoolean(PREVENT_PRINTING_FAITHFUL_KEY, false);
        preventPrintingFaithfulEnabled = settings.getBoolean(PREVENT_PRINTING_FAITHFUL_ENABLED_KEY, false);
        // output
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Called from configure before any output spec is built, so a node with a missing file or
     * format never reaches getResponseMapper there.
     */
    void validateSettings() throws InvalidSettingsException {
        // Both null and the empty string count as missing.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        // Only emptiness is checked here; a non-empty identifier that matches no mapper passes and
        // fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The getters and setters below are plain field access; each value and its Enabled flag are
     * set independently, with no cross-check.
     */
    String fileInput() {
        return fileInput;
    }

    void fileInput(final String value) {
        fileInput = value;
    }

    String ownerPassword() {
        return ownerPassword;
    }

    void ownerPassword(final String value) {
        ownerPassword = value;
    }

    /**
     * Read by the node model to decide whether the owner password part is added to the form.
     */
    boolean ownerPasswordEnabled() {
        return ownerPasswordEnabled;
    }

    void ownerPasswordEnabled(final boolean value) {
        ownerPasswordEnabled = value;
    }

    String password() {
        return password;
    }

    void password(final String value) {
        password = value;
    }

    boolean passwordEnabled() {
        return passwordEnabled;
    }

    void passwordEnabled(final boolean value) {
        passwordEnabled = value;
    }

    int keyLength() {
        return keyLength;
    }

    /**
     * Accepts any int, including zero or negative values, since no bounds are enforced.
     */
    void keyLength(final int value) {
        keyLength = value;
    }

    boolean keyLengthEnabled() {
        return keyLengthEnabled;
    }

    void keyLengthEnabled(final boolean value) {
        keyLengthEnabled = value;
    }

    boolean preventAssembly() {
        return preventAssembly;
    }

    void preventAssembly(final boolean value) {
        preventAssembly = value;
    }

    boolean preventAssemblyEnabled() {
        return preventAssemblyEnabled;
    }

    void preventAssemblyEnabled(final boolean value) {
        preventAssemblyEnabled = value;
    }

    boolean preventExtractContent() {
        return preventExtractContent;
    }

    void preventExtractContent(final boolean value) {
        preventExtractContent = value;
    }

    boolean preventExtractContentEnabled() {
        return preventExtractContentEnabled;
    }

    void preventExtractContentEnabled(final boolean value) {
        preventExtractContentEnabled = value;
    }

    boolean preventExtractForAccessibility() {
        return preventExtractForAccessibility;
    }

    void preventExtractForAccessibility(final boolean value) {
        preventExtractForAccessibility = value;
    }

    boolean preventExtractForAccessibilityEnabled() {
        return preventExtractForAccessibilityEnabled;
    }

    void preventExtractForAccessibilityEnabled(final boolean value) {
        preventExtractForAccessibilityEnabled = value;
    }

    boolean preventFillInForm() {
        return preventFillInForm;
    }

    void preventFillInForm(final boolean value) {
        preventFillInForm = value;
    }

    boolean preventFillInFormEnabled() {
        return preventFillInFormEnabled;
    }

    void preventFillInFormEnabled(final boolean value) {
        preventFillInFormEnabled = value;
    }

    boolean preventModify() {
        return preventModify;
    }

    void preventModify(final boolean value) {
        preventModify = value;
    }

    boolean preventModifyEnabled() {
        return preventModifyEnabled;
    }

    void preventModifyEnabled(final boolean value) {
        preventModifyEnabled = value;
    }

    boolean preventModifyAnnotations() {
        return preventModifyAnnotations;
    }

    void preventModifyAnnotations(final boolean value) {
        preventModifyAnnotations = value;
    }

    boolean preventModifyAnnotationsEnabled() {
        return preventModifyAnnotationsEnabled;
    }

    void preventModifyAnnotationsEnabled(final boolean value) {
        preventModifyAnnotationsEnabled = value;
    }

    boolean preventPrinting() {
        return preventPrinting;
    }

    void preventPrinting(final boolean value) {
        preventPrinting = value;
    }

    boolean preventPrintingEnabled() {
        return preventPrintingEnabled;
    }

    void preventPrintingEnabled(final boolean value) {
        preventPrintingEnabled = value;
    }

    boolean preventPrintingFaithful() {
        return preventPrintingFaithful;
    }

    void preventPrintingFaithful(final boolean value) {
        preventPrintingFaithful = value;
    }

    boolean preventPrintingFaithfulEnabled() {
        return preventPrintingFaithfulEnabled;
    }

    void preventPrintingFaithfulEnabled(final boolean value) {
        preventPrintingFaithfulEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear search for the first mapper whose identifier equals resultFormat; e.g. a resultFormat
     * equal to MAPPERS[0].identifier() returns that mapper, while no match makes orElseThrow throw
     * NoSuchElementException, failing configure or execute.
     */
    ResponseMapper getResponseMapper() {
        // The local copy shadows the field so the filter lambda captures one effectively final
        // value.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
