/*
 * Holds the settings for the log node: a required run ID, optional skip and limit values each
 * switched on by a checkbox, and the Result Format choice. validate enforces the required ID and
 * format. getRequestParams then maps the ID to the path, adds skip and limit as query parameters
 * only when their boxes are ticked, and picks the response mapper from the shared static MAPPERS
 * list.
 */
package com.bratavan.nodes.runner.operation.getlog;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetLogNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to null, so a new node fails validate until an ID is entered. loadDefaultIfAbsent
	 * makes settings saved without this key load as null as well.
	 */
	@Widget( //
			title = "ID", //
			description = """
					\tStringified ObjectId (hexadecimal string with 24 characters).
					See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
					""" //
	)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	/**
	 * Its value, published through SkipEnabledRef, drives the Effect that shows or hides the Skip
	 * field.
	 */
	@Widget( //
			title = "Set Skip", //
			description = "Enable to set the optional field <b>Skip</b>" //
	)
	@ValueReference(SkipEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean skipEnabled = false;

	/**
	 * Has no members and serves only as the key linking the checkbox's ValueReference to the Skip
	 * field's Effect.
	 */
	private static final class SkipEnabledRef implements BooleanReference {

	}

	/**
	 * Visible only while Set Skip is ticked. The value is kept while hidden but is sent only when
	 * enabled.
	 */
	@Widget( //
			title = "Skip", //
			description = "\n" //
	)
	@Effect(predicate = SkipEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	@Migrate(loadDefaultIfAbsent = true)
	int skip = 0;

	/**
	 * Published through LimitEnabledRef to control whether the Limit field is shown.
	 */
	@Widget( //
			title = "Set Limit", //
			description = "Enable to set the optional field <b>Limit</b>" //
	)
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {

	}

	/**
	 * Shown only while Set Limit is ticked, and sent only in that case.
	 */
	@Widget( //
			title = "Limit", //
			description = "\n" //
	)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	@Migrate(loadDefaultIfAbsent = true)
	int limit = 0;

	@Widget( //
			title = "Result Format", //
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Chunks:</b> </li>
						<li><b>Logs:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""" //
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetLogNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	@SuppressWarnings("serial")
	private static final class GetLogNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Jolt shift places "chunks" in row 0, column 0 as an int and "logs" in row 0, column 1 as
		// a JSON cell. For example, {"chunks":3,"logs":[...]} becomes one row holding 3 and the
		// logs value as JSON.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("""
						[{"operation":"shift","spec":{"chunks":"rows[0][0]","logs":"rows[0][1]"}}]""") //
				.addBodyColumn(new DataColumnSpecCreator("Chunks", IntCell.IntCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Logs", JSONCellFactory.TYPE).createSpec()) //
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any extension mappers registered for "GetLog", possibly none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetLog"));
		// A stable ascending sort by priority, so ties keep insertion order and element 0 is the
		// default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checked before the format, so a node missing both reports the ID first.
		if ((id == null) || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}

		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/run/{id}/log");
		// Supplies the value for the {id} placeholder in the path.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// When unticked, the query parameter is left out entirely rather than sent as 0.
		if (skipEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "skip", skip));
		}

		// Same gating as skip: a disabled limit is never sent, whatever its stored value.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Looks up the selected identifier in the same list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
