/*
 * Holds the settings of a node that sanitizes a PDF: a required input file, six optional boolean
 * options that each pair a value with its own "enabled" flag, and the name of the response mapper
 * that turns the reply into output. saveSettingsTo and loadSettingsFrom move every field to and
 * from the node settings store under fixed keys. validateSettings checks only the two string
 * fields. getResponseMapper resolves the stored result format name against the MAPPERS array, so
 * the name must match one mapper's identifier.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sanitizepdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The PMD suppressions cover this flat holder, which has many one-line accessors and no logic
 * beyond persisting and checking its fields.
 */
@SuppressWarnings({ "PMD.UncommentedEmptyMethodBody", "PMD.TooManyMethods" })
class SanitizePDFNodeSettings {

    // File Input
    private static final String FILE_INPUT_KEY = "fileInput";

    // Because the default is null, a freshly built instance fails validateSettings until a file is
    // set or loaded.
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    // Holds the file reference as a plain string; the node model passes it on without checking it
    // here.
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    // removeJavaScript (default false)
    private static final String REMOVE_JAVA_SCRIPT_KEY = "removeJavaScript";
    private static final boolean REMOVE_JAVA_SCRIPT_DEFAULT_VALUE = false;

    // Holds the option value; whether it counts is decided by the paired enabled flag below, so a
    // value can be kept while the option is switched off.
    private boolean removeJavaScript = REMOVE_JAVA_SCRIPT_DEFAULT_VALUE;

    // Special enabled settings for optional fields:
    private static final String REMOVE_JAVA_SCRIPT_ENABLED_KEY = "removeJavaScriptEnabled";
    // The enabled flag has no named default constant; false is written here and repeated in
    // loadSettingsFrom, so both places must change together.
    private boolean removeJavaScriptEnabled = false;

    // removeEmbeddedFiles (default false)
    private static final String REMOVE_EMBEDDED_FILES_KEY = "removeEmbeddedFiles";
    private static final boolean REMOVE_EMBEDDED_FILES_DEFAULT_VALUE = false;

    private boolean removeEmbeddedFiles = REMOVE_EMBEDDED_FILES_DEFAULT_VALUE;

    // Special enabled settings for optional fields:
    private static final String REMOVE_EMBEDDED_FILES_ENABLED_KEY = "removeEmbeddedFilesEnabled";
    private boolean removeEmbeddedFilesEnabled = false;

    // removeXMPMetadata (default false)
    private static final String REMOVE_XMP_METADATA_KEY = "removeXMPMetadata";
    private static final boolean REMOVE_XMP_METADATA_DEFAULT_VALUE = false;

    private boolean removeXMPMetadata = REMOVE_XMP_METADATA_DEFAULT_VALUE;

    // Special enabled settings for optional fields:
    private static final String REMOVE_XMP_METADATA_ENABLED_KEY = "removeXMPMetadataEnabled";
    private boolean removeXMPMetadataEnabled = false;

    // removeMetadata (default false)
    private static final String REMOVE_METADATA_KEY = "removeMetadata";
    private static final boolean REMOVE_METADATA_DEFAULT_VALUE = false;

    private boolean removeMetadata = REMOVE_METADATA_DEFAULT_VALUE;

    // Special enabled settings for optional fields:
    private static final String REMOVE_METADATA_ENABLED_KEY = "removeMetadataEnabled";
    private boolean removeMetadataEnabled = false;

    // removeLinks (default false)
    private static final String REMOVE_LINKS_KEY = "removeLinks";
    private static final boolean REMOVE_LINKS_DEFAULT_VALUE = false;

    private boolean removeLinks = REMOVE_LINKS_DEFAULT_VALUE;

    // Special enabled settings for optional fields:
    private static final String REMOVE_LINKS_ENABLED_KEY = "removeLinksEnabled";
    private boolean removeLinksEnabled = false;

