/*
 * Holds the settings for the multilingual glossary node and turns them into a form-encoded POST to
 * /v3/glossaries. The name and dictionary entries are edited in the dialog, and
 * DictionariesPersistor stores the entries as a plain string array. Each instance is checked by
 * validate before getRequestParams builds the request. The static MAPPERS list holds the built-in
 * and extension response mappers in priority order. That list supplies both the "Result Format"
 * choices and the mapper picked for the request.
 */
package com.bratavan.nodes.deepl.v2.operation.createmultilingualglossary;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class CreateMultilingualGlossaryNodeParameters implements HttpRequestNodeParameters {


    
	/**
	 * Stores the entries as one string array under "dictionaries" rather than as nested groups;
	 * load and save are inverses, so ["a","b"] saves as two strings and loads back as two
	 * Dictionaries.
	 */
	private final static class DictionariesPersistor implements NodeParametersPersistor<Dictionaries[] > {
		static final String CONFIG_KEY = "dictionaries";

		@Override
		public Dictionaries[]  load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one Dictionaries element in the same order, so an empty
			// stored array loads as an empty array.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Dictionaries::new).toArray(Dictionaries[]::new);
		}


		@Override
		public void save(Dictionaries[]  obj, NodeSettingsWO settings) {
			// Only each element's text is kept; the array order is preserved in the saved strings.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single settings key this persistor writes, matching what load reads and
			// save writes.
			return new String[][] { { CONFIG_KEY } };
		}
	}



    /**
     * With loadDefaultIfAbsent, settings that lack this key load the null default instead of
     * failing.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget( title = "Name", description = "Name to be associated with the glossary.\n")
    @TextInputWidget( minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String name = null;
    
    /**
     * Starts with one entry whose text is null, so the dialog shows one empty row to fill in.
     */
    @Migrate(loadDefaultIfAbsent = true)
    @Widget( title = "Dictionaries", description = "Dictionaries to populate the glossary with.\n")
    @ArrayWidget( elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add" )
    @Persistor( DictionariesPersistor.class )
    Dictionaries[] dictionaries = { new Dictionaries(null) } ;
    
    /**
     * One dictionary entry as a single text field, so the array widget can add and remove rows.
     */
    static final class Dictionaries  implements WidgetGroup {

    	/**
    	 * A no-argument constructor that leaves the text null, for creating an entry without a
    	 * value.
    	 */
    	Dictionaries() {
    		this.text = null;
    	}

    	/**
    	 * Used by DictionariesPersistor.load to wrap each stored string.
    	 */
    	Dictionaries(String text) {
    		this.text = text;
    	}
    	/**
    	 * Empty title and description keep each row down to its text box.
    	 */
    	@Widget( title = "" , description= "")	
    	String text;
    }
    
    
    /**
     * The default is MAPPERS.get(0), taken after the static block has filled and sorted the list.
     * The class is initialized before any instance exists, so the list is ready even though it is
     * declared further down.
     */
    @Widget( title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + 
            "\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
            "\tand columns.</p>\n" +
            "\t<ul>\n" +
            "\t\t<li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>\n" +
            "\t\t<li><b>Name:</b> Name associated with the glossary.</li>\n" +
            "\t\t<li><b>Dictionaries:</b> List of dictionaries contained in this glossary.\nEach dictionary contains a source and target language, as well as pairs of source and target entries.</li>\n" +
            "\t\t<li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>\n" +
            "\t</ul>\n" +
            "\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "\t<ul>\n" +
            "\t\t<li><b>body:</b> Response body</li>\n" +
            "\t\t<li><b>status:</b> HTTP status code</li>\n" +
            "\t\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n" +
            "\t</ul>\n" +
            "")
    @ChoicesProvider(CreateMultilingualGlossaryNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) 
    String resultFormat = MAPPERS.get(0).identifier();
    
    /**
     * Filled once in the static block below and never changed afterwards; the dialog choices and
     * request building both read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// The Jolt shift puts glossary_id, name, dictionaries and creation_time into row 0 at cell
    	// indexes 0 to 3. These indexes match the four columns in the order they are added. For
    	// example {"glossary_id":"g1","name":"n",...} gives one row with "g1" in Glossary ID and
    	// "n" in Name.
    	MAPPERS.add(new TransformToTableMapper.Builder()
    			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"dictionaries\":\"rows[0][2]\",\"creation_time\":\"rows[0][3]\"}}]")
    	    			.addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Dictionaries", JSONCellFactory.TYPE).createSpec())
    	    			.addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
    	    			.build());
    	// The raw-response mapper keeps the body and adds the X-Trace-ID response header as a
    	// string column.
    	MAPPERS.add(new SimpleResponseMapper.Builder()
    			.withBody()
    			.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.TYPE).createSpec())
    			.build());
    	// Mappers registered elsewhere for the "createMultilingualGlossary" operation id are added
    	// next to the two built-ins.
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("createMultilingualGlossary"));
		// Sorts in ascending priority, and List.sort is stable, so mappers with equal priority
		// keep the order they were added in. Whichever mapper ends up first becomes the
		// resultFormat default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority)); //define evaluation order
    }

    /**
     * Feeds the sorted MAPPERS list to the shared choices provider, so the dialog offers exactly
     * the mappers the request can pick from.
     */
    private static final class CreateMultilingualGlossaryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers(){
			return MAPPERS;
		}
	 }



    /**
     * Checks name, dictionaries and resultFormat in that order and throws on the first one that is
     * missing.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and "" are rejected; a name made of spaces passes.
        if (name == null || name.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cName\u201d is required.");
        }
        // Only the array itself is checked, not its entries, so the default single entry with null
        // text passes.
        if (dictionaries == null || dictionaries.length == 0) {
            throw new InvalidSettingsException("Value for \u201cDictionaries\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    
    /**
     * Builds the request from the current fields; it performs no checks of its own and relies on
     * validate for required values.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v3/glossaries");
        // Form encoding sends each BODY param as a separate form field instead of a JSON document.
        builder.setBodyType(BodyType.FORM);
        builder.addParam(new Param(ParamType.BODY, "name", this.name));
        // Each entry adds another "dictionaries" field in array order; with two entries the form
        // carries the field twice.
        Arrays.stream(dictionaries).forEach(x -> builder.addParam(new Param(ParamType.BODY, "dictionaries", x.text)));
        builder.setResponseType("application/json");
        // Hands the full list and the chosen identifier to the builder, so the result table
        // follows the selected Result Format.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
       
}
