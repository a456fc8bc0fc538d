/*
 * Holds the dialog settings for the bulk-import profile ID request and picks how its response
 * becomes a table. The widget annotations drive the dialog: checkboxes toggle visibility of the
 * optional paging fields, and a choices provider fills the format list from MAPPERS. The node
 * model calls validateSettings and getResponseMapper, and a ConfigMigration supplies a format for
 * saved settings that have no resultFormat key.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetProfileIdsForBulkImportProfilesJobNodeSettings implements DefaultNodeSettings {

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

    	@Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Choices are built from MAPPERS in array order, so the dialog offers exactly the
            // identifiers getResponseMapper can match.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    /**
     * Starts as null, so a fresh node fails validateSettings until an id is entered; the dialog
     * also checks that it is non-empty.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * The ValueReference feeds the Effect on pageCursor, which shows that field only while this
     * flag is true; the node model adds page[cursor] only when it is set.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }
    
    @Widget(title = "Page[cursor]", description="For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The dialog limits this to 1 through 100; the value, 20 by default, is sent only if
     * pageSizeEnabled is true.
     */
    @Widget(title = "Page[size]", description="Default: 20. Min: 1. Max: 100.\n")
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class,
                maxValidation = Page_SizeMaxValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    int pageSize = 20;

    /**
     * Supplies the lower bound of 1 for the page size widget; Page_SizeMaxValidation below
     * supplies the upper bound of 100.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 100;
        }
    }
    
    /**
     * Sent unchanged as the revision request header; the dialog and validateSettings both require
     * it to be non-empty.
     */
    @Widget(title = "Revision", description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Checks run in the order id, revision, result format and stop at the first failure, so a node
     * missing both id and revision reports only the id; an empty string counts the same as null.
     */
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

    /**
     * Stores the identifier of one MAPPERS entry; new instances take the first entry, the
     * structured table.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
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

    /**
     * When saved settings have no resultFormat value, it loads as "raw_response" instead of the
     * first mapper's identifier that new nodes get.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.<String> builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build()
					);
		}
    }

    /**
     * The Jolt shift spec turns each element of the data array into one row, with #2 taking that
     * element's index as the row number, type in column 0 and id in column 1, matching the Type
     * and Id columns declared after it. As a static array it is filled when the class loads,
     * before the resultFormat initializer reads MAPPERS[0].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            // Create an instance of the TransformToTableMapper
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build(),
            // Create an instance of the SimpleResponseMapper
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

    /**
     * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
     * raises NoSuchElementException, which configure and execute do not catch.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Always the JSON:API media type; the node model sends it as the accept header and gives it to
     * the mapper for both the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }




}
