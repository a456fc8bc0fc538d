/*
 * Holds the dialog settings for the certificate signing request and turns them into a multipart
 * POST to /api/v1/security/cert-sign. Each optional field is paired with a boolean that both shows
 * its widget in the dialog and decides whether getRequestParams adds it to the body. fileInput,
 * certType, showSignature and showLogo are always sent. validate rejects an empty input file,
 * certificate type or result format, and resultFormat selects one of the MAPPERS to turn the PDF
 * response into the output table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.signpdfwithcert;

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

final class SignPDFWithCertNodeParameters implements HttpRequestNodeParameters {

    SignPDFWithCertNodeParameters() {}

    /**
     * Offers the fixed CERT_TYPE_VALUES list as the dropdown choices. The context argument is
     * ignored, so the choices never depend on what is connected to the node.
     */
    private static final class Cert_TypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(CERT_TYPE_VALUES);
        }
    }

    // "fileInput"
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    // "certType"
    @Widget(title = "Cert Type", description = "The type of the digital certificate\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Cert_TypeChoicesProvider.class)
    String certType = CERT_TYPE_VALUES[0];

    /**
     * Static, so it is filled during class initialization before any instance exists; that is why
     * the certType initializer above can read element 0, giving the default "PEM". The same array
     * feeds the dropdown, so a type added here becomes both selectable and sendable.
     */
    private static final String[] CERT_TYPE_VALUES = {"PEM", "PKCS12", "PFX", "JKS", "SERVER"};

    // "privateKeyFile"
    private static final class PrivateKeyFileEnabledRef implements BooleanReference {}

    /**
     * Every Set toggle follows one pattern: its BooleanReference drives a SHOW effect on the
     * paired field, and the same boolean gates whether getRequestParams sends that field. A hidden
     * field is therefore never sent, even if it still holds a value.
     */
    @Widget(title = "Set Private Key File", description = "Enable to set the optional field <b>Private Key File</b>")
    @ValueReference(PrivateKeyFileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean privateKeyFileEnabled = false;

    /**
     * The path comes from a local file widget and is sent as a File part, only when
     * privateKeyFileEnabled is set.
     */
    @Widget(title = "Private Key File", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PrivateKeyFileEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    String privateKeyFile = "";

    // "certFile"
    private static final class CertFileEnabledRef implements BooleanReference {}

    @Widget(title = "Set Cert File", description = "Enable to set the optional field <b>Cert File</b>")
    @ValueReference(CertFileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean certFileEnabled = false;

    @Widget(title = "Cert File", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CertFileEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    String certFile = "";

    // "p12File"
    private static final class P12FileEnabledRef implements BooleanReference {}

    @Widget(title = "Set P12file", description = "Enable to set the optional field <b>P12file</b>")
    @ValueReference(P12FileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean p12FileEnabled = false;

    @Widget(title = "P12file", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = P12FileEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    String p12File = "";

    // "jksFile"
    private static final class JksFileEnabledRef implements BooleanReference {}

    @Widget(title = "Set Jks File", description = "Enable to set the optional field <b>Jks File</b>")
    @ValueReference(JksFileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean jksFileEnabled = false;

    @Widget(title = "Jks File", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = JksFileEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    String jksFile = "";

    // "password"
    private static final class PasswordEnabledRef implements BooleanReference {}

    @Widget(title = "Set Password", description = "Enable to set the optional field <b>Password</b>")
    @ValueReference(PasswordEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean passwordEnabled = false;

    /**
     * Defaults to null rather than an empty string, and reaches the request only when
     * passwordEnabled is true.
     */
    @Widget(title = "Password", description = "The password for the keystore or the private key\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PasswordEnabledRef.class, type = Effect.EffectType.SHOW)
    String password = null;

    // "showSignature"
    @Widget(title = "Show Signature", description = "Whether to visually show the signature in the PDF file\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Show_SignaturePersistor.class)
    String showSignature = "false";

    /**
     * Supplies only the config key; the inherited persistor handles how the "true"/"false" choice
     * is stored. The key matches the parameter name used in the request body.
     */
    private static final class Show_SignaturePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "showSignature";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    // "reason"
    private static final class ReasonEnabledRef implements BooleanReference {}

    @Widget(title = "Set Reason", description = "Enable to set the optional field <b>Reason</b>")
    @ValueReference(ReasonEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean reasonEnabled = false;

    /**
     * Reason, location and name have non-empty defaults, yet each is sent only when its toggle is
     * on.
     */
    @Widget(title = "Reason", description = "The reason for signing the PDF\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReasonEnabledRef.class, type = Effect.EffectType.SHOW)
    String reason = "Signed by SPDF";

    // "location"
    private static final class LocationEnabledRef implements BooleanReference {}

    @Widget(title = "Set Location", description = "Enable to set the optional field <b>Location</b>")
    @ValueReference(LocationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean locationEnabled = false;

    @Widget(title = "Location", description = "The location where the PDF is signed\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LocationEnabledRef.class, type = Effect.EffectType.SHOW)
    String location = "SPDF";

    // "name"
    private static final class NameEnabledRef implements BooleanReference {}

    @Widget(title = "Set Name", description = "Enable to set the optional field <b>Name</b>")
    @ValueReference(NameEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean nameEnabled = false;

    @Widget(title = "Name", description = "The name of the signer\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NameEnabledRef.class, type = Effect.EffectType.SHOW)
    String name = "SPDF";

    // "pageNumber"
    private static final class PageNumberEnabledRef implements BooleanReference {}

    @Widget(title = "Set Page Number", description = "Enable to set the optional field <b>Page Number</b>")
    @ValueReference(PageNumberEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageNumberEnabled = false;

    /**
     * Defaults to 1 and is added as an int parameter only when pageNumberEnabled is set.
     */
    @Widget(title = "Page Number", description = "The page number where the signature should be visible. This is required if showSignature is set to true\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageNumberEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int pageNumber = 1;

    // "showLogo"
    @Widget(title = "Show Logo", description = "Whether to visually show a signature logo along with the signature\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Show_LogoPersistor.class)
    String showLogo = "true";

    /**
     * Same pattern as Show_SignaturePersistor, but the field defaults to "true", so a logo is
     * requested unless the user turns it off.
     */
    private static final class Show_LogoPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "showLogo";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    // "resultFormat"
    @Widget(title = "Result Format", description =
        "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
        "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
        "<ul>\n" +
        "\t<li><b>body:</b> Response body</li>\n" +
        "\t<li><b>status:</b> HTTP status code</li>\n" +
        "</ul>\n"
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Exposes MAPPERS to the inherited provider, so the Result Format dropdown lists exactly the
     * mappers that getRequestParams can pick from.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * A single mapper that keeps only the body. Because resultFormat defaults to its identifier,
     * the default setting maps the PDF response body into the table.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody()
                                                             .build()
    };

    /**
     * Only these three values are required, and every toggled field is optional. Each check treats
     * null and "" the same way. An untouched node fails here, because fileInput defaults to the
     * empty string.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (certType == null || certType.isEmpty()) {
            throw new InvalidSettingsException("Value for “Cert Type” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request anew on every call from the current field values. Parameters are added in
     * a fixed order: the fixed ones always, and the toggled ones only when their flag is true. For
     * example, with the defaults plus a chosen input file, the body holds fileInput, certType=PEM,
     * showSignature=false and showLogo=true.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/security/cert-sign");
        // Multipart is needed because several parameters are File objects that must travel as file
        // parts next to the plain text fields.
        builder.setBodyType(BodyType.MULTIPART);

        // "fileInput"
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // "certType"
        builder.addParam(new Param(ParamType.BODY, "certType", certType));
        // "privateKeyFile"
        if (privateKeyFileEnabled) {
            // The stored path becomes a java.io.File here; this class does not check that the file
            // exists.
            builder.addParam(new Param(ParamType.BODY, "privateKeyFile", new File(privateKeyFile)));
        }
        // "certFile"
        if (certFileEnabled) {
            builder.addParam(new Param(ParamType.BODY, "certFile", new File(certFile)));
        }
        // "p12File"
        if (p12FileEnabled) {
            builder.addParam(new Param(ParamType.BODY, "p12File", new File(p12File)));
        }
        // "jksFile"
        if (jksFileEnabled) {
            builder.addParam(new Param(ParamType.BODY, "jksFile", new File(jksFile)));
        }
        // "password"
        if (passwordEnabled) {
            builder.addParam(new Param(ParamType.BODY, "password", password));
        }

        // "showSignature"
        builder.addParam(new Param(ParamType.BODY, "showSignature", showSignature));

        // "reason"
        if (reasonEnabled) {
            builder.addParam(new Param(ParamType.BODY, "reason", reason));
        }
        // "location"
        if (locationEnabled) {
            builder.addParam(new Param(ParamType.BODY, "location", location));
        }
        // "name"
        if (nameEnabled) {
            builder.addParam(new Param(ParamType.BODY, "name", name));
        }
        // "pageNumber"
        if (pageNumberEnabled) {
            // pageNumber goes in as an int, unlike the String-valued boolean choices.
            builder.addParam(new Param(ParamType.BODY, "pageNumber", pageNumber));
        }

        // "showLogo"
        builder.addParam(new Param(ParamType.BODY, "showLogo", showLogo));

        // Response Type
        builder.setResponseType("application/pdf");

        // Pick Response Mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // build produces the request from everything added above, including the application/pdf
        // response type and the mapper chosen by resultFormat.
        return builder.build();
    }
}
