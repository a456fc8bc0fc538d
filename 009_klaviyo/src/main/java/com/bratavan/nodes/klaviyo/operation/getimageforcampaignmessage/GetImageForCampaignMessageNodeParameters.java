/*
 * Holds the dialog settings for the campaign-message image request and turns them into HTTP
 * request parameters. The user sets the message id, an optional sparse-fieldset list and an API
 * revision, and picks a result format from the mappers collected in the static MAPPERS list.
 * validate checks the required strings, then getRequestParams builds the path, query and header
 * parameters and selects the mapper whose identifier matches resultFormat. The custom persistor
 * stores the fieldset list under its own key as plain strings.
 */
package com.bratavan.nodes.klaviyo.operation.getimageforcampaignmessage;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetImageForCampaignMessageNodeParameters implements HttpRequestNodeParameters {

    /** Stores the selected fields as a plain string array. */
    private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {

        /**
         * Resolves to "format", the first allowed value, and is used both as the load fallback and
         * as the field's initial single entry.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing from the settings, the load yields a one-element array holding
            // the default value rather than an empty array. Each stored string is wrapped back
            // into a Fields_Image.
            return Arrays.stream(
                            settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Image::new)
                    .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(final Fields_Image[] obj, final NodeSettingsWO settings) {
            // Writes only each element's text, so the settings hold a String[] under CONFIG_KEY
            // and load can rebuild the elements from it.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the settings framework knows where
            // the array lives.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the fieldset array, shown as a single dropdown whose choices are the fixed
     * FIELDS_IMAGE_VALUES list.
     */
    static final class Fields_Image implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }

        /**
         * The settings framework needs the no-argument constructor to create empty elements, for
         * example when the user clicks Add.
         */
        Fields_Image() {}

        Fields_Image(final String text) {
            this.text = text;
        }
    }

    /**
     * Starts as null, so a new node fails validate until an id is entered. The widget's non-empty
     * check gives earlier feedback in the dialog.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Controls whether the fieldset array is shown in the dialog and also whether getRequestParams
     * sends any fields[image] parameter at all.
     */
    @Widget(
            title = "Set Fields[image]",
            description = """
                Enable to set the optional field <b>Fields[image]</b>""")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef implements BooleanReference {}

    @Widget(title = "Fields[image]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = {new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The allowed sparse-fieldset names, used by the choices provider and, through index 0, as the
     * default entry.
     */
    private static final String[] FIELDS_IMAGE_VALUES = {
        "format", "hidden", "id", "image_url", "name", "size", "updated_at"
    };

    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(
            title = "Result Format",
            description =
                    """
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetImageForCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and then only read. The dialog choices and the
     * request's mapper selection both use this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes and data.links into cells 0 to
        // 3 of a single row. Their order must match the four body columns added below. Attributes
        // and Links are JSON columns because they hold nested objects.
        MAPPERS.add(
                new TransformToTableMapper.Builder()
                        .useJoltMapping(
                                """
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
                        .addBodyColumn(
                                new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                        .build());
        // Adds the raw-response option, which returns the body in one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extra mappers registered for this operation id, so the list can be longer
        // than the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_image_for_campaign_message"));
        // Sorts by ascending priority. List.sort is stable, so mappers with equal priority keep
        // the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes MAPPERS to the Result Format dropdown, so the dialog offers exactly the mappers that
     * getRequestParams can select.
     */
    private static final class GetImageForCampaignMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in order and throw at the first failure, so only one missing value is
        // reported at a time, starting with the id.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        } else if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        } else if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled by the PATH parameter named "id" added next.
        builder.setPath("/api/campaign-messages/{id}/image");
        builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
        // Adds one query parameter per array entry, each named fields[image]. For example, entries
        // "format" and "name" give two parameters with that same name. Nothing is added while the
        // option is off.
        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage)
                    .forEach(
                            s ->
                                    builder.addParam(
                                            new Param(
                                                    HttpRequestNodeParameters.ParamType.QUERY,
                                                    "fields[image]",
                                                    s.text)));
        }
        // The endpoint revision is sent as a request header, not as a query parameter.
        builder.addParam(
                new Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the stored identifier together with the full list, so the mapper chosen in the
        // dialog is the one that shapes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
