/*
 * Holds the dialog settings for the user lookup: the user id and the response mapper that turns
 * the reply into a table. MAPPERS is the one list of result formats. The choices provider offers
 * its entries in the dialog, resultFormat stores the chosen identifier, and getResponseMapper
 * looks that identifier up again for configure and execute. A migration fills in a result format
 * for saved settings that lack one.
 */
package com.bratavan.nodes.runner.operation.getuser;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * <p>
 * Node settings for GetUser operation
 * </p>
 * 
 *  <p>
 *  The ID for a User
 *  </p>
 *    
 */
@SuppressWarnings("restriction")
class GetUserNodeSettings implements DefaultNodeSettings {

	/**
	 * With loadDefaultIfAbsent, settings saved without this key load as null, which
	 * validateSettings rejects; the text widget also flags an empty value in the dialog.
	 */
	@Widget(title = "ID",
	        description = """
	            	Stringified ObjectId (hexadecimal string with 24 characters).
	            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
	            """)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

    /**
     * Defaults to the first mapper's identifier; MAPPERS is static and so is initialised before
     * any instance exists, which makes this forward reference legal.
     */
    @Widget(title = "Result Format",
            description = """
                	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
                	and columns.</p>
                	<ul>
                		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
                See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
                		<li><b>Kind:</b> </li>
                		<li><b>Email:</b> </li>
                		<li><b>Role:</b> </li>
                		<li><b>Confirmed At:</b> </li>
                		<li><b>Last Login At:</b> </li>
                		<li><b>Created At:</b> </li>
                		<li><b>Updated At:</b> </li>
                		<li><b>Deletable:</b> </li>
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
     * Order matters, because index 0 is the default format. Its Jolt shift sends the JSON keys
     * _id, kind, email, role, confirmedAt, lastLoginAt, createdAt, updatedAt and deletable to
     * rows[0][0] through rows[0][8]. The nine body columns are added in that same order, so _id
     * lands in ID and deletable in the boolean Deletable column. Changing one list without the
     * other shifts values into the wrong columns.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Email", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Role", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Builds one choice per mapper in array order, using the mapper's identifier as the stored
	 * value and its label as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * When saved settings hold no resultFormat string, getString returns the null default, the
     * matcher fires and the value loads as raw_response; settings that already hold a value are
     * left untouched.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((NodeSettingsRO s) -> "raw_response")
                    .withMatcher(s -> s.getString("resultFormat", null) == null).build());
        }
    }

    ResponseMapper getResponseMapper() {
        // Searches linearly by identifier. If resultFormat names no entry, for instance a migrated
        // raw_response that matches no mapper, orElseThrow raises NoSuchElementException in
        // configure or execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

	/**
	 * Only checks that both values are present; whether resultFormat names a real mapper only
	 * surfaces later, in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    String getResponseType() {
		// Sent as the Accept header and passed to the mapper when it builds both the spec and the
		// table.
		return "application/json";
    }

}
