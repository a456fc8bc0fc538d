/*
 * Holds the Remove Password node's settings and builds a multipart POST to the password-removal
 * endpoint. validate requires a file path and a result format. getRequestParams always uploads the
 * file, and adds a password part only when the Set Password checkbox is on. A BooleanReference
 * marker links that checkbox to whether the Password field is shown. MAPPERS supplies the default
 * format, the dialog choices and the mapper chosen for the request.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removepassword;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * Node parameters for the Remove Password node. This endpoint removes the
 * password from a protected PDF file. Users need to provide the existing
 * password. Input:PDF Output:PDF Type:SISO
 */
@SuppressWarnings("restriction")
final class RemovePasswordNodeParameters implements HttpRequestNodeParameters {

    /**
     * Path of the protected PDF to upload. The empty default causes validate to fail until it is
     * set, and older settings without this key load as empty.
     */
    @Widget( //
        title = "File Input", //
        description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Marker type with no members; it only connects the checkbox value to the SHOW effect on the
     * Password field.
     */
    private static final class PasswordEnabledRef implements BooleanReference {
    }

    /**
     * Drives both the dialog, by revealing Password, and the request, by deciding whether a
     * password part is sent. It defaults to false, so a new node sends only the file.
     */
    @Widget(title = "Set Password", //
        description = "Enable to set the optional field <b>Password</b>")
    @ValueReference(PasswordEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean passwordEnabled = false;

    /**
     * Visible only while passwordEnabled is true. It starts as null and validate never inspects
     * it, so the checkbox alone decides whether it reaches the request.
     */
    @Widget( //
        title = "Password", //
        description = """
            The password of the PDF file
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PasswordEnabledRef.class, type = Effect.EffectType.SHOW)
    String password = null;

    /**
     * The default is the identifier of the one mapper in MAPPERS; static initialization has filled
     * the array before any instance field is set.
     */
    @Widget( //
        title = "Result Format", //
        description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RemovePasswordNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // response mapper

    private static final ResponseMapper[] MAPPERS = { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build()};

    /**
     * Hands the dialog the very array used at request time, so every offered format resolves in
     * pickResponseMapper.
     */
    private static final class RemovePasswordNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The password is not checked here; only the file path and result format are mandatory, each
     * rejected when null or empty.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Mandatory parameters
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/security/remove-password");

        // Request body parameters

        builder.setBodyType(BodyType.MULTIPART);

        // Add required body parameters

        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));

        // Add optional body parameters

        if (passwordEnabled) {
            // With passwordEnabled false, this step is skipped and the request carries just the
            // file part, whatever value password holds.
            builder.addParam(new Param(ParamType.BODY, "password", password));
        }

        // Response

        builder.setResponseType("application/pdf");

        // Resolves the stored identifier string to its mapper object from MAPPERS.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
