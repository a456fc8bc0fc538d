/*
 * Holds the dialog settings for uploading a document for translation and turns them into one
 * multipart POST request to /v2/document. Each optional API field is paired with a boolean toggle;
 * its BooleanReference shows the field in the dialog and also decides in getRequestParams whether
 * the field is sent at all. Choice lists come from static string arrays, and the result format is
 * chosen from a static, priority-sorted list of response mappers built once at class load.
 * validate rejects empty required values, and getRequestParams then adds parameters in a fixed
 * order and attaches the mapper named by resultFormat.
 */
package com.bratavan.nodes.deepl.v2.operation.translatedocument;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSelectionWidget;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSystemOption;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.SingleFileSelectionMode;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.WithFileSystem;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Field values are read directly by getRequestParams, so renaming a field changes the stored
 * settings key but not the API parameter names, which are written out as string literals there.
 */
final class TranslateDocumentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the target language codes in array order; Arrays.asList gives a fixed-size view of
     * the shared array rather than a copy.
     */
    private static final class Target_LangChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(TARGET_LANG_VALUES);
        }

    }

    /**
     * Offers the source language codes, which are a separate list because the target list also
     * includes regional variants such as EN-GB and PT-BR.
     */
    private static final class Source_LangChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SOURCE_LANG_VALUES);
        }

    }

    /**
     * Offers the five formality options from FORMALITY_VALUES in their declared order.
     */
    private static final class FormalityChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(FORMALITY_VALUES);
        }

    }

    /**
     * The toggle is on by default only if set; while false, sourceLang is hidden and left out of
     * the request, so the API's own language detection applies.
     */
    @Widget(title = "Set Source Language", description = "Enable to set the optional field <b>Source Language</b>")
    @ValueReference(SourceLangEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sourceLangEnabled = false;

    /**
     * Marker type linking the toggle's value to the Effect on sourceLang.
     */
    private static final class SourceLangEnabledRef implements BooleanReference {}

    /**
     * The value is kept even while hidden, so a stored choice returns when the toggle is switched
     * back on. The default is the first code in SOURCE_LANG_VALUES.
     */
    @Widget(title = "Source Language", description = "\t<p>Language of the text to be translated. If this parameter is omitted, the API will attempt to detect the language of the text and translate it.</p>\n"
        + "<p><b>Note:</b> Some languages only work with <tt>model_type</tt> set to <tt>quality_optimized</tt>. See <a href=\"https://developers.deepl.com/docs/getting-started/supported-languages\">supported languages</a> for more details.</p>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SourceLangEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(Source_LangChoicesProvider.class)
    String sourceLang = SOURCE_LANG_VALUES[0];

    /**
     * Static arrays are initialised before any instance, so the field defaults above can index
     * them even though they appear later in the source.
     */
    private static final String[] SOURCE_LANG_VALUES = {"ACE", "AF", "AN", "AR", "AS", "AY", "AZ", "BA", "BE", "BG", "BHO", "BN", "BR", "BS", "CA", "CEB", "CKB", "CS", "CY", "DA", "DE", "EL", "EN", "EO", "ES", "ET", "EU", "FA", "FI", "FR", "GA", "GL", "GN", "GOM", "GU", "HA", "HE", "HI", "HR", "HT", "HU", "HY", "ID", "IG", "IS", "IT", "JA", "JV", "KA", "KK", "KMR", "KO", "KY", "LA", "LB", "LMO", "LN", "LT", "LV", "MAI", "MG", "MI", "MK", "ML", "MN", "MR", "MS", "MT", "MY", "NB", "NE", "NL", "OC", "OM", "PA", "PAG", "PAM", "PL", "PRS", "PS", "PT", "QU", "RO", "RU", "SA", "SCN", "SK", "SL", "SQ", "SR", "ST", "SU", "SV", "SW", "TA", "TE", "TG", "TH", "TK", "TL", "TN", "TR", "TS", "TT", "UK", "UR", "UZ", "VI", "WO", "XH", "YI", "YUE", "ZH", "ZU"};

    /**
     * Always sent, with no toggle; validate rejects null or empty values.
     */
    @Widget(title = "Target Language", description = "\t<p>The language into which the text should be translated.</p>\n"
        + "<p><b>Note:</b> Some languages only work with <tt>model_type</tt> set to <tt>quality_optimized</tt>. See <a href=\"https://developers.deepl.com/docs/getting-started/supported-languages\">supported languages</a> for more details.</p>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Target_LangChoicesProvider.class)
    String targetLang = TARGET_LANG_VALUES[0];

    /**
     * Includes regional variants not found in the source list, for example EN-GB, EN-US, ES-419,
     * PT-BR, PT-PT, ZH-HANS and ZH-HANT.
     */
    private static final String[] TARGET_LANG_VALUES = {"ACE", "AF", "AN", "AR", "AS", "AY", "AZ", "BA", "BE", "BG", "BHO", "BN", "BR", "BS", "CA", "CEB", "CKB", "CS", "CY", "DA", "DE", "EL", "EN", "EN-GB", "EN-US", "EO", "ES", "ES-419", "ET", "EU", "FA", "FI", "FR", "GA", "GL", "GN", "GOM", "GU", "HA", "HE", "HI", "HR", "HT", "HU", "HY", "ID", "IG", "IS", "IT", "JA", "JV", "KA", "KK", "KMR", "KO", "KY", "LA", "LB", "LMO", "LN", "LT", "LV", "MAI", "MG", "MI", "MK", "ML", "MN", "MR", "MS", "MT", "MY", "NB", "NE", "NL", "OC", "OM", "PA", "PAG", "PAM", "PL", "PRS", "PS", "PT", "PT-BR", "PT-PT", "QU", "RO", "RU", "SA", "SCN", "SK", "SL", "SQ", "SR", "ST", "SU", "SV", "SW", "TA", "TE", "TG", "TH", "TK", "TL", "TN", "TR", "TS", "TT", "UK", "UR", "UZ", "VI", "WO", "XH", "YI", "YUE", "ZH", "ZH-HANS", "ZH-HANT", "ZU"};

    /**
     * Holds a local path string chosen through a single-file picker limited to the local file
     * system. The empty default makes validate fail until a file is chosen.
     */
    @Widget(title = "File", description = "\t<p>The document file to be translated. The file name should be included in this part's content disposition. As an alternative, the filename parameter can be used. The following file types and extensions are supported:</p>\n"
        + "<ul>\n"
        + "<li><tt>docx</tt> - Microsoft Word Document</li>\n"
        + "<li><tt>pptx</tt> - Microsoft PowerPoint Document</li>\n"
        + "<li><tt>xlsx</tt> - Microsoft Excel Document</li>\n"
        + "<li><tt>pdf</tt> - Portable Document Format</li>\n"
        + "<li><tt>htm / html</tt> - HTML Document</li>\n"
        + "<li><tt>txt</tt> - Plain Text Document</li>\n"
        + "<li><tt>xlf / xliff</tt> - XLIFF Document, version 2.1</li>\n"
        + "<li><tt>srt</tt> - SRT Document</li>\n"
        + "<li><tt>jpeg / jpg / png</tt> - Image</li>\n"
        + "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @FileSelectionWidget(SingleFileSelectionMode.FILE)
    @WithFileSystem(FileSystemOption.LOCAL)
    String file = "";

    /**
     * Controls both whether the filename field is shown and whether it is sent.
     */
    @Widget(title = "Set Filename", description = "Enable to set the optional field <b>Filename</b>")
    @ValueReference(FilenameEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filenameEnabled = false;

    private static final class FilenameEnabledRef implements BooleanReference {}

    /**
     * Starts as null; the toggle alone decides whether it is sent, and validate does not check it.
     */
    @Widget(title = "Filename", description = "The name of the uploaded file. Can be used as an alternative to including the file name in the file part's content disposition.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilenameEnabledRef.class, type = Effect.EffectType.SHOW)
    String filename = null;

    /**
     * Controls both whether the output format field is shown and whether it is sent; when off, the
     * API keeps the input file's format.
     */
    @Widget(title = "Set Output Format", description = "Enable to set the optional field <b>Output Format</b>")
    @ValueReference(OutputFormatEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean outputFormatEnabled = false;

    private static final class OutputFormatEnabledRef implements BooleanReference {}

    /**
     * Free text with no choice list, so any extension can be entered; whether a conversion is
     * allowed is left to the server.
     */
    @Widget(title = "Output Format", description = "\t<p>File extension of desired format of translated file, for example: <tt>docx</tt>. If unspecified, by default the translated file will be in the same format as the input file.</p>\n"
        + "<p>Note: Not all combinations of input file and translation file extensions are permitted. See <a href=\"https://www.deepl.com/docs-api/documents/format-conversions\">Document Format Conversions</a> for the permitted combinations.</p>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OutputFormatEnabledRef.class, type = Effect.EffectType.SHOW)
    String outputFormat = null;

    /**
     * Controls both whether the formality field is shown and whether it is sent.
     */
    @Widget(title = "Set Formality", description = "Enable to set the optional field <b>Formality</b>")
    @ValueReference(FormalityEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean formalityEnabled = false;

    private static final class FormalityEnabledRef implements BooleanReference {}

    /**
     * The default "default" matches the first entry of FORMALITY_VALUES, so the dialog opens with
     * a valid choice selected.
     */
    @Widget(title = "Formality", description = "\t<p>Sets whether the translated text should lean towards formal or informal language.\n"
        + "This feature currently only works for target languages\n"
        + "<tt>DE</tt> (German),\n"
        + "<tt>FR</tt> (French),\n"
        + "<tt>IT</tt> (Italian),\n"
        + "<tt>ES</tt> (Spanish),\n"
        + "<tt>ES-419</tt> (Latin American Spanish),\n"
        + "<tt>NL</tt> (Dutch),\n"
        + "<tt>PL</tt> (Polish),\n"
        + "<tt>PT-BR</tt> and <tt>PT-PT</tt> (Portuguese),\n"
        + "<tt>JA</tt> (Japanese),\n"
        + "and <tt>RU</tt> (Russian).\n"
        + "Learn more about the plain/polite feature for Japanese <a href=\"https://support.deepl.com/hc/en-us/articles/6306700061852-About-the-plain-polite-feature-in-Japanese\">here</a>.\n"
        + "Setting this parameter with a target language that does not support formality will fail,\n"
        + "unless one of the <tt>prefer_...</tt> options are used.\n"
        + "Possible options are:</p>\n"
        + "<ul>\n"
        + "<li><tt>default</tt> (default)</li>\n"
        + "<li><tt>more</tt> - for a more formal language</li>\n"
        + "<li><tt>less</tt> - for a more informal language</li>\n"
        + "<li><tt>prefer_more</tt> - for a more formal language if available, otherwise fallback to default formality</li>\n"
        + "<li><tt>prefer_less</tt> - for a more informal language if available, otherwise fallback to default formality</li>\n"
        + "</ul>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FormalityEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(FormalityChoicesProvider.class)
    String formality = "default";

    /**
     * The order here is the order shown in the dialog.
     */
    private static final String[] FORMALITY_VALUES = {"default", "more", "less", "prefer_more", "prefer_less"};

    /**
     * Controls both whether the glossary ID field is shown and whether it is sent. The source
     * language toggle is not switched on automatically alongside it.
     */
    @Widget(title = "Set Glossary ID", description = "Enable to set the optional field <b>Glossary ID</b>")
    @ValueReference(GlossaryIdEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean glossaryIdEnabled = false;

    private static final class GlossaryIdEnabledRef implements BooleanReference {}

    /**
     * Starts as null and is sent as entered when its toggle is on.
     */
    @Widget(title = "Glossary ID", description = "A unique ID assigned to a glossary.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = GlossaryIdEnabledRef.class, type = Effect.EffectType.SHOW)
    String glossaryId = null;

    /**
     * Stores the identifier() of one entry in MAPPERS. The default is whichever mapper sorts first
     * by priority once the static block has run, because static initialisation finishes before any
     * instance field is set. Older stored settings are converted through the shared response
     * mapper migration.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
        + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
        + "and columns.</p>\n"
        + "<ul>\n"
        + "\t<li><b>Document ID:</b> A unique ID assigned to the uploaded document and the translation process. Must be used when referring to this particular document in subsequent API requests.</li>\n"
        + "\t<li><b>Document Key:</b> A unique key that is used to encrypt the uploaded document as well as the resulting translation on the server side. Must be provided with every subsequent API request regarding this particular document.</li>\n"
        + "</ul>\n"
        + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
        + "<ul>\n"
        + "\t<li><b>body:</b> Response body</li>\n"
        + "\t<li><b>status:</b> HTTP status code</li>\n"
        + "\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n"
        + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(TranslateDocumentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances and filled only in the static block below; both the choices provider
     * and getRequestParams read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift spec moves the JSON fields document_id and document_key into row 0,
        // columns 0 and 1, matching the order in which the two string columns are added. For
        // example, a response with those two fields becomes one row with Document ID in the first
        // column and Document Key in the second.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"document_id\":\"rows[0][0]\",\"document_key\":\"rows[0][1]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Document ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Document Key", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // The raw mapper keeps the response body and adds the X-Trace-ID response header as a
        // string column.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // Adds any mappers registered elsewhere for this operation id, so the list can hold more
        // than these two built-in entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("translateDocument"));
        // Sorting by priority sets both the order of choices in the dialog and which mapper
        // becomes the default for resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes the static MAPPERS list to the shared choices provider logic so the dialog lists
     * exactly the mappers that getRequestParams can pick from.
     */
    private static final class TranslateDocumentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the always-sent values. Optional fields are not checked even when their toggle
     * is on, so an enabled filename, output format or glossary ID may still be null.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are both rejected. A value that is not in the choice list passes this
        // check.
        if (targetLang == null || targetLang.isEmpty()) {
            throw new InvalidSettingsException("Value for “Target Language” is required.");
        }
        // Rejects the empty default, so the node cannot run before a file is chosen.
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        // Guards the mapper lookup in getRequestParams against a missing identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh parameter set on each call from the current field values; nothing is cached
     * between calls.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v2/document");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
        // Each optional field is sent only when its toggle is on, whatever value the field holds,
        // so switching a toggle off drops the field from the request without clearing it.
        if (sourceLangEnabled) {
            builder.addParam(new Param(ParamType.BODY, "source_lang", sourceLang));
        }
        builder.addParam(new Param(ParamType.BODY, "target_lang", targetLang));
        // The selected path is wrapped in a File value instead of being sent as plain text, so the
        // multipart body carries the file itself under the part name "file".
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));
        if (filenameEnabled) {
            builder.addParam(new Param(ParamType.BODY, "filename", filename));
        }
        if (outputFormatEnabled) {
            builder.addParam(new Param(ParamType.BODY, "output_format", outputFormat));
        }
        if (formalityEnabled) {
            builder.addParam(new Param(ParamType.BODY, "formality", formality));
        }
        if (glossaryIdEnabled) {
            builder.addParam(new Param(ParamType.BODY, "glossary_id", glossaryId));
        }
        // Sets JSON as the expected response type, which the Jolt mapping of the structured table
        // relies on.
        builder.setResponseType("application/json");
        // resultFormat is matched against the same MAPPERS list that supplied the dialog choices,
        // so the selected identifier refers to one of these mappers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
