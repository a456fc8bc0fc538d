/*
 * Holds the dialog settings of the CBR-to-PDF node and turns them into a multipart POST to the CBR
 * conversion path. validate rejects an empty file path or an empty result format. getRequestParams
 * always attaches the file, adds the ebook field only when its checkbox is ticked, and selects a
 * response mapper from MAPPERS by the stored identifier. The checkbox also shows or hides the
 * ebook choice in the dialog through OptimizeForEbookEnabledRef.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertcbrtopdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * The node parameter settings for the "Convert CBR to PDF" node.
 */
@SuppressWarnings("restriction")
final class ConvertCbrToPdfNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Local path of the archive to upload. The empty default makes validate fail until a file is
	 * chosen, and loadDefaultIfAbsent lets settings saved without this key still load.
	 */
	@Widget(
		title = "File Input",
        description = "\n"
	)
    @Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
    String fileInput = "";

    /**
     * When false, getRequestParams leaves the ebook field out of the request entirely instead of
     * sending "false".
     */
    @Widget(
        title = "Set Optimize for Ebook",
        description = "Enable to set the optional field <b>Optimize for Ebook</b>"
    )
    @ValueReference(OptimizeForEbookEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean optimizeForEbookEnabled = false;

    /**
     * Marker type linking the checkbox value to the SHOW effect on optimizeForEbook.
     */
    private static final class OptimizeForEbookEnabledRef implements BooleanReference {
    }

    /**
     * Stored as a string picked from the shared boolean choices, default "false", and sent
     * unchanged as a multipart field.
     */
    @Widget(
        title = "Optimize for Ebook",
        description = "Optimize the output PDF for ebook reading using Ghostscript\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OptimizeForEbookEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Optimize_For_EbookPersistor.class)
    String optimizeForEbook = "false";

    /**
     * The inherited boolean-choice persistor saves and loads optimizeForEbook under the key
     * returned here.
     */
    private static final class Optimize_For_EbookPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "optimizeForEbook";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * The default is the first mapper's identifier. Reading MAPPERS, which is declared below, is
     * legal here because static fields are initialised before any instance field.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ConvertCbrToPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Holds a single mapper that yields the response body and status. The dialog choices and
     * pickResponseMapper both read this array, so an entry added here becomes selectable.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Exposes MAPPERS as the Result Format choices, so the dropdown offers exactly the identifiers
     * that pickResponseMapper can match.
     */
    private static final class ConvertCbrToPdfNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
        	throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder b = new HttpRequestParams.Builder();

        b.setMethod("POST");
        b.setPath("/api/v1/convert/cbr/pdf");
        b.setBodyType(BodyType.MULTIPART);
        // The path is wrapped in a File part named "fileInput"; its existence is not checked here.
        b.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));

        if (optimizeForEbookEnabled) {
            b.addParam(new Param(ParamType.BODY, "optimizeForEbook", optimizeForEbook));
        }

        // Declares that the endpoint's response is expected as a PDF.
        b.setResponseType("application/pdf");
        b.pickResponseMapper(MAPPERS, resultFormat);

        return b.build();
    }
}
