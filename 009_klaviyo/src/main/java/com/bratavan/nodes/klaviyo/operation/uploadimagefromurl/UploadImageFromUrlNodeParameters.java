/*
 * Holds the dialog settings for the upload-image-from-URL request and turns them into HTTP request
 * parameters. The framework fills the fields from saved settings, using a custom persistor for the
 * field array. validate checks the required text fields. getRequestParams then builds a POST to
 * /api/images with optional fields[image] query values, a revision header and a JSON body. The
 * static MAPPERS list is filled and sorted once; it both supplies the Result Format choices and is
 * searched by the selected identifier to decide how the response becomes a table.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromurl;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class UploadImageFromUrlNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field array as a plain string array under one key, so only each element's text is
     * saved.
     */
    private static final class Fields_ImagePersistor
        implements NodeParametersPersistor<Fields_Image[]> {

        /**
         * Resolves to "format", the first allowed value, and is used both when the key is absent
         * on load and for the field's initial value.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsImage";

        /**
         * When the key is absent, load returns a one-element array holding the default, so such
         * settings load as if only "format" were chosen; otherwise each stored string becomes one
         * element.
         */
        @Override
        public Fields_Image[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY,
                    new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(text -> new Fields_Image(text))
                .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(final Fields_Image[] obj,
            final NodeSettingsWO settings) {
            final var stringArray =
                Arrays.stream(obj).map(e -> e.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor owns, so the framework can map it to the widget.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One row of the array widget; wrapping the string in a group lets the widget add and remove
     * rows, each with a dropdown of the allowed values.
     */
    static final class Fields_Image implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider
            implements
            StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }

        /**
         * Starts with no value selected.
         */
        Fields_Image() {
            this(null);
        }

        Fields_Image(final String text) {
            this.text = text;
        }
    }

    /**
     * Gates the query parameter: getRequestParams adds fields[image] values only when this is
     * true, and the Effect shows the array widget only then.
     */
    @Widget(title = "Set Fields[image]",
        description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element becomes a separate fields[image] query parameter, in array order, and
     * duplicates are sent as given; the default is one element holding "format".
     */
    @Widget(title = "Fields[image]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class,
        type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage =
        new Fields_Image[] {new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each element; index 0 also serves as the default.
     */
    private static final String[] FIELDS_IMAGE_VALUES = new String[] {//
        "format", //
        "hidden", //
        "id", //
        "image_url", //
        "name", //
        "size", //
        "updated_at" //
    };

    /**
     * Sent as the revision header on every request; validate rejects null or empty values.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";
    /**
     * Passed unchanged as the JSON request body.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;
    /**
     * Defaults to the identifier of the first mapper after sorting, which is the one with the
     * lowest priority value; instance initialization runs after the static block, so the list is
     * already sorted here.
     */
    @Widget(title = "Result Format",
        description = """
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
    @ChoicesProvider(UploadImageFromUrlNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block below and shared by the choices provider and
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift copies data.type, data.id, data.attributes and data.links into columns 0 to 3
        // of a single row, in the same order as the four columns declared after it; for example, a
        // response whose data has type image and id 7 yields one row with Type image and Id 7.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]\
                    """) //
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE) //
                .createSpec()) //
            .build());
        // Offers the unparsed response body as a second format.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
        );
        // Adds any mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("upload_image_from_url"));

        // Sorting fixes both the order of the choices and which mapper is the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class UploadImageFromUrlNodeParametersResponseMapperChoicesProvider
        extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only revision and resultFormat are checked here; the widget annotations carry the other
     * constraints.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request in a fixed sequence: method and path, optional query values, header,
     * body, response type, and finally the mapper chosen by resultFormat. For example, with
     * fieldsImageEnabled true and fieldsImage holding id and name, two query parameters are added,
     * fields[image]=id and fields[image]=name.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/images");
        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage).forEach(
                value -> builder.addParam(new Param(ParamType.QUERY, "fields[image]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
