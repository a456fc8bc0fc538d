/*
 * Holds the dialog settings for the glossary-entries request and turns them into
 * HttpRequestParams. glossaryId fills the {glossary_id} path segment, the Accept header is added
 * only while its toggle is on, and resultFormat selects one entry from the static MAPPERS list.
 * validate enforces the two required fields, and getRequestParams assembles the request from the
 * current field values. MAPPERS is filled during class initialization, before any instance exists,
 * so resultFormat's default can read its first entry.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossaryentries;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetGlossaryEntriesNodeParameters implements HttpRequestNodeParameters {

	/* ##################################################################################################### */
	/* Parameters */
	/* ##################################################################################################### */

	@Widget(title = "Glossary ID", description = """
		A unique ID assigned to the glossary.
		""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String glossaryId = null;

	/**
	 * Exposed through AcceptEnabledRef so the Accept widget's SHOW effect can follow it. When it
	 * is false, getRequestParams omits the header even though accept keeps its value.
	 */
	@ValueReference(AcceptEnabledRef.class)
	@Widget(title = "Set Accept", description = """
		Enable to set the optional field <b>Accept</b>""")
	@Migrate(loadDefaultIfAbsent = true)
	boolean acceptEnabled = false;

	/**
	 * Offers the dialog the fixed ACCEPT_VALUES list and ignores the context argument.
	 */
	private static final class AcceptChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput ctx) {
			return Arrays.asList(ACCEPT_VALUES);
		}
	}

	private static final class AcceptEnabledRef implements BooleanReference {
	}

	@Widget(title = "Accept", description = """
		The requested format of the returned glossary entries. Currently, supports only <tt>text/tab-separated-values</tt>.
		""")
	@Effect(predicate = AcceptEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(AcceptChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String accept = "text/tab-separated-values";
	/**
	 * Being static, it is initialized before any instance, and it is read only inside
	 * AcceptChoicesProvider, so declaring it after accept is harmless.
	 */
	private static final String[] ACCEPT_VALUES = {
			"text/tab-separated-values"
	};

	/* ##################################################################################################### */
	/* Mapper */
	/* ##################################################################################################### */

	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
			<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
		</ul>
		""")
	@ChoicesProvider(GetGlossaryEntriesNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Hands the shared choices provider this node's MAPPERS, so the dropdown lists exactly the
	 * mappers that getRequestParams later picks from.
	 */
	private static final class GetGlossaryEntriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The list must not end up empty, because resultFormat's default calls MAPPERS.get(0).
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList <>();
	static {
		// Raw mapper: the response body plus an X-Trace-ID column taken from the response header
		// of that name.
		MAPPERS.add(
			new SimpleResponseMapper.Builder()
				.withBody()
				.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
				.build()
		);

		// Appends any extension mappers registered for the operation id "getGlossaryEntries", so
		// the list may hold more than this one built-in entry.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getGlossaryEntries"));

  	// The sort is ascending by priority, so the lowest value moves to index 0 and becomes the
  	// default format. List.sort is stable, so equal priorities keep their insertion order, with
  	// the raw mapper ahead of the extensions.
  	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/* ************************************************************************************************ */
	/* Convenience Methods */
	/* ************************************************************************************************ */

	@Override
	public void validate() throws InvalidSettingsException {
		// Null must be checked as well as empty, because the field defaults to null and
		// loadDefaultIfAbsent yields null for settings that lack this key.
		if (glossaryId == null || glossaryId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Glossary ID” is required.");
		}
		// An empty identifier cannot match any mapper, so it is rejected here rather than when the
		// request is built.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		// The placeholder stays literal in the path. The PATH param added next carries its value
		// under the same name, glossary_id.
		builder.setPath("/v2/glossaries/{glossary_id}/entries");
		builder.addParam(new Param(
			ParamType.PATH,
			"glossary_id",
			glossaryId));
		if (acceptEnabled) {
			builder.addParam(new Param(
				ParamType.HEADER,
				"Accept",
				accept));
		}
		builder.setBodyType(BodyType.NONE);
		// The expected response type is fixed to tab-separated values whether or not the Accept
		// header is sent.
		builder.setResponseType("text/tab-separated-values");
		// The stored identifier is resolved against the same MAPPERS list that the dropdown
		// showed.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
