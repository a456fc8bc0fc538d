/*
 * Holds the settings for a node that posts a PDF, optional bookmark JSON and an optional replace
 * flag to the table-of-contents endpoint as a multipart request. Each optional value has its own
 * boolean toggle, bound through a BooleanReference. The toggle shows the value in the dialog
 * through a SHOW effect, and getRequestParams checks it again before adding the part. validate
 * checks only fileInput and resultFormat; the optional values go out as stored. The replace flag
 * is kept as a String picked from boolean choices and is persisted under a fixed key by a custom
 * persistor.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.edittableofcontents;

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
 * Add or edit bookmarks/table of contents in a PDF document.
 */
final class EditTableOfContentsNodeParameters implements HttpRequestNodeParameters {

    /**
     * One body-returning mapper; its identifier is the default result format and the only choice
     * offered.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
            new SimpleResponseMapper.Builder()//
                    .withBody()//
                    .build()//
    };
    
    @Widget(title = "File Input", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget
    String fileInput = "";

    /**
     * Controls both whether Bookmark Data is visible and whether the bookmarkData part is sent.
     */
    @Widget(title = "Set Bookmark Data", description = "Enable to set the optional field <b>Bookmark Data</b>")
    @ValueReference(BookmarkDataEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean bookmarkDataEnabled = false;

    private static final class BookmarkDataEnabledRef implements BooleanReference {
    };
    
    /**
     * Starts as null and is not parsed or validated here. When the toggle is on, the JSON text
     * goes into the request unchanged.
     */
    @Widget(title = "Bookmark Data", description = "Bookmark structure in JSON format\n")    
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = BookmarkDataEnabledRef.class, type = Effect.EffectType.SHOW)
    String bookmarkData = null;

    /**
     * Independent of the bookmark toggle, so either optional part can be sent without the other.
     */
    @Widget(title = "Set Replace Existing", description = "Enable to set the optional field <b>Replace Existing</b>")
    @ValueReference(ReplaceExistingEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean replaceExistingEnabled = false;

    private static final class ReplaceExistingEnabledRef implements BooleanReference {
    };
    
    /**
     * Kept as a String with the default "false" rather than as a Java boolean. The multipart part
     * therefore carries the chosen text value.
     */
    @Widget(title = "Replace Existing", description = "Whether to replace existing bookmarks or append to them\n")    
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ReplaceExistingEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Replace_ExistingPersistor.class)
    String replaceExisting = "false";
    
    /**
     * Only supplies the config key; the loading and saving come from the inherited
     * BooleanChoicesPersistor. Changing CONFIG_KEY changes the key that the persistor is given for
     * this setting.
     */
    private static final class Replace_ExistingPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        
        final static String CONFIG_KEY = "replaceExisting";
        
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(EditTableOfContentsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class EditTableOfContentsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }
    
    /**
     * Stops at the first failure: a missing file is reported before a missing result format. The
     * optional fields are skipped because they have defaults or toggles.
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

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/v1/general/edit-table-of-contents");
        builder.setBodyType(BodyType.MULTIPART);

        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        
        // Example: with only Replace Existing enabled, the request carries fileInput and
        // replaceExisting, but no bookmarkData part.
        if (bookmarkDataEnabled) {
            builder.addParam(new Param(ParamType.BODY, "bookmarkData", bookmarkData));
        }
        
        if (replaceExistingEnabled) {
            builder.addParam(new Param(ParamType.BODY, "replaceExisting", replaceExisting));
        }
        
        // Expects a PDF, which is the edited document with its bookmarks.
        builder.setResponseType("application/pdf");
        // Receives the same MAPPERS array that the choices provider offers, so resultFormat is
        // resolved against that single mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
