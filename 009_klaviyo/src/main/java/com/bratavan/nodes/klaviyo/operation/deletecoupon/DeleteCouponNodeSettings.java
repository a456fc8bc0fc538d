/*
 * Holds the dialog settings for the coupon delete node: the coupon id, the API revision sent as a
 * header, and the result format that picks a response mapper. Fields are saved and loaded by the
 * DefaultNodeSettings framework. Older saved settings that lack a key get the field default, and a
 * missing resultFormat is migrated to "raw_response". The node model calls validateSettings in
 * configure, and uses getResponseMapper and getResponseType in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.deletecoupon;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class DeleteCouponNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null on a new node, so validateSettings rejects it until an id is entered.
     */
    @Widget(title = "Id",
            description = "The internal id of a Coupon is equivalent to its external id stored within an integration.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * loadDefaultIfAbsent gives saved settings without this key the default revision, the same one
     * a new node starts with.
     */
    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";


    /**
     * Defaults to the first mapper's identifier. This works because the static MAPPERS array is
     * set up when the class loads, before any instance field initializer runs.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" //
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"//
            + "<ul>\n" //
            + "\t<li><b>status:</b> HTTP status code</li>\n" //
            + "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Its identifiers are the allowed values of resultFormat; it holds one mapper built with the
     * builder's defaults.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new SimpleResponseMapper.Builder()
            .build()
        };

    /**
     * Applies only when the saved settings have no resultFormat string, so getString returns its
     * null fallback, and it then supplies "raw_response".
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(s -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null)//
                    .build());
        }
    }

    /**
     * Uses each mapper's identifier as the stored value and its label as the text shown in the
     * dialog's choice list.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    
    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier exactly equals resultFormat; if none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    String getResponseType() {
        // Empty type string passed to the mapper in both configure and execute.
        return "";
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in order and stop at the first failure; with both id and revision empty, only
        // the Id message is reported.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        } else if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        } else if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

}
