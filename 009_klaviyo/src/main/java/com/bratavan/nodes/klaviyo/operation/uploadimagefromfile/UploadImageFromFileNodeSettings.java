/*
 * Defines the dialog settings of a node that uploads an image file and turns them into what the
 * node needs: a revision string, a file path, a result format, and optional name and hidden
 * values. The name and hidden fields are each shown only while their enable checkbox is ticked.
 * The hidden value is a "true" or "false" string in the dialog but is stored as a boolean by its
 * own persistor. The result format picks one of two response mappers by identifier:
 * getResponseMapper looks it up, validateSettings rejects empty required values, and
 * getResponseType gives the media type.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromfile;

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
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.LocalFileReaderWidget;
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

class UploadImageFromFileNodeSettings implements DefaultNodeSettings {

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "File", description = """
            The image file to upload. Supported image formats: jpeg,png,gif. Maximum image size: 5MB.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @LocalFileReaderWidget()
    String file = "";

    @Widget(title = "Set Name", description = "Enable to set the optional field <b>Name</b>")
    @ValueReference(NameEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean nameEnabled = false;

    /**
     * Marker type that links nameEnabled's value to the effect on the name field.
     */
    private static final class NameEnabledRef implements BooleanReference {}

    @Widget(title = "Name", description = """
            A name for the image.  Defaults to the filename if not provided.  If the name matches an existing image, a suffix will be added.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = NameEnabledRef.class, type = Effect.EffectType.SHOW)
    String name = null;

    @Widget(title = "Set Hidden", description = "Enable to set the optional field <b>Hidden</b>")
    @ValueReference(HiddenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean hiddenEnabled = false;

    /**
     * Marker type that links hiddenEnabled's value to the effect on the hidden field.
     */
    private static final class HiddenEnabledRef implements BooleanReference {}

    @Persistor(HiddenPersistor.class)
    @Widget(title = "Hidden", description = """
            If true, this image is not shown in the asset library.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = HiddenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(HiddenChoicesProvider.class)
    String hidden = "false";

    private static final class HiddenChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            // Uses the Boolean.toString spellings, so the choices are exactly "true" and "false",
            // the same strings HiddenPersistor.load returns.
            return Arrays.asList(Boolean.TRUE.toString(), Boolean.FALSE.toString());
        }
    }

    // Stores the selected string choice as a boolean config entry.
    private static final class HiddenPersistor implements NodeSettingsPersistor<String> {
        /**
         * Single config key for the boolean; getConfigPaths reports this same key so the framework
         * knows where the field is stored.
         */
        static String CONFIG_KEY = "hidden";

        @Override
        public String load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Turns the stored boolean back into "true" or "false", one of the two choices the
            // dialog offers.
            return Boolean.toString(settings.getBoolean(CONFIG_KEY));
        }

        @Override
        public void save(final String obj, final NodeSettingsWO settings) {
            // Boolean.parseBoolean ignores case and yields false for anything else, including
            // null: "TRUE" saves true, "yes" saves false.
            settings.addBoolean(CONFIG_KEY, Boolean.parseBoolean(obj));
        }

        @Override
        public String[][] getConfigPaths() {
            // One path made of one element, the key that load and save use.
            return new String[][] { { CONFIG_KEY } };
        }
    }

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

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // One choice per mapper in array order, with the identifier as the stored value and
            // the label as the shown text.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    // Settings saved without a result format fall back to the raw response.
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when no resultFormat string is stored, and for those settings
            // the loaded value becomes "raw_response".
            return Arrays.asList(ConfigMigration.<String> builder(settings -> "raw_response")
                .withMatcher(settings -> settings.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Index 0 is the default structured mapper. Its Jolt shift moves data.type, data.id,
     * data.attributes and data.links into row 0, columns 0 to 3, matching the four body columns
     * added below in the same order. For a body {"data":{"type":"t","id":"7",...}} this gives one
     * row with Type "t", Id "7", and Attributes and Links as JSON cells.
     */
    private static final ResponseMapper[] MAPPERS = { //
        new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build(),
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build(), //
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat; orElseThrow raises
     * NoSuchElementException when none matches, so resultFormat must hold one of the identifiers
     * the choices provider offers.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Checks revision, then file, then result format, and reports only the first one that is null
     * or empty.
     */
    void validateSettings() throws InvalidSettingsException {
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

    /**
     * The JSON:API media type, the same for every result format.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
