/*
 * Holds the settings for the languages request and converts them into HttpRequestParams. An
 * optional type query parameter is sent only while typeEnabled is true, and resultFormat picks a
 * mapper from the static MAPPERS list. That list holds a structured-table mapper that reshapes the
 * JSON array with a Jolt spec, a raw mapper and any registered extensions. MAPPERS is built during
 * class initialization, so the instance default for resultFormat can read its first entry.
 */
package com.bratavan.nodes.deepl.v2.operation.getlanguages;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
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

/**
 * No request field is mandatory, so validate has only the result format to check.
 */
@SuppressWarnings("restriction")
final class GetLanguagesNodeParameters implements HttpRequestNodeParameters {

	/* ##################################################################################################### */
	/* Parameters */
	/* ##################################################################################################### */

	@ValueReference(TypeEnabledRef.class)
	@Widget(title = "Set Type", description = """
		Enable to set the optional field <b>Type</b>""")
	@Migrate(loadDefaultIfAbsent = true)
	boolean typeEnabled = false;

	/**
	 * Offers the dialog the two fixed TYPE_VALUES and ignores the context argument.
	 */
	private static final class TypeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput ctx) {
			return Arrays.asList(TYPE_VALUES);
		}
	}

	private static final class TypeEnabledRef implements BooleanReference {
	}

	/**
	 * The default "source" is only a dialog preset. While typeEnabled is false, the request
	 * carries no type query parameter at all.
	 */
	@Widget(title = "Type", description = """
			<p>Sets whether source or target languages should be listed. Possible options are:</p>
		<ul>
		<li><tt>source</tt> (default): For languages that can be used in the <tt>source_lang</tt> parameter of <a href="https://www.deepl.com/docs-api/translate-text/translate-text">translate</a> requests.</li>
		<li><tt>target</tt>: For languages that can be used in the <tt>target_lang</tt> parameter of <a href="https://www.deepl.com/docs-api/translate-text/translate-text">translate</a> requests.</li>
		</ul>
		""")
	@Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(TypeChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String type = "source";
	/**
	 * Static, so it exists before any instance; it is read only inside TypeChoicesProvider.
	 */
	private static final String[] TYPE_VALUES = {
		"source",
		"target"
	};

	/* ##################################################################################################### */
	/* Mapper */
	/* ##################################################################################################### */

	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Language:</b> The language code of the given language.</li>
			<li><b>Name:</b> Name of the language in English.</li>
			<li><b>Supports Formality:</b> Denotes formality support in case of a target language listing.</li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
			<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
		</ul>
		""")
	@ChoicesProvider(GetLanguagesNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Supplies this node's MAPPERS to the shared choices provider, keeping the dropdown and
	 * pickResponseMapper on one list.
	 */
	private static final class GetLanguagesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * It must end up non-empty, since resultFormat's default reads index 0.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList <>();
	static {
		// The shift spec walks each element of the top-level array. "#2" takes the array index
		// matched by "*", and the three fields land in row slots 0 to 2, in the same order as the
		// body columns below. For example,
		// [{"language":"DE","name":"German","supports_formality":true}] becomes rows[0] =
		// ["DE","German",true], which fills Language, Name and Supports Formality.
		MAPPERS.add(
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"language\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"supports_formality\":\"rows[#2][2]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Supports Formality", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.build()
		);

		// Raw mapper: the body plus an X-Trace-ID column read from the response header.
		MAPPERS.add(
			new SimpleResponseMapper.Builder()
				.withBody()
				.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
				.build()
		);

		// Adds extension mappers registered for the operation id "getLanguages".
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getLanguages"));

		// The sort is ascending and stable. Which mapper becomes the default therefore depends on
		// the priority values; if priorities are equal, the structured table stays first, ahead of
		// the raw mapper.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/* ************************************************************************************************ */
	/* Convenience Methods */
	/* ************************************************************************************************ */

	@Override
	public void validate() throws InvalidSettingsException {
		// An empty identifier cannot select a mapper, so it is rejected before the request is
		// built.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/v2/languages");
		// Sent as a query string parameter, for example type=target, only when the toggle is on.
		if (typeEnabled) {
			builder.addParam(new Param(
				ParamType.QUERY,
				"type",
				type));
		}
		builder.setBodyType(BodyType.NONE);
		// The response is expected as JSON, the array shape that the Jolt spec above reshapes into
		// rows.
		builder.setResponseType("application/json");
		// Resolves the stored identifier against the same sorted MAPPERS list that the dropdown
		// offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
