/*
 * Holds the dialog settings for the cron check: a flag, an expression that is sent only while the
 * flag is on, and the chosen result format, which selects one of two response mappers. The flag
 * drives both the dialog, where the expression field shows only while it is set, and the request
 * the node model builds. MAPPERS is the one list behind the format choices, the default format and
 * getResponseMapper. When older saved settings lack the flag or the expression, they load
 * defaults, and a missing format becomes "raw_response".
 */
package com.bratavan.nodes.runner.operation.croncheck;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;

class CronCheckNodeSettings implements DefaultNodeSettings {

	/**
	 * Off by default, so a request made without changing it carries no expression parameter.
	 */
	@Widget(title = "Set Expression", description = "Enable to set the optional field <b>Expression</b>")
	@ValueReference(ExpressionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean expressionEnabled = false;
	
	/**
	 * Reference type through which the expression widget's Effect reads this flag's current value.
	 */
	private static final class ExpressionEnabledRef implements BooleanReference {}

	/**
	 * Hidden until the flag is set. Because the default is null, turning the flag on without
	 * typing anything makes the model send the text "null".
	 */
	@Widget(title = "Expression", description = "\n")
	@Effect(predicate = ExpressionEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String expression = null;

	/**
	 * Offers each entry of MAPPERS in array order, with its identifier as the stored value and its
	 * label as the text shown.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	/**
	 * Settings saved with no "resultFormat" key are loaded with "raw_response" rather than the
	 * field default, which is the identifier of MAPPERS[0].
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Defaults to the first mapper, the structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Timeout:</b> </li>
				<li><b>Next Run:</b> </li>
				<li><b>Explanation:</b> </li>
				<li><b>Error:</b> </li>
				<li><b>Message:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The Jolt shift spec puts each top-level response field into row 0 at a fixed column index,
	 * and indexes 0 to 4 follow the order of the addBodyColumn calls. For example, "nextRun" goes
	 * to rows[0][1], the "Next Run" date-time column, so reordering one side means reordering the
	 * other.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"timeout\":\"rows[0][0]\",\"nextRun\":\"rows[0][1]\",\"explanation\":\"rows[0][2]\",\"error\":\"rows[0][3]\",\"message\":\"rows[0][4]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Timeout", IntCell.IntCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Explanation", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Error", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * Picks the first mapper whose identifier equals resultFormat. A non-empty value that matches
	 * none passes validateSettings but makes orElseThrow raise NoSuchElementException here.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Rejects only a null or empty format and does not check it against MAPPERS or look at the
	 * expression.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Used both as the Accept header and as the type the mapper parses, so the two always agree.
	 */
	String getResponseType() {
		return "application/json";
	}
}
