/*
 * Holds the settings for the admin-key list node and turns them into optional query parameters.
 * Each optional field (after, order, limit) is paired with a boolean toggle. The toggle both shows
 * the field's widget and decides whether getQueryParams sends it, so a value left in a hidden
 * field is never sent. The result format picks one of two mappers in MAPPERS by identifier, and
 * validate checks only that a format is set.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyslist;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;

@SuppressWarnings("restriction")
class AdminApiKeysListNodeParameters implements HttpRequestNodeParameters {
	
    /**
     * Marker type linking the afterEnabled toggle to the Effect on the after field; it has no
     * members of its own.
     */
    private static final class AfterEnabledRef implements BooleanReference {}

    @ValueReference(AfterEnabledRef.class)
	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;
	
	/**
	 * Shown only while afterEnabled is true. getQueryParams reads the same toggle, so this value
	 * matters only then.
	 */
	@Widget(title = "After",
	        description = """
	        	Return keys with IDs that come after this ID in the pagination order.
	        	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	String after = null;

    /**
     * Offers asc and desc from ORDER_VALUES. The static array is initialised with the class,
     * before any dialog can ask for choices.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }
	
    private static final class OrderEnabledRef implements BooleanReference {}

    @ValueReference(OrderEnabledRef.class)
	@Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
	@Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;
	
	private static final String[] ORDER_VALUES = new String[] { "asc", "desc" };

	/**
	 * Defaults to asc, the first choice, and is sent only when orderEnabled is set.
	 */
	@Widget(title = "Order",
	        description = """
	        	Order results by creation time, ascending or descending.
	        	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "asc";
	
    private static final class LimitEnabledRef implements BooleanReference {}

    @ValueReference(LimitEnabledRef.class)
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;
	
	/**
	 * Defaults to 20 and is sent only when limitEnabled is set. No range check is applied here.
	 */
	@Widget(title = "Limit",
	        description = """
	        	Maximum number of keys to return.
	        	""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 20;

	/**
	 * Holds the identifier of a mapper. The default is the first entry, the structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> </li>
				<li><b>Data:</b> </li>
				<li><b>Has More:</b> </li>
				<li><b>First Id:</b> </li>
				<li><b>Last Id:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AdminApiKeysListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

    private static final class AdminApiKeysListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return AdminApiKeysListNodeParameters.MAPPERS;
        }
    }

    /**
     * Index 0 is the default. The Jolt shift copies each top-level key of the paged list response
     * into row 0, at the position of its addBodyColumn call. For example, has_more goes to
     * rows[0][2], the third column, Has More, as a boolean. data, the key list itself, stays whole
     * in one JSON cell.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
        new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"first_id\":\"rows[0][3]\",\"last_id\":\"rows[0][4]\"}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Linear search for the mapper whose identifier equals resultFormat. A value that matches
        // none throws NoSuchElementException from orElseThrow.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Every other field is either optional or has a default, so the format is the only
        // required value.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getQueryParams() {
		// Adds parameters in a fixed order (after, order, limit), each only when its toggle is on.
		// For example, with only orderEnabled set to desc and limitEnabled set with 20, the list
		// is order=desc then limit=20. With no toggle on, the list is empty.
		var params = new ArrayList<Param>();
		if (afterEnabled) {
			params.add(new Param("after", after));
		}
		if (orderEnabled) {
			params.add(new Param("order", order));
		}
		if (limitEnabled) {
			params.add(new Param("limit", limit));
		}
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// A list request sends no body, so getJsonBody returns null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}

}
