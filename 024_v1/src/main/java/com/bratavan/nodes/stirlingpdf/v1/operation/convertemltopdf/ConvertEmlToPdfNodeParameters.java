/*
 * Holds the dialog settings of the EML-to-PDF node and turns them into a multipart POST request.
 * Each optional server field is paired with a boolean "Set ..." toggle: the toggle's
 * BooleanReference drives an Effect that shows the value widget, and getRequestParams adds the
 * field only when its toggle is true. The boolean-like values are strings picked from a choices
 * provider and saved by persistors under fixed config keys. validate rejects an empty file path or
 * result format, and MAPPERS feeds both the Result Format choices and the mapper picked for the
 * request.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertemltopdf;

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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

@SuppressWarnings({ "restriction", "deprecation" })
final class ConvertEmlToPdfNodeParameters implements HttpRequestNodeParameters {

    // Starts empty, so a new node fails validate until a file is chosen; loadDefaultIfAbsent lets
    // settings saved without this key load with the empty default.
    @Widget(title = "File Input", description = "\n")
    @LocalFileReaderWidget
    @Migrate(loadDefaultIfAbsent = true)
    String fileInput = "";

    // While false, the Include Attachments widget is hidden and the field is left out of the
    // request entirely.
    @Widget(title = "Set Include Attachments", description = "Enable to set the optional field <b>Include Attachments</b>")
    @ValueReference(IncludeAttachmentsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeAttachmentsEnabled = false;

    // Empty marker type whose identity links this toggle's value to the Effect on the Include
    // Attachments field.
    private static final class IncludeAttachmentsEnabledRef implements BooleanReference {
    }

    // Kept as a string from BooleanChoicesProvider rather than a boolean and sent to the server as
    // that string; default "false".
    @Widget(title = "Include Attachments", description = "Include email attachments in the PDF output\n")
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Effect(predicate = IncludeAttachmentsEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(Include_AttachmentsPersistor.class)
    String includeAttachments = "false";

    // Fixes the stored config key; the key equals the field and request parameter name, and
    // changing it changes where the value is saved and read.
    private static final class Include_AttachmentsPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "includeAttachments";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Max Attachment Size MB", description = "Enable to set the optional field <b>Max Attachment Size MB</b>")
    @ValueReference(MaxAttachmentSizeMBEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean maxAttachmentSizeMBEnabled = false;

    private static final class MaxAttachmentSizeMBEnabledRef implements BooleanReference {
    }

    // The two validation classes bound input to 1 through 100; the default of 1 sits at the lower
    // bound, and the int is sent only when the toggle above is on.
    @Widget(title = "Max Attachment Size MB", description = "Maximum attachment size in MB to include (default 10MB, range: 1-100)\n")
    @NumberInputWidget(minValidation = Max_Attachment_Size_MBMinValidation.class, maxValidation = Max_Attachment_Size_MBMaxValidation.class)
    @Effect(predicate = MaxAttachmentSizeMBEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    int maxAttachmentSizeMB = 1;

    // Widget-side lower bound; getMin returns 1, so 0 or negatives are rejected in the dialog.
    private static final class Max_Attachment_Size_MBMinValidation
        extends
            NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    // Widget-side upper bound; getMax returns 100, so 101 is rejected in the dialog.
    private static final class Max_Attachment_Size_MBMaxValidation
        extends
            NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    @Widget(title = "Set Download Html", description = "Enable to set the optional field <b>Download Html</b>")
    @ValueReference(DownloadHtmlEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean downloadHtmlEnabled = false;

    private static final class DownloadHtmlEnabledRef implements BooleanReference {
    }

    // Same pattern as Include Attachments: a string choice shown and sent only while its toggle is
    // on.
    @Widget(title = "Download Html", description = "Download HTML intermediate file instead of PDF\n")
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Effect(predicate = DownloadHtmlEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(Download_HtmlPersistor.class)
    String downloadHtml = "false";

    private static final class Download_HtmlPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "downloadHtml";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    @Widget(title = "Set Include All Recipients", description = "Enable to set the optional field <b>Include All Recipients</b>")
    @ValueReference(IncludeAllRecipientsEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeAllRecipientsEnabled = false;

    private static final class IncludeAllRecipientsEnabledRef implements BooleanReference {
    }

    // Same pattern again: shown and sent as a string only while Include All Recipients is enabled.
    @Widget(title = "Include All Recipients", description = "Include CC and BCC recipients in header (if available)\n")
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Effect(predicate = IncludeAllRecipientsEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @Persistor(Include_All_RecipientsPersistor.class)
    String includeAllRecipients = "false";

    private static final class Include_All_RecipientsPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
        static final String CONFIG_KEY = "includeAllRecipients";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    // Defaults to the identifier of the first mapper; the migration handles settings saved in an
    // older form of this field.
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" //
            + "<ul>\n" //
            + "	<li><b>body:</b> Response body</li>\n" //
            + "	<li><b>status:</b> HTTP status code</li>\n" //
            + "</ul>\n")
    @ChoicesProvider(ConvertEmlToPdfNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    // Static, so it is set up when the class loads, before the instance initializer of
    // resultFormat reads MAPPERS[0]; it holds a single mapper built with withBody(), so the dialog
    // offers exactly one format.
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build(), //
        };

    // Returns the same array that getRequestParams searches, so each identifier shown in the
    // dialog matches one pickResponseMapper can find.
    private static final class ConvertEmlToPdfNodeParametersResponseMapperChoicesProvider
        extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both null and empty count as missing, so a blank path stops the node before any request
        // is built.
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
        builder.setPath("/api/v1/convert/eml/pdf");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        // The path string is wrapped in a File and sent as the multipart part named fileInput;
        // this part is always present.
        builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
        // Optional parts follow their toggles: for example, with only the size toggle on and a
        // value of 25, the body holds fileInput and maxAttachmentSizeMB=25 and nothing else.
        if (includeAttachmentsEnabled) {
            builder.addParam(new Param(ParamType.BODY, "includeAttachments", includeAttachments));
        }
        if (maxAttachmentSizeMBEnabled) {
            builder.addParam(new Param(ParamType.BODY, "maxAttachmentSizeMB", maxAttachmentSizeMB));
        }
        if (downloadHtmlEnabled) {
            builder.addParam(new Param(ParamType.BODY, "downloadHtml", downloadHtml));
        }
        if (includeAllRecipientsEnabled) {
            builder.addParam(new Param(ParamType.BODY, "includeAllRecipients", includeAllRecipients));
        }
        // The response type is declared as PDF whatever the downloadHtml choice.
        builder.setResponseType("application/pdf");
        // Selects the mapper in MAPPERS whose identifier equals resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
