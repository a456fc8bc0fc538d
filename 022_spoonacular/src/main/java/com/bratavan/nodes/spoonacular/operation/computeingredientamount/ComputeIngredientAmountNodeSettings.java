package com.bratavan.nodes.spoonacular.operation.computeingredientamount;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the class that stores the settings for the node dialog of the ComputeIngredientAmount node. A setting object
 * is used for storing the settings and acts as a bridge between the NodeDialog and the NodeModel.
 *
 */
class ComputeIngredientAmountNodeSettings {

    /** The key for the id setting in the settings object. */
    private static final String ID_KEY = "id";

    /** The default value for the id setting. */
    private static final String ID_DEFAULT_VALUE = null;

    /** Stores the id setting. */
    private String id = ID_DEFAULT_VALUE;

    /** The key for the nutrient setting in the settings object. */
    private static final String NUTRIENT_KEY = "nutrient";

    /** The default value for the nutrient setting. */
    private static final String NUTRIENT_DEFAULT_VALUE = null;

    /** Stores the nutrient setting. */
    private String nutrient = NUTRIENT_DEFAULT_VALUE;

    /** The key for the target setting in the settings object. */
    private static final String TARGET_KEY = "target";

    /** The default value for the target setting. */
    private static final String TARGET_DEFAULT_VALUE = null;

    /** Stores the target setting. */
    private String target = TARGET_DEFAULT_VALUE;

    /** The key for the unit setting in the settings object. */
    private static final String UNIT_KEY = "unit";

    /** The default value for the unit setting. */
    private static final String UNIT_DEFAULT_VALUE = null;

    /** Stores the unit setting. */
    private String unit = UNIT_DEFAULT_VALUE;

    /** The key for the unit enabled setting in the settings object. */
    private static final String UNIT_ENABLED_KEY = "unitEnabled";

    /** Stores the unit enabled setting. */
    private boolean unitEnabled = false;

    /**
     * Entry 0 is the default result format. The dialog combo box lists exactly this array, and
     * getResponseMapper matches against these identifiers.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /** The key for the result format setting in the settings object. */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /** The default value for the result format setting. */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /** Stores the result format setting. */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to {@link NodeSettingsWO}.
     * 
     * @param settings
     *            the object to write settings into
     */
    void saveSettingsTo( final NodeSettingsWO settings ) {
        // These keys are what saved workflows store. Renaming one makes existing settings load as
        // defaults. addString accepts the null defaults.
        settings.addString( ID_KEY, id );
        settings.addString( NUTRIENT_KEY, nutrient );
        settings.addString( TARGET_KEY, target );
        settings.addString( UNIT_KEY, unit );
        settings.addBoolean( UNIT_ENABLED_KEY, unitEnabled );
        settings.addString( RESULT_FORMAT_KEY, resultFormat );
    }

    /**
     * Load parameters from {@link NodeSettingsRO}.
     * 
     * @param settings
     *            the object to read settings from
     */
    void loadSettingsFrom( final NodeSettingsRO settings ) {
        // Missing keys fall back to the defaults, so loading never fails on absent entries.
        id = settings.getString( ID_KEY, ID_DEFAULT_VALUE );
        nutrient = settings.getString( NUTRIENT_KEY, NUTRIENT_DEFAULT_VALUE );
        target = settings.getString( TARGET_KEY, TARGET_DEFAULT_VALUE );
        unit = settings.getString( UNIT_KEY, UNIT_DEFAULT_VALUE );
        // The unit checkbox defaults to cleared when the key is absent.
        unitEnabled = settings.getBoolean( UNIT_ENABLED_KEY, false );
        resultFormat = settings.getString( RESULT_FORMAT_KEY, "raw_response" );
    }

    /**
     * Validates current parameter settings.
     * 
     * @throws InvalidSettingsException
     *             exception thrown if the current parameter settings are invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Only nutrient and result format are required. id, target and unit may be null or empty
        // and are sent as they are.
        if( nutrient == null || nutrient.isEmpty() ) {
            throw new InvalidSettingsException( "Value for “Nutrient” is required." );
        }
        if( resultFormat == null || resultFormat.isEmpty() ) {
            throw new InvalidSettingsException( "Value for “Result Format” is required." );
        }
    }

    // getter and setter methods to access the stored settings

    /**
     * Path parameter id.
     * 
     * @return current value of the id path parameter
     */
    String id() {
        return id;
    }

    /**
     * Sets a new value for the id path parameter.
     * 
     * @param value
     *            the new value of the id path parameter
     */
    void id( String value ) {
        id = value;
    }

    /**
     * Query parameter nutrient.
     * 
     * @return current value of the nutrient query parameter
     */
    String nutrient() {
        return nutrient;
    }

    /**
     * Sets a new value for the nutrient query parameter.
     * 
     * @param value
     *            the new value of the nutrient query parameter
     */
    void nutrient( String value ) {
        nutrient = value;
    }

    /**
     * Query parameter target.
     * 
     * @return current value of the target query parameter
     */
    String target() {
        return target;
    }

    /**
     * Sets a new value for the target query parameter.
     * 
     * @param value
     *            the new value of the target query parameter
     */
    void target( String value ) {
        target = value;
    }

    /**
     * Query parameter unit.
     * 
     * @return current value of the unit query parameter
     */
    String unit() {
        return unit;
    }

    /**
     * Sets a new value for the unit query parameter.
     * 
     * @param value
     *            the new value of the unit query parameter
     */
    void unit( String value ) {
        unit = value;
    }

    /**
     * Optional query parameter unit: If true, a specific unit will be added as a query parameter unit.
     * 
     * @return current value of the unit enabled query parameter
     */
    boolean unitEnabled() {
        return unitEnabled;
    }

    /**
     * Sets a new value for the unit enabled query parameter.
     * 
     * @param value the new value of the unit enabled query parameter
     */
    void unitEnabled( boolean value ) {
        unitEnabled = value;
    }

    /**
     * Returns the result format.
     * 
     * @return the result format
     */
    String resultFormat() {
        return resultFormat;
    }


    /**
     * Sets a new value for the result format.
     * 
     * @param value
     *            the new value of the result format
     */
    void resultFormat( String value ) {
        resultFormat = value;
    }

    /**
     * Lookup is by identifier, and the first match wins if identifiers repeat. orElseThrow throws
     * NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream( MAPPERS )
                 .filter( m -> m.identifier().equals( resultFormat ) )
                 .findFirst()
                 .orElseThrow();
    }

}
