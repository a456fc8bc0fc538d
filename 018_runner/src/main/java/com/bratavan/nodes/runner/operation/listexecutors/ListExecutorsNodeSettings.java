/*
 * Holds the dialog settings for listing executors: optional query and sort parameters, each gated
 * by its own checkbox, and the result format that selects a response mapper. The checkbox fields
 * are exposed through BooleanReference classes so @Effect can show the dependent field only while
 * its box is ticked. MAPPERS lists the available mappers; its identifiers feed the dialog choices,
 * the default format and getResponseMapper, so any identifier stored in settings must match one
 * entry. A migration fills in a result format for settings saved without one, and
 * @Migrate(loadDefaultIfAbsent = true) lets settings lacking the other keys load with the field
 * defaults.
 */
package com.bratavan.nodes.runner.operation.listexecutors;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

class ListExecutorsNodeSettings implements DefaultNodeSettings {
	
	// parameters

    // query
    @ValueReference(QEnabledRef.class)
    @Widget(title = "Set Query", description = """
    	Enable to set the optional field <b>Query</b>""")
    @Migrate(loadDefaultIfAbsent = true)
    boolean qEnabled = false;
    
    /**
     * Marker type with no members; it only names the qEnabled value so the Effect on q can refer
     * to it.
     */
    private static final class QEnabledRef implements BooleanReference {
        
    }
    
    /**
     * Shown in the dialog only while qEnabled is true; the model sends it as the "q" parameter
     * only in that case, so a stored value is ignored when the box is off.
     */
    @Widget(title = "Query", description = """

    	""")
    @Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;
    
    // sort
    @ValueReference(SortEnabledRef.class)
    @Widget(title = "Set Sort", description = """
    	Enable to set the optional field <b>Sort</b>""")
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;
    
    private static final class SortEnabledRef implements BooleanReference {
        
    }
    
    /**
     * Defaults to SORT_VALUES[0], "description"; reading a static array declared further down
     * works because static fields are set before any instance is built.
     */
    @Widget(title = "Sort", description = """

    	""")
    @Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    
    /**
     * Offers the fixed SORT_VALUES as the dropdown options, in array order.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }
    
    /**
     * Each sortable field appears once plain and once with a leading "-"; the chosen string is
     * sent verbatim as the "sort" query parameter.
     */
    private static final String[] SORT_VALUES = {
	    	"description",
	    	"-description",
	    	"lastSeenAt",
	    	"-lastSeenAt",
	    	"runCount",
	    	"-runCount"
    };
    
    // user can choose how he wants to present the result of his request
    @Migration(ResponseMapperMigration.class)
    @Widget(
            title = "Result Format",
            description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            		<li><b>Kind:</b> </li>
            		<li><b>Description:</b> </li>
            		<li><b>Tags:</b> </li>
            		<li><b>Version:</b> </li>
            		<li><b>Deletable:</b> </li>
            		<li><b>Status:</b> </li>
            		<li><b>Created At:</b> </li>
            		<li><b>Updated At:</b> </li>
            		<li><b>Paused:</b> </li>
            		<li><b>Last Seen At:</b> </li>
            		<li><b>Run Count:</b> </li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /** Place for storing all possible result format mappers. */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder() //
    	.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"executors\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"description\":\"rows[#2][2]\",\"tags\":\"rows[#2][3]\",\"version\":\"rows[#2][4]\",\"deletable\":\"rows[#2][5]\",\"status\":\"rows[#2][6]\",\"createdAt\":\"rows[#2][7]\",\"updatedAt\":\"rows[#2][8]\",\"paused\":\"rows[#2][9]\",\"lastSeenAt\":\"rows[#2][10]\",\"runCount\":\"rows[#2][11]\"}}}}]")
    	
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
       		.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.IntCellFactory.TYPE).createSpec())
        	.build(),
            
        // Raw Response
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    /**
     * Supplies a value for resultFormat when loading settings that lack that key.
     */
    private static final class ResponseMapperMigration
            implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the stored settings have no "resultFormat" string; such
            // settings then load "raw_response", which getResponseMapper later looks up among the
            // MAPPERS identifiers.
            return Arrays.asList( //
                ConfigMigration.builder(settings -> "raw_response") //
                    // If "resultFormat" is not present, it is set to the raw response mapper
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build() //
            );
        }

    }

    /**
     * Builds the Result Format dropdown from MAPPERS, one choice per mapper with its identifier as
     * value and its label as text, in array order, so the first entry is listed first and is also
     * the field's default.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                .toList();
        }
    }
    
    /**
     * Returns the first mapper whose identifier equals resultFormat. The first entry uses a Jolt
     * shift spec that turns each element of the response's "executors" array into one row and puts
     * its twelve fields at column positions 0 to 11, matching the order of the twelve body columns
     * added after it; changing one list without the other would misalign the columns.
     */
    ResponseMapper getResponseMapper() {
        // orElseThrow raises NoSuchElementException when resultFormat matches no identifier in
        // MAPPERS.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * Checks only that a result format is set; q and sort are not validated here.
     */
    void validateSettings() throws InvalidSettingsException{
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Always JSON; execute uses it for the accept header, and both execute and configure pass it
     * to the mapper.
     */
    String getResponseType(){
        return "application/json";
    }
}
