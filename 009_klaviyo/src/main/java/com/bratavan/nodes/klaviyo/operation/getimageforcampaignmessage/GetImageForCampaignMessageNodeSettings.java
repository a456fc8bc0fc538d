/*
 * Holds the dialog settings for the campaign message image request: the message Id, an optional
 * list of image fields, the API revision and the result format. The model reads id, fieldsImage
 * and revision to build the request. It calls validateSettings from configure and takes the table
 * mapper and accept header from getResponseMapper and getResponseType. The field list is stored as
 * a plain string array by its own persistor, and a toggle decides whether the list is shown and
 * sent.
 */
package com.bratavan.nodes.klaviyo.operation.getimageforcampaignmessage;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings({"restriction", "squid:S1192", "squid:S3400"})
class GetImageForCampaignMessageNodeSettings implements DefaultNodeSettings {

    // --- parameters ---

    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    // The model adds fields[image] parameters only when this toggle is on, and its reference also
    // drives whether the list is shown.
    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;
    // Marker reference that ties the value of the toggle to the SHOW effect on fieldsImage.
    private static final class FieldsImageEnabledRef implements BooleanReference {}

    // Both the dropdown choices and the default list entry come from this array, so index 0, name,
    // is the default field.
    private static final String[] FIELDS_IMAGE_VALUES = {"name", "image_url", "format", "size", "hidden", "updated_at"};
    // Starts with one entry, name. Rows may repeat or be removed, and each row is sent as its own
    // query parameter.
    @Widget(title = "Fields[image]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = new Fields_Image[] {new Fields_Image(FIELDS_IMAGE_VALUES[0])};
    // One list row that wraps a single chosen field name, so the array widget can add and remove
    // rows.
    static final class Fields_Image implements WidgetGroup {
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;
        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            /**
             * Every row offers the same fixed choices, in the order of FIELDS_IMAGE_VALUES.
             */
            @Override() public List<String> choices(DefaultNodeSettingsContext context) { return Arrays.asList(FIELDS_IMAGE_VALUES); }
        }

        Fields_Image() {}
        Fields_Image(String text) { this.text = text; }
    }
    // Stores the rows as one string array under fieldsImage rather than as nested groups. Rows
    // name and size save as [name, size] and load back into two rows in the same order.
    private static final class Fields_ImagePersistor implements NodeSettingsPersistor<Fields_Image[]> {
        static String CONFIG_KEY = "fieldsImage";

        @Override() public Fields_Image[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Image::new).toArray(Fields_Image[]::new);
        }

        @Override() public void save(Fields_Image[] obj, NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * fieldsImage is the only config key this persistor reads or writes.
         */
        @Override() public String[][] getConfigPaths() { return new String[][]{{CONFIG_KEY}}; }
    }

    // Sent unchanged as the revision header, and validateSettings rejects it when it is null or
    // empty.
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // --- result format ---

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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // Offers one choice per mapper in MAPPERS order, with the identifier of each mapper as the
    // value and its label as the shown text.
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(mapper -> new TypedStringChoice(mapper.identifier(), mapper.label(), null)).toList();
        }
    }

    // Saved settings with no resultFormat key load the value raw_response instead of the
    // identifier of the first mapper.
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    // Index 0, the default, builds the structured table. Its Jolt shift copies data.type, data.id,
    // data.attributes and data.links into row 0, columns 0 to 3, and these must match the order in
    // which the four body columns are added. Attributes and Links stay JSON cells. Index 1 is the
    // simple mapper built with the body.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    // --- utility methods ---

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If none matches,
        // orElseThrow throws NoSuchElementException, which neither configure nor execute catches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // Only null and empty values are rejected, so a value of only spaces passes every check.
    void validateSettings() throws InvalidSettingsException {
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

    // This fixed JSON:API media type is used both as the accept header and as the type handed to
    // the mapper.
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
