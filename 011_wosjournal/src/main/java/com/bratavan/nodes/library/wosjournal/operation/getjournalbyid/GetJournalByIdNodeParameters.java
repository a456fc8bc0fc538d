/*
 * Holds the settings of the node that fetches one journal and turns them into an HTTP request
 * description. The dialog edits id and resultFormat, validate() rejects missing values, and
 * getRequestParams() builds a GET for /journals/{id}. The static MAPPERS list supplies the offered
 * formats, the default format and the mapper used at run time.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalbyid;

import com.bratavan.nodes.library.wosjournal.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosjournal.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosjournal.NodeParametersUtils;
import com.bratavan.nodes.library.wosjournal.ResponseMapper;
import com.bratavan.nodes.library.wosjournal.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * NodeParameter class for the GetJournalByIdNode node.
 * This class holds the configuration data that can be modified via the dialog
 * and serves as UI model of the node.
 */
@SuppressWarnings("restriction")
final class GetJournalByIdNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a new node fails validate() until an ID is entered. Settings saved
	 * without this key also load that null.
	 */
	@Widget(title = "ID", description = """
			\t<p>Journal unique identifier</p>
			<p>Currently an identifier is a JCR abbreviation, where blank spaces are substituted with underscores (e.g. <i>PLOS ONE</i> Journal has the ID <b>PLOS_ONE</b>)</p>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	
	/**
	 * Stores a mapper identifier, not a mapper; getRequestParams() resolves it against MAPPERS.
	 * The default is read at instance creation, and by then the static block below has already
	 * filled and sorted the list.
	 */
	@Widget(title = "Result Format", //
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
					\t<li><b>body:</b> Response body</li>
					\t<li><b>status:</b> HTTP status code</li>
					</ul>
					""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetJournalByIdNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = GetJournalByIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier(); // the default: the first mapper by priority

	private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends the mappers registered for the operation id getJournalById. If none match, the
		// list holds only the body mapper, so get(0) for the default still succeeds.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalById"));
		// Sorts in ascending priority. List.sort is stable, so mappers with equal priority keep
		// the order they were added in, with the body mapper first.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetJournalByIdNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared list itself, so the dialog offers exactly the identifiers that
			// pickResponseMapper searches.
			return MAPPERS;
		}
	}

	
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Only null and zero-length strings are rejected here.
		if (id == null || id.isEmpty())
			throw new InvalidSettingsException("Value for “ID” is required.");
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");

	}

	/**
	 * The {id} placeholder in the path pairs by name with the PATH parameter added below, which
	 * carries the field value as stored.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		// set the HTTP method
		builder.setMethod("GET");

		// set the path
		builder.setPath("/journals/{id}");

		// add all path parameters
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));

		// add body type
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);

		// set the expected response type
		builder.setResponseType("application/json");

		// set the response mapper
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
