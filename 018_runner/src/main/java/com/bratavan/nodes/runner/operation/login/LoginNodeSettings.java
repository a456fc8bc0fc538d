/*
 * Holds the dialog settings for the login request: the JSON body to send, and which response
 * mapper turns the reply into a table. Two mappers are fixed in MAPPERS. The dialog lists them
 * through the choices provider, and the stored identifier selects one in getResponseMapper. The
 * node model calls validateSettings and getResponseType alongside that lookup. A migration and a
 * load-default rule let settings saved without these fields still load.
 */
package com.bratavan.nodes.runner.operation.login;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextAreaWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

@SuppressWarnings("restriction")
class LoginNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Offers each mapper's identifier as the stored value and its label as the display text, in
	 * MAPPERS order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}

	}

	/**
	 * Settings saved before this field existed load the example body instead of failing.
	 */
	@TextAreaWidget(rows = 15)
	@Migrate(loadDefaultIfAbsent = true)
	@Widget(title = "Body", description = """

			""")
	String body = BODY_DEFAULT_VALUE;

	/**
	 * This is static, so it is filled from the body_example.json resource beside this class during
	 * class initialization, before any instance's body initializer reads it.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LoginNodeSettings.class);

	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	
	/**
	 * Defaults to the first mapper's identifier, so the token table is used unless the user picks
	 * another format.
	 */
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Widget(title="Result Format", description = "<p>Specify how the response should be mapped to the table output. "
			+ "The following formats are available:</p>\n" + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n"
			+ "<ul>\n"
				+ "	<li><b>Token:</b> </li>\n"
			+ "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n"
				+ "	<li><b>body:</b> Response body</li>\n"
				+ "	<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Order matters, because index 0 is both the default format and the first choice. The first
	 * mapper's Jolt shift moves the reply's top-level token value to row 0, column 0, which fills
	 * its single Token string column. The second mapper keeps the raw body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"token\":\"rows[0][0]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Token", StringCell.TYPE).createSpec())
				.build(),
			new SimpleResponseMapper.Builder().withBody().build(),
	};
	
	/**
	 * Applies only when the saved settings have no resultFormat key, and in that case sets the
	 * value to raw_response.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
			);
		}

	}
	
	/**
	 * Picks the first mapper whose identifier equals the stored value; a value that matches none,
	 * such as an unrecognised saved string, makes orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Checks only that a value is present; whether it names a known mapper is left to
	 * getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The value is fixed, so the accept header and the mapper always use JSON.
	 */
	String getResponseType() {
		return "application/json";
	}
}
