/*
 * Holds the dialog settings for the multi-page-layout request and turns them into an HTTP request
 * description. Each @Widget field becomes a dialog control and a persisted setting. validate
 * checks the required values, and getRequestParams then reads the same fields to build a multipart
 * POST. The optional Add Border value has an enable checkbox that both shows it in the dialog and
 * decides whether it is sent. resultFormat selects one entry of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergemultiplepagesintoone;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings({"restriction"})
final class MergeMultiplePagesIntoOneNodeParameters implements HttpRequestNodeParameters {

    // Local path of the PDF to upload; the empty default makes validate fail until a file is
    // chosen.
    @Widget(title = "File Input", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    // Sent as an int body part exactly as set; validate does not inspect it, so the default 0 is
    // passed on unchanged.
    @Widget(title = "Pages Per Sheet", description = """
        The number of pages to fit onto a single sheet in the output PDF.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
    int pagesPerSheet = 0;

    // The ValueReference lets the Effect on addBorder read this flag, so ticking it shows that
    // field and adds it to the request.
    @Widget(title = "Set Add Border", description = "Enable to set the optional field <b>Add Border</b>")
    @ValueReference(AddBorderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean addBorderEnabled = false;

    // Marker type that links the checkbox above to the Effect predicate on addBorder.
    private static final class AddBorderEnabledRef implements BooleanReference {
    }

    // Kept as a string from the boolean choices and stored under its own key by
    // Add_BorderPersistor; when addBorderEnabled is false the value stays in the settings but is
    // left out of the request.
    @Widget(title = "Add Border", description = """
        Boolean for if you wish to add border around the pages
        """)
    @Persistor(Add_BorderPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AddBorderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    String addBorder = "false";

    private static final class Add_BorderPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "addBorder";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(MergeMultiplePagesIntoOneNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // Static, so it is filled when the class initializes, before the resultFormat initializer
    // reads MAPPERS[0]; it holds a single mapper that includes the body.
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    // Offers exactly MAPPERS in the dialog, so every selectable format is one that
    // pickResponseMapper also receives.
    private static final class MergeMultiplePagesIntoOneNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    // Checks run in order and stop at the first failure: a null or empty file path, then a null or
    // empty result format.
    @Override
    public void validate() throws InvalidSettingsException {
        if ((this.fileInput == null) || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Adds parts in a fixed order. For example, with addBorderEnabled false the body holds only
    // fileInput and pagesPerSheet; with it true, addBorder follows as a third part.
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/v1/general/multi-page-layout");
        builder.setBodyType(BodyType.MULTIPART);

        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(this.fileInput)));
        builder.addParam(new Param(ParamType.BODY, "pagesPerSheet", this.pagesPerSheet));

        if (this.addBorderEnabled) {
            builder.addParam(new Param(ParamType.BODY, "addBorder", this.addBorder));
        }

        builder.setResponseType("application/pdf");
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
