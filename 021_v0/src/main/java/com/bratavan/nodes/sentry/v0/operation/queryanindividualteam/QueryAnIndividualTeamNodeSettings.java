/*
 * Holds the node's three options, team id, organization id or slug and result format, together
 * with their keys, defaults and the list of response mappers. The dialog and the model each keep
 * their own instance and exchange values only through NodeSettings. saveSettingsTo writes the
 * three keys, loadSettingsFrom reads them back with defaults for missing keys, and
 * validateSettings checks the two strings. The result format is kept as a mapper identifier and
 * resolved to a mapper object on demand.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualteam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class QueryAnIndividualTeamNodeSettings {

    /**
        * Team Id
        */
    private static final String TEAM_ID_KEY = "teamId";
    /**
     * Default team id is 0; the null minimum and maximum leave the dialog's spinner unbounded.
     */
    static final Integer TEAM_ID_DEFAULT_VALUE = 0;
    static final Integer TEAM_ID_MINIMUM_VALUE = null;
    static final Integer TEAM_ID_MAXIMUM_VALUE = null;
    private int teamId = TEAM_ID_DEFAULT_VALUE;
            /**
        * Organization Id or Slug
        */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * No default organization, so a fresh instance fails validateSettings until one is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
                
    /**
        * Available response mappers for this node.
        */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            //
            new TransformToTableMapper.Builder()//
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"schemas\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"displayName\":\"rows[0][2]\",\"meta\":\"rows[0][3]\",\"members\":\"rows[0][4]\"}}]")//
                .addBodyColumn(new DataColumnSpecCreator("Schemas", JSONCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Display Name", StringCell.StringCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())//
                .addBodyColumn(new DataColumnSpecCreator("Members", JSONCellFactory.TYPE).createSpec())//
                .build(), //
        new SimpleResponseMapper.Builder().withBody().build(), //
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A new instance defaults to the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
        
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(TEAM_ID_KEY, teamId);
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    void loadSettingsFrom(NodeSettingsRO settings) {
        // Missing keys fall back to team id 0 and a null organization.
        teamId = settings.getInt(TEAM_ID_KEY, TEAM_ID_DEFAULT_VALUE);
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        // A missing result format key falls back to the literal identifier raw_response rather
        // than the field's default, and getResponseMapper must find a mapper with that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The team id is not checked, so any int, including the default 0, passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((organizationIdOrSlug == null) || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
        }
    
    int teamId() { return teamId; }
    void teamId(int value) { teamId = value; }

    String organizationIdOrSlug() { return organizationIdOrSlug; }
    void organizationIdOrSlug(String value) { organizationIdOrSlug = value; }

    String resultFormat() { return resultFormat; }
    void resultFormat(String value) { resultFormat = value; }
    
    /**
     * Returns the first mapper whose identifier equals the stored format; orElseThrow throws
     * NoSuchElementException when none matches, including when the format is null or empty.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
