/*
 * Holds the dialog settings for the run log request: a required run id, optional skip and limit
 * values, and the result format. Each optional number has a toggle whose value reference drives a
 * Show effect, so the number field appears only while the toggle is on. The model reads the same
 * toggles to decide whether to send each query parameter. MAPPERS is the single list behind the
 * format choices, the default format and the lookup in getResponseMapper. A migration fills in
 * "raw_response" for saved settings that lack a format.
 */
package com.bratavan.nodes.runner.operation.getlog;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetLogNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null and loads that default when absent from saved settings; both the widget's
     * non-empty rule and validateSettings reject an empty id.
     */
    @Widget(title = "ID", description = "	Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Bound through SkipEnabledRef to the Show effect on skip, and read by the model to decide
     * whether "skip" is sent.
     */
    @Widget(title = "Set Skip", description = "Enable to set the optional field <b>Skip</b>")
    @ValueReference(SkipEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean skipEnabled = false;

    /**
     * Marker type that links the skipEnabled value to the Show effect on skip.
     */
    private static final class SkipEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the "skip" query parameter only while skipEnabled is true, whatever value it holds.
     */
    @Widget(title = "Skip", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SkipEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int skip = 0;

    /**
     * Bound through LimitEnabledRef to the Show effect on limit, and read by the model to decide
     * whether "limit" is sent.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the "limit" query parameter only while limitEnabled is true; the default 0 is not
     * sent unless the toggle is on.
     */
    @Widget(title = "Limit", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget
    int limit = 0;

    /**
     * Static fields are set when the class loads, before any instance exists, so MAPPERS[0] is
     * ready here even though it is declared below.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n	<li><b>Chunks:</b> </li>\n	<li><b>Logs:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n	<li><b>body:</b> Response body</li>\n	<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format, and the dialog lists the choices in array order. The Jolt
     * shift moves "chunks" to row 0 column 0 and "logs" to row 0 column 1, so the result is one
     * row. That row must match the body column order below: Chunks as a double, Logs as JSON.
     */
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"chunks\":\"rows[0][0]\",\"logs\":\"rows[0][1]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Chunks", DoubleCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Logs", JSONCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

    // settings saved without a result format fall back to the raw response
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        /**
         * The matcher picks configs without a "resultFormat" string, and the builder sets the
         * field to "raw_response" for them.
         */
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays
                .asList(
                    ConfigMigration
                        .builder((settings) -> "raw_response")
                        .withMatcher((t) -> t.getString("resultFormat", null) == null)
                        .build()
                );
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Each mapper's identifier becomes the stored value and its label the text shown in
            // the dialog.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; orElseThrow throws
        // NoSuchElementException when none does, including a null format.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure, so a missing id or format fails before any request is sent.
     */
    void validateSettings() throws InvalidSettingsException {

        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Used both as the accept header and as the format hint passed to the mapper.
     */
    String getResponseType() {
        return "application/json";
    }
}
