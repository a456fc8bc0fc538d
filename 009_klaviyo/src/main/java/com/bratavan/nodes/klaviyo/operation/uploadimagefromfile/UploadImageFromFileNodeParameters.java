/*
 * Holds the dialog settings for the image upload node and turns them into one multipart POST
 * request. Each optional field comes as a pair: a boolean whose BooleanReference shows or hides
 * the field in the dialog, and the field itself. getRequestParams reads the same boolean to decide
 * whether that field is sent. validate rejects settings that lack a revision, a file or a result
 * format. The static MAPPERS list, sorted by priority, supplies the result format choices and the
 * default choice, and getRequestParams looks up the mapper in it by the chosen identifier.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromfile;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSelectionWidget;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.FileSystemOption;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.SingleFileSelectionMode;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.WithFileSystem;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Upload an image from a file.
 * <p>
 * If you want to import an image from an existing url or a data uri, use the Upload Image From URL endpoint instead.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>100/m</tt><br/>Daily: <tt>100/d</tt><br/><br/><i>Scopes</i>:<br/><tt>images:write</tt>
 */
final class UploadImageFromFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field array as a plain string array under a single settings key, so each element
     * is saved as its text only.
     */
    private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {

        static final String CONFIG_KEY = "fieldsImage";
        static final String DEFAULT_ELEMENT_VALUE = UploadImageFromFileNodeParameters.FIELDS_IMAGE_VALUES[0];

        @Override
        public Fields_Image[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key loads as a one-element array holding the first allowed value,
            // "format", which matches the field's initial value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Image::new)
                .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(final Fields_Image[] obj, final NodeSettingsWO settings) {
            // Each element is reduced to its text. The load method turns the texts back into
            // elements in the same order.
            var stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports one config path, because the whole array lives under that one key.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps a single string so the array widget can show each element as its own dropdown row.
     */
    static final class Fields_Image implements WidgetGroup {

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Each row offers the same seven fixed names.
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        Fields_Image() {
        }

        Fields_Image(final String text) {
            this.text = text;
        }
    }

    /**
     * Ties the checkbox below to the SHOW effect on the sparse fieldset array.
     */
    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    /**
     * Hidden in the dialog unless the checkbox is set, and sent only when it is set. Each element
     * becomes its own query parameter.
     */
    @Widget(title = "Fields[image]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = new Fields_Image[] { new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The order matters: index 0 is the default element for both the persistor and the field
     * initializer.
     */
    private static final String[] FIELDS_IMAGE_VALUES =
        new String[] { "format", "hidden", "id", "image_url", "name", "size", "updated_at" };

    /**
     * Sent as a request header. The widget blocks an empty value in the dialog, and validate
     * checks it again when settings are applied.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Limited to a single file on the local file system. The empty default makes validate fail
     * until a file is chosen.
     */
    @Widget(title = "File", description = """
            The image file to upload. Supported image formats: jpeg,png,gif. Maximum image size: 5MB.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @FileSelectionWidget(SingleFileSelectionMode.FILE)
    @WithFileSystem(FileSystemOption.LOCAL)
    String file = "";

    private static final class NameEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Name", description = "Enable to set the optional field <b>Name</b>")
    @ValueReference(NameEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean nameEnabled = false;

    /**
     * Sent as a multipart body part only when nameEnabled is true. The null default is never sent
     * while the checkbox stays off.
     */
    @Widget(title = "Name", description = """
            A name for the image.  Defaults to the filename if not provided.  If the name matches an existing image, a suffix will be added.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NameEnabledRef.class, type = Effect.EffectType.SHOW)
    String name = null;

    private static final class HiddenEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Hidden", description = "Enable to set the optional field <b>Hidden</b>")
    @ValueReference(HiddenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean hiddenEnabled = false;

    /**
     * Kept as a string that is picked from boolean choices. It is sent as a body part only when
     * hiddenEnabled is true.
     */
    @Widget(title = "Hidden", description = """
            If true, this image is not shown in the asset library.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = HiddenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(HiddenPersistor.class)
    String hidden = "false";

    /**
     * Reuses the shared boolean persistor and only supplies the settings key.
     */
    private static final class HiddenPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "hidden";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * The default is the identifier of whichever mapper sorts first by priority. That may not be
     * the structured table mapper if an extension mapper has a lower priority.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The ID of the image</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UploadImageFromFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and never changed afterwards. It is shared by the
     * choices provider and by getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links into row 0,
        // columns 0 to 3. The indices must match the order of the four body columns added next.
        // For example, {"data":{"type":"image","id":"7",...}} yields the row "image", "7",
        // attributes JSON, links JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]\
                    """)
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw mapper that returns the body with the status code in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers contributed for this operation id, so the list can hold more than the
        // two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("upload_image_from_file"));
        // The sort sets both the dropdown order and the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UploadImageFromFileNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog choices and the mapper lookup in
            // getRequestParams use the same entries.
            return MAPPERS;
        }
    }

    /**
     * Checks the fields in a fixed order and throws on the first missing one, so only one message
     * is reported at a time.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/image-upload");
        // Repeats the same query key once per element. For example, the elements "id" and "name"
        // produce fields[image]=id and fields[image]=name.
        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage).forEach(
                value -> builder.addParam(new Param(ParamType.QUERY, "fields[image]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // The body type is set to multipart before the body parts are added, because the file has
        // to be sent as a part and not as JSON.
        builder.setBodyType(BodyType.MULTIPART);
        // The stored path string is wrapped in a File, so the path chosen in the dialog is what
        // gets uploaded.
        builder.addParam(new Param(ParamType.BODY, "file", new File(file)));
        if (nameEnabled) {
            builder.addParam(new Param(ParamType.BODY, "name", name));
        }
        if (hiddenEnabled) {
            builder.addParam(new Param(ParamType.BODY, "hidden", hidden));
        }
        // Sets the expected response content type that the builder records for the request.
        builder.setResponseType("application/vnd.api+json");
        // Picks the mapper whose identifier equals resultFormat from the same list that the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
