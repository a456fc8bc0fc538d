/*
 * Holds the dialog settings for signature validation and turns them into a description of a
 * multipart POST request. validate rejects a missing input file path or result format.
 * getRequestParams always adds the PDF as the fileInput part and adds the certFile part only when
 * its checkbox is set. It then expects a JSON response and picks the response mapper whose
 * identifier matches resultFormat. The same checkbox, through CertFileEnabledRef, decides whether
 * the Cert File field is shown in the dialog.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.validatesignature;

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
 * Node parameters of the "Validate Signature" node.
 * Validates the digital signatures in a PDF file using PKIX path building and time-of-signing semantics. Supports custom trust anchors. Input:PDF Output:JSON Type:SISO
 */
@SuppressWarnings("restriction")
final class ValidateSignatureNodeParameters implements HttpRequestNodeParameters {
    /**
     * Path of the PDF to check. When stored settings lack this key the empty default is loaded,
     * and validate then rejects it.
     */
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";
    
    /**
     * Only this flag decides whether certFile is sent with the request; a path typed earlier stays
     * stored while the flag is off.
     */
    @Widget(title = "Set Cert File", description = "Enable to set the optional field <b>Cert File</b>")
    @ValueReference(CertFileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean certFileEnabled = false;
    
    /**
     * Marker type that links the checkbox value to the SHOW effect on certFile.
     */
    private static final class CertFileEnabledRef implements BooleanReference {}

        
    /**
     * Visible only while certFileEnabled is true.
     */
    @Widget(title = "Cert File", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CertFileEnabledRef.class, type = Effect.EffectType.SHOW)
    @LocalFileReaderWidget
    String certFile = "";



    
    /**
     * Defaults to the identifier of MAPPERS[0], the body-only mapper. Stored values are read
     * through the ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description =
    "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + //
    "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" + //
    "<ul>\n" + //
    "	<li><b>body:</b> Response body</li>\n" + //
    "	<li><b>status:</b> HTTP status code</li>\n" + //
    "</ul>\n" //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ValidateSignatureNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * A single mapper, so the result format offers one choice; index 0 also serves as the default.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };
    /**
     * Returns the same MAPPERS array that getRequestParams searches, so the dialog offers exactly
     * the identifiers that can be resolved.
     */
    private static final class ValidateSignatureNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // A null path and an empty path are both treated as unset.
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
        
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/security/validate-signature");
        builder.setBodyType(BodyType.MULTIPART);
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
                // With the flag off no certFile part is added at all, even if a path is stored.
                if (this.certFileEnabled) {
                    builder.addParam(new Param(ParamType.BODY, "certFile", new File(this.certFile)));
                }
        builder.setResponseType("application/json");
        // Resolves resultFormat against MAPPERS; for example the default value selects the body
        // mapper at index 0.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
