/*
 * Holds the dialog settings for the file-preview node and converts them into an HTTP request
 * description. validate rejects a missing id or result format. getRequestParams puts id into the
 * {id} path segment, adds the attachment query parameter only when it is enabled, and selects the
 * mapper named by resultFormat. MAPPERS is filled in a static block before any instance exists,
 * which lets the resultFormat default read its first entry.
 */
package com.bratavan.nodes.runner.operation.downloadfilepreview;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class DownloadFilePreviewNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so a new node fails validate until an id is entered. The text widget also
     * flags an empty entry in the dialog.
     */
    @Widget(
        title = "ID",
        description = """
        \tStringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;
  
    /**
     * Controls both whether the Attachment field is shown, via AttachmentEnabledRef, and whether
     * the request includes it. When off, the attachment value is kept but not sent.
     */
    @Widget(
        title = "Set Attachment",
        description = "Enable to set the optional field <b>Attachment</b>"
    )
    @ValueReference(AttachmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean attachmentEnabled = false;

    /**
     * Marker type that ties attachmentEnabled to the SHOW effect on the attachment field.
     */
    private static final class AttachmentEnabledRef implements BooleanReference {}
    
    /**
     * A string chosen from BooleanChoicesProvider, sent unchanged as the query value. With the
     * default, enabling the checkbox sends the string false.
     */
    @Widget(
        title = "Attachment",
        description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AttachmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(AttachmentPersistor.class)
    String attachment = "false";

    /**
     * Reuses the shared boolean-choice persistor, supplying only the config key attachment.
     */
    private static final class AttachmentPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "attachment";
        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }
    
    /**
     * Defaults to the first mapper after sorting, which is the lowest priority value. For example,
     * an extension mapper at priority 5 would displace a body mapper at 10 as the default.
     */
    @Widget(
        title = "Result Format",
        description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    
    
    /**
     * Returns the same list getRequestParams resolves against, so every offered choice is
     * resolvable.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        };
    }
    
    /**
     * Shared by all instances and by the choices provider. It is only filled and sorted in the
     * static block.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();
        // The built-in body mapper is always added, so MAPPERS.get(0) has an entry even with no
        // matching extensions.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds the extension mappers registered for the DownloadFilePreview operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("DownloadFilePreview"));
        // Sorts ascending by priority to fix the default. The sort is stable, so ties keep
        // insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    
    /**
     * Requires a non-empty id and a non-empty result format. A null id and an empty id both raise
     * the ID error, which is checked first.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id != null && !id.isEmpty()) {
            // ok
        } else {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Describes a GET with no body that expects application/octet-stream. The PATH parameter named
     * id fills the {id} placeholder.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        var builder = new HttpRequestParams.Builder();
        
        builder.setMethod("GET");
        
        builder.setPath("/file/{id}/preview");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        
        // Leaves out the attachment query parameter unless the checkbox is on, whatever attachment
        // holds.
        if (attachmentEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "attachment", attachment));
        }
        
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/octet-stream");
        
        // Resolves resultFormat against the same MAPPERS list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }

}
