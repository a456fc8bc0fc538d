/*
 * Holds the options for the certificate-signing request and moves them to and from KNIME node
 * settings. Each optional form field is a value paired with an Enabled flag, each persisted under
 * its own key, and the model sends a field only when its flag is true. fileInput has no flag; it
 * and resultFormat are the only values validateSettings requires. The password is written and read
 * through addPassword and getPassword under ENCRYPTION_KEY rather than as a plain string.
 * getResponseMapper resolves the stored resultFormat to one of the MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.signpdfwithcert;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SignPDFWithCertNodeSettings {

    /*
     * FileInput
     */

    private static final String FILE_INPUT_KEY = "fileInput";

    /**
     * A null default means a freshly created node fails validateSettings until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /*
     * cert-type
     */

    static final String[] CERT_TYPE_VALUES = new String[] { "PEM", "PKCS12",
            "JKS" };

    private static final String CERT_TYPE_KEY = "certType";

    /**
     * The default is the first entry of CERT_TYPE_VALUES, so that array's order decides it;
     * certType itself is stored as free text and is never checked against the array here.
     */
    private static final String CERT_TYPE_DEFAULT_VALUE = CERT_TYPE_VALUES[0];

    private String certType = CERT_TYPE_DEFAULT_VALUE;

    private static final String CERT_TYPE_ENABLED_KEY = "certTypeEnabled";

    /**
     * Every Enabled flag starts false, so a new node sends only fileInput until options are
     * switched on.
     */
    private boolean certTypeEnabled = false;

    /*
     * privateKeyFile
     */

    private static final String PRIVATE_KEY_FILE_KEY = "privateKeyFile";

    private static final String PRIVATE_KEY_FILE_DEFAULT_VALUE = null;

    /**
     * A file reference later passed to Utils for its name and content; it stays null until set and
     * is read by the model only when privateKeyFileEnabled is true.
     */
    private String privateKeyFile = PRIVATE_KEY_FILE_DEFAULT_VALUE;

    private static final String PRIVATE_KEY_FILE_ENABLED_KEY = "privateKeyFileEnabled";

    private boolean privateKeyFileEnabled = false;

    /*
     * certFile
     */

    private static final String CERT_FILE_KEY = "certFile";

    private static final String CERT_FILE_DEFAULT_VALUE = null;

    private String certFile = CERT_FILE_DEFAULT_VALUE;

    private static final String CERT_FILE_ENABLED_KEY = "certFileEnabled";

    /**
     * Like the other file options, certFile, p12File and jksFile keep their reference and flag
     * independently, and nothing here stops several of them from being enabled at once.
     */
    private boolean certFileEnabled = false;

    /*
     * p12File
     */

    private static final String P12FILE_KEY = "p12File";

    private static final String P12FILE_DEFAULT_VALUE = null;

    private String p12File = P12FILE_DEFAULT_VALUE;

    private static final String P12FILE_ENABLED_KEY = "p12FileEnabled";

    private boolean p12FileEnabled = false;

    /*
     * jksFile
     */

    private static final String JKS_FILE_KEY = "jksFile";

    private static final String JKS_FILE_DEFAULT_VALUE = null;

    private String jksFile = JKS_FILE_DEFAULT_VALUE;

    private static final String JKS_FILE_ENABLED_KEY = "jksFileEnabled";

    private boolean jksFileEnabled = false;

    /*
     * password
     */

    private static final String PASSWORD_KEY = "password";

    /**
     * Used by both saveSettingsTo and loadSettingsFrom, which must use the same key for a stored
     * password to be read back.
     */
    private static final String ENCRYPTION_KEY = "bratavan";

    private static final String PASSWORD_DEFAULT_VALUE = null;

    /**
     * A null password is allowed; validation does not check it, even when passwordEnabled is true.
     */
    private String password = PASSWORD_DEFAULT_VALUE;

    private static final String PASSWORD_ENABLED_KEY = "passwordEnabled";

    private boolean passwordEnabled = false;

    /*
     * showSignature
     */

    private static final String SHOW_SIGNATURE_KEY = "showSignature";

    /**
     * Boolean options default to false; when their flag is on, the model sends the value as the
     * text true or false.
     */
    private static final boolean SHOW_SIGNATURE_DEFAULT_VALUE = false;

    private boolean showSignature = SHOW_SIGNATURE_DEFAULT_VALUE;

    private static final String SHOW_SIGNATURE_ENABLED_KEY = "showSignatureEnabled";

    private boolean showSignatureEnabled = false;

    /*
     * reason
     */

    private static final String REASON_KEY = "reason";

    private static final String REASON_DEFAULT_VALUE = null;

    /**
     * Free-text signature field sent exactly as stored when reasonEnabled is true; location and
     * name below follow the same rule.
     */
    private String reason = REASON_DEFAULT_VALUE;

    private static final String REASON_ENABLED_KEY = "reasonEnabled";

    private boolean reasonEnabled = false;

    /*
     * location
     */

    private static final String LOCATION_KEY = "location";

    private static final String LOCATION_DEFAULT_VALUE = null;

    private String location = LOCATION_DEFAULT_VALUE;

    private static final String LOCATION_ENABLED_KEY = "locationEnabled";

    private boolean locationEnabled = false;

    /*
     * name
     */

    private static final String NAME_KEY = "name";

    private static final String NAME_DEFAULT_VALUE = null;

    private String name = NAME_DEFAULT_VALUE;

    private static final String NAME_ENABLED_KEY = "nameEnabled";

    private boolean nameEnabled = false;

    /*
     * pageNumber
     */

    private static final String PAGE_NUMBER_KEY = "pageNumber";

    /**
     * Declared as Integer so the bounds can be null; null minimum and maximum mean this class
     * imposes no range, and the int field below unboxes the default 0.
     */
    static final Integer PAGE_NUMBER_DEFAULT_VALUE = 0;

    static final Integer PAGE_NUMBER_MINIMUM_VALUE = null;

    static final Integer PAGE_NUMBER_MAXIMUM_VALUE = null;

    /**
     * Sent only when pageNumberEnabled is true; validateSettings does not check it, so negative or
     * very large numbers pass through unchanged.
     */
    private int pageNumber = PAGE_NUMBER_DEFAULT_VALUE;

    private static final String PAGE_NUMBER_ENABLED_KEY = "pageNumberEnabled";

    private boolean pageNumberEnabled = false;

    /*
     * showLogo
     */

    private static final String SHOW_LOGO_KEY = "showLogo";

    private static final boolean SHOW_LOGO_DEFAULT_VALUE = false;

    private boolean showLogo = SHOW_LOGO_DEFAULT_VALUE;

    private static final String SHOW_LOGO_ENABLED_KEY = "showLogoEnabled";

    private boolean showLogoEnabled = false;

    /*
     * ResultFormat
     */

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build(), };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default result format is the identifier of MAPPERS[0], the only mapper, which is built
     * with withBody().
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0]
            .identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value and flag, disabled ones included, so switching a flag off and on again
     * keeps the entered value. Keys must match those in loadSettingsFrom exactly; a renamed key
     * makes the next load fall back to its default.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(CERT_TYPE_KEY, certType);
        settings.addBoolean(CERT_TYPE_ENABLED_KEY, certTypeEnabled);
        settings.addString(PRIVATE_KEY_FILE_KEY, privateKeyFile);
        settings.addBoolean(PRIVATE_KEY_FILE_ENABLED_KEY, privateKeyFileEnabled);
        settings.addString(CERT_FILE_KEY, certFile);
        settings.addBoolean(CERT_FILE_ENABLED_KEY, certFileEnabled);
        settings.addString(P12FILE_KEY, p12File);
        settings.addBoolean(P12FILE_ENABLED_KEY, p12FileEnabled);
        settings.addString(JKS_FILE_KEY, jksFile);
        settings.addBoolean(JKS_FILE_ENABLED_KEY, jksFileEnabled);
        // The password is stored encrypted with ENCRYPTION_KEY rather than through addString.
        settings.addPassword(PASSWORD_KEY, ENCRYPTION_KEY, password);
        settings.addBoolean(PASSWORD_ENABLED_KEY, passwordEnabled);
        settings.addBoolean(SHOW_SIGNATURE_KEY, showSignature);
        settings.addBoolean(SHOW_SIGNATURE_ENABLED_KEY, showSignatureEnabled);
        settings.addString(REASON_KEY, reason);
        settings.addBoolean(REASON_ENABLED_KEY, reasonEnabled);
        settings.addString(LOCATION_KEY, location);
        settings.addBoolean(LOCATION_ENABLED_KEY, locationEnabled);
        settings.addString(NAME_KEY, name);
        settings.addBoolean(NAME_ENABLED_KEY, nameEnabled);
        settings.addInt(PAGE_NUMBER_KEY, pageNumber);
        settings.addBoolean(PAGE_NUMBER_ENABLED_KEY, pageNumberEnabled);
        settings.addBoolean(SHOW_LOGO_KEY, showLogo);
        settings.addBoolean(SHOW_LOGO_ENABLED_KEY, showLogoEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each key with a default, so settings lacking a key still load: the value reverts to
     * its default and its flag to false. Nothing is validated here; that happens in
     * validateSettings.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        certType = settings.getString(CERT_TYPE_KEY, CERT_TYPE_DEFAULT_VALUE);
        certTypeEnabled = settings.getBoolean(CERT_TYPE_ENABLED_KEY, false);
        privateKeyFile = settings.getString(PRIVATE_KEY_FILE_KEY,
                PRIVATE_KEY_FILE_DEFAULT_VALUE);
        privateKeyFileEnabled = settings
                .getBoolean(PRIVATE_KEY_FILE_ENABLED_KEY, false);
        certFile = settings.getString(CERT_FILE_KEY, CERT_FILE_DEFAULT_VALUE);
        certFileEnabled = settings.getBoolean(CERT_FILE_ENABLED_KEY, false);
        p12File = settings.getString(P12FILE_KEY, P12FILE_DEFAULT_VALUE);
        p12FileEnabled = settings.getBoolean(P12FILE_ENABLED_KEY, false);
        jksFile = settings.getString(JKS_FILE_KEY, JKS_FILE_DEFAULT_VALUE);
        jksFileEnabled = settings.getBoolean(JKS_FILE_ENABLED_KEY, false);
        // Decrypts with the same ENCRYPTION_KEY that saveSettingsTo used to encrypt.
        password = settings.getPassword(PASSWORD_KEY, ENCRYPTION_KEY, PASSWORD_DEFAULT_VALUE);
        passwordEnabled = settings.getBoolean(PASSWORD_ENABLED_KEY, false);
        showSignature = settings.getBoolean(SHOW_SIGNATURE_KEY,
                SHOW_SIGNATURE_DEFAULT_VALUE);
        showSignatureEnabled = settings
                .getBoolean(SHOW_SIGNATURE_ENABLED_KEY, false);
        reason = settings.getString(REASON_KEY, REASON_DEFAULT_VALUE);
        reasonEnabled = settings.getBoolean(REASON_ENABLED_KEY, false);
        location = settings.getString(LOCATION_KEY, LOCATION_DEFAULT_VALUE);
        locationEnabled = settings.getBoolean(LOCATION_ENABLED_KEY, false);
        name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
        nameEnabled = settings.getBoolean(NAME_ENABLED_KEY, false);
        pageNumber = settings.getInt(PAGE_NUMBER_KEY,
                PAGE_NUMBER_DEFAULT_VALUE);
        pageNumberEnabled = settings.getBoolean(PAGE_NUMBER_ENABLED_KEY, false);
        showLogo = settings.getBoolean(SHOW_LOGO_KEY,
                SHOW_LOGO_DEFAULT_VALUE);
        showLogoEnabled = settings.getBoolean(SHOW_LOGO_ENABLED_KEY, false);

        // A missing resultFormat falls back to the literal raw_response, not to
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper accepts it only if some mapper in MAPPERS
        // reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two required values are checked, and a null or empty string fails with a message
     * naming the field; enabled optional fields may still hold null and are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    /**
     * Each option has a plain accessor pair: the no-argument form reads the value, and the
     * one-argument form overwrites it without validation or checks against CERT_TYPE_VALUES or
     * page bounds.
     */
    String fileInput() {
        return fileInput;
    }

    void fileInput(final String value) {
        fileInput = value;
    }

    String certType() {
        return certType;
    }

    void certType(final String value) {
        certType = value;
    }

    boolean certTypeEnabled() {
        return certTypeEnabled;
    }

    void certTypeEnabled(final boolean value) {
        certTypeEnabled = value;
    }

    String privateKeyFile() {
        return privateKeyFile;
    }

    void privateKeyFile(final String value) {
        privateKeyFile = value;
    }

    boolean privateKeyFileEnabled() {
        return privateKeyFileEnabled;
    }

    void privateKeyFileEnabled(final boolean value) {
        privateKeyFileEnabled = value;
    }

    String certFile() {
        return certFile;
    }

    void certFile(final String value) {
        certFile = value;
    }

    boolean certFileEnabled() {
        return certFileEnabled;
    }

    void certFileEnabled(final boolean value) {
        certFileEnabled = value;
    }

    String p12File() {
        return p12File;
    }

    void p12File(final String value) {
        p12File = value;
    }

    boolean p12FileEnabled() {
        return p12FileEnabled;
    }

    void p12FileEnabled(final boolean value) {
        p12FileEnabled = value;
    }

    String jksFile() {
        return jksFile;
    }

    void jksFile(final String value) {
        jksFile = value;
    }

    boolean jksFileEnabled() {
        return jksFileEnabled;
    }

    void jksFileEnabled(final boolean value) {
        jksFileEnabled = value;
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

    boolean showSignature() {
        return showSignature;
    }

    void showSignature(final boolean value) {
        showSignature = value;
    }

    boolean showSignatureEnabled() {
        return showSignatureEnabled;
    }

    void showSignatureEnabled(final boolean value) {
        showSignatureEnabled = value;
    }

    String reason() {
        return reason;
    }

    void reason(final String value) {
        reason = value;
    }

    boolean reasonEnabled() {
        return reasonEnabled;
    }

    void reasonEnabled(final boolean value) {
        reasonEnabled = value;
    }

    String location() {
        return location;
    }

    void location(final String value) {
        location = value;
    }

    boolean locationEnabled() {
        return locationEnabled;
    }

    void locationEnabled(final boolean value) {
        locationEnabled = value;
    }

    String name() {
        return name;
    }

    void name(final String value) {
        name = value;
    }

    boolean nameEnabled() {
        return nameEnabled;
    }

    void nameEnabled(final boolean value) {
        nameEnabled = value;
    }

    int pageNumber() {
        return pageNumber;
    }

    void pageNumber(final int value) {
        pageNumber = value;
    }

    boolean pageNumberEnabled() {
        return pageNumberEnabled;
    }

    void pageNumberEnabled(final boolean value) {
        pageNumberEnabled = value;
    }

    boolean showLogo() {
        return showLogo;
    }

    void showLogo(final boolean value) {
        showLogo = value;
    }

    boolean showLogoEnabled() {
        return showLogoEnabled;
    }

    void showLogoEnabled(final boolean value) {
        showLogoEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; with the default value that
     * is MAPPERS[0]. If nothing matches, orElseThrow raises NoSuchElementException, which then
     * fails both configure and execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
