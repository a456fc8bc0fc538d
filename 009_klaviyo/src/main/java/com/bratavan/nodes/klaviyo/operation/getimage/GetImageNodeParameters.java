/*
 * Holds the dialog settings for the image lookup node and turns them into a request description.
 * The framework fills the fields from saved settings, and the sparse-fieldset array goes through
 * its own persistor as a flat string list. validate() rejects missing required text, and
 * getRequestParams() assembles the method, path, path, query and header params and the chosen
 * response mapper. A static mapper list is shared by the Result Format choices and by request
 * building: a Jolt-based table mapper, a raw body mapper and any extension mappers registered for
 * get_image, all sorted by priority.
 */
package com.bratavan.nodes.klaviyo.operation.getimage;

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

@SuppressWarnings("restriction")
final class GetImageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so an untouched dialog fails validate(); loadDefaultIfAbsent lets settings
     * saved without this key still load.
     */
    @Widget(title = "Id", description = """
            The ID of the image
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Drives two things: the Effect that shows the Fields[image] array, and the check in
     * getRequestParams() that decides whether any fields[image] query params are sent.
     */
    @Widget(title = "Set Fields[image]", description = """
            Enable to set the optional field <b>Fields[image]</b>""")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding FIELDS_IMAGE_VALUES[0], "format", which is the same default the
     * persistor uses when the key is missing.
     */
    @Widget(title = "Fields[image]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Image[] fieldsImage = new Fields_Image[] { new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * One array row holding a single field name; the no-argument constructor leaves text null.
     */
    static final class Fields_Image implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Wraps the shared array without copying it, so the choices keep the order of
                // FIELDS_IMAGE_VALUES.
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }

        Fields_Image() {
        }

        Fields_Image(final String text) {
            this.text = text;
        }
    }

    /**
     * Index 0 also serves as the default element, so reordering this array changes the default
     * row.
     */
    private static final String[] FIELDS_IMAGE_VALUES = new String[] { "format", "hidden", "id", "image_url", "name",
            "size", "updated_at" };

    /**
     * Saves the rows as one string array under CONFIG_KEY instead of as nested groups.
     */
    private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields one row with the default value; a stored empty array loads as
            // zero rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Image::new) //
                    .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(final Fields_Image[] obj, final NodeSettingsWO settings) {
            // Each row's text is copied as is, so a row with null text becomes a null entry in the
            // saved array.
            final String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(t -> new String[t]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Sent as the revision header on every request; null or empty fails validate().
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of MAPPERS.get(0). The static block has already filled and sorted
     * the list before any instance exists, so this is the mapper with the smallest priority value.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the image</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetImageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once during class initialisation and returned as is by the choices provider, so the
     * dialog and getRequestParams() use the same list.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        //@formatter:off
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        //@formatter:on

        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Extension mappers are appended after the two built-in ones. List.sort is stable, so
        // mappers with equal priority keep this insertion order, while an extension with a lower
        // priority value moves ahead and becomes the default Result Format.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_image"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetImageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // Checks the three required text settings in this order and stops at the first one that is
        // missing; an empty string counts as missing just like null.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Params are added in a fixed order: the path id, then the optional fields[image] query
        // params, then the revision header.
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/images/{id}");

        // Named "id" to match the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));

        // With the toggle on, each row adds its own fields[image] param, so rows "id" and "name"
        // give two params with the same name. With the toggle off, the stored rows are kept but
        // not sent.
        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage) //
                    .forEach( //
                            value -> builder.addParam(new Param(ParamType.QUERY, "fields[image]", value.text)) //
                    ); //
        }

        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the shared sorted list and the stored identifier to the builder to choose the
        // response mapper, the same list the Result Format choices come from.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