    // removeFonts (default false)
    private static final String REMOVE_FONTS_KEY = "removeFonts";
    private static final boolean REMOVE_FONTS_DEFAULT_VALUE = false;

    private boolean removeFonts = REMOVE_FONTS_DEFAULT_VALUE;

    // Special enabled settings for optional fields:
    private static final String REMOVE_FONTS_ENABLED_KEY = "removeFontsEnabled";
    private boolean removeFontsEnabled = false;

    // The only mappers getResponseMapper can return; a stored result format that matches none of
    // these identifiers cannot be resolved.
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    // Result Format
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    // Static fields are set in the order they appear, so MAPPERS must stay above this line; if it
    // came later, MAPPERS[0] would be read while still null and class loading would fail.
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // Writes every field, including each enabled flag, so a load restores the full dialog state
    // and not just the options that were switched on.
    void saveSettingsTo(final NodeSettingsWO settingsWO) {
        settingsWO.addString(FILE_INPUT_KEY, this.fileInput);
        settingsWO.addBoolean(REMOVE_JAVA_SCRIPT_KEY, this.removeJavaScript);
        settingsWO.addBoolean(REMOVE_JAVA_SCRIPT_ENABLED_KEY, this.removeJavaScriptEnabled);
        settingsWO.addBoolean(REMOVE_EMBEDDED_FILES_KEY, this.removeEmbeddedFiles);
        settingsWO.addBoolean(REMOVE_EMBEDDED_FILES_ENABLED_KEY, this.removeEmbeddedFilesEnabled);
        settingsWO.addBoolean(REMOVE_XMP_METADATA_KEY, this.removeXMPMetadata);
        settingsWO.addBoolean(REMOVE_XMP_METADATA_ENABLED_KEY, this.removeXMPMetadataEnabled);
        settingsWO.addBoolean(REMOVE_METADATA_KEY, this.removeMetadata);
        settingsWO.addBoolean(REMOVE_METADATA_ENABLED_KEY, this.removeMetadataEnabled);
        settingsWO.addBoolean(REMOVE_LINKS_KEY, this.removeLinks);
        settingsWO.addBoolean(REMOVE_LINKS_ENABLED_KEY, this.removeLinksEnabled);
        settingsWO.addBoolean(REMOVE_FONTS_KEY, this.removeFonts);
        settingsWO.addBoolean(REMOVE_FONTS_ENABLED_KEY, this.removeFontsEnabled);
        settingsWO.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    // Each read supplies a fallback, so settings saved without some key still load; for example, a
    // missing removeFontsEnabled key loads as false and the option stays off.
    void loadSettingsFrom(final NodeSettingsRO settingsRO) {
        this.fileInput = settingsRO.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.removeJavaScript = settingsRO.getBoolean(REMOVE_JAVA_SCRIPT_KEY, REMOVE_JAVA_SCRIPT_DEFAULT_VALUE);
        this.removeJavaScriptEnabled = settingsRO.getBoolean(REMOVE_JAVA_SCRIPT_ENABLED_KEY, false);
        this.removeEmbeddedFiles = settingsRO.getBoolean(REMOVE_EMBEDDED_FILES_KEY, REMOVE_EMBEDDED_FILES_DEFAULT_VALUE);
        this.removeEmbeddedFilesEnabled = settingsRO.getBoolean(REMOVE_EMBEDDED_FILES_ENABLED_KEY, false);
        this.removeXMPMetadata = settingsRO.getBoolean(REMOVE_XMP_METADATA_KEY, REMOVE_XMP_METADATA_DEFAULT_VALUE);
        this.removeXMPMetadataEnabled = settingsRO.getBoolean(REMOVE_XMP_METADATA_ENABLED_KEY, false);
        this.removeMetadata = settingsRO.getBoolean(REMOVE_METADATA_KEY, REMOVE_METADATA_DEFAULT_VALUE);
        this.removeMetadataEnabled = settingsRO.getBoolean(REMOVE_METADATA_ENABLED_KEY, false);
        this.removeLinks = settingsRO.getBoolean(REMOVE_LINKS_KEY, REMOVE_LINKS_DEFAULT_VALUE);
        this.removeLinksEnabled = settingsRO.getBoolean(REMOVE_LINKS_ENABLED_KEY, false);
        this.removeFonts = settingsRO.getBoolean(REMOVE_FONTS_KEY, REMOVE_FONTS_DEFAULT_VALUE);
        this.removeFontsEnabled = settingsRO.getBoolean(REMOVE_FONTS_ENABLED_KEY, false);
        this.resultFormat = settingsRO.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    // Only the two string fields need checking, since the booleans always hold a value; a null or
    // empty string both count as missing.
    void validateSettings() throws InvalidSettingsException {
        if ((this.fileInput == null) || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Getters and Setters
    String fileInput() {
        return this.fileInput;
    }

    void fileInput(final String fileInput) {
        this.fileInput = fileInput;
    }

    boolean removeJavaScript() {
        return this.removeJavaScript;
    }

    void removeJavaScript(final boolean removeJavaScript) {
        this.removeJavaScript = removeJavaScript;
    }

    boolean removeJavaScriptEnabled() {
        return this.removeJavaScriptEnabled;
    }

    void removeJavaScriptEnabled(final boolean isEnabled) {
        this.removeJavaScriptEnabled = isEnabled;
    }

    boolean removeEmbeddedFiles() {
        return this.removeEmbeddedFiles;
    }

    void removeEmbeddedFiles(final boolean removeEmbeddedFiles) {
        this.removeEmbeddedFiles = removeEmbeddedFiles;
    }

    boolean removeEmbeddedFilesEnabled() {
        return this.removeEmbeddedFilesEnabled;
    }

    void removeEmbeddedFilesEnabled(final boolean isEnabled) {
        this.removeEmbeddedFilesEnabled = isEnabled;
    }

    boolean removeXMPMetadata() {
        return this.removeXMPMetadata;
    }

    void removeXMPMetadata(final boolean removeXMPMetadata) {
        this.removeXMPMetadata = removeXMPMetadata;
    }

    boolean removeXMPMetadataEnabled() {
        return this.removeXMPMetadataEnabled;
    }

    void removeXMPMetadataEnabled(final boolean isEnabled) {
        this.removeXMPMetadataEnabled = isEnabled;
    }

    boolean removeMetadata() {
        return this.removeMetadata;
    }

    void removeMetadata(final boolean removeMetadata) {
        this.removeMetadata = removeMetadata;
    }

    boolean removeMetadataEnabled() {
        return this.removeMetadataEnabled;
    }

    void removeMetadataEnabled(final boolean isEnabled) {
        this.removeMetadataEnabled = isEnabled;
    }

    boolean removeLinks() {
        return this.removeLinks;
    }

    void removeLinks(final boolean removeLinks) {
        this.removeLinks = removeLinks;
    }

    boolean removeLinksEnabled() {
        return this.removeLinksEnabled;
    }

    void removeLinksEnabled(final boolean isEnabled) {
        this.removeLinksEnabled = isEnabled;
    }

    boolean removeFonts() {
        return this.removeFonts;
    }

    void removeFonts(final boolean removeFonts) {
        this.removeFonts = removeFonts;
    }

    boolean removeFontsEnabled() {
        return this.removeFontsEnabled;
    }

    void removeFontsEnabled(final boolean isEnabled) {
        this.removeFontsEnabled = isEnabled;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    // Scans MAPPERS in order and returns the first whose identifier equals the stored result
    // format.
    ResponseMapper getResponseMapper() {
        final var resultFormat = this.resultFormat();
        // orElseThrow with no argument throws NoSuchElementException when no mapper matches, for
        // example when the stored format is an empty string.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
