/*
 * Holds the node's two settings, the JSON request body and the result-format identifier, plus the
 * fixed list of response mappers that the identifier chooses from. The dialog and the model each
 * own a separate instance, and the two meet only through saveSettingsTo and loadSettingsFrom,
 * which store both values as strings under fixed keys. getResponseMapper resolves the identifier
 * to an element of MAPPERS, so a stored identifier has to equal some mapper's identifier() for
 * configure and execute to work.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchpersonentities;

import com.bratavan.nodes.crunchbase.v4.ResponseMapper;
import com.bratavan.nodes.crunchbase.v4.SimpleResponseMapper;
import com.bratavan.nodes.crunchbase.v4.TransformToTableMapper;
import com.bratavan.nodes.crunchbase.v4.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "SearchPersonEntities" Node.
 * 
 */
class SearchPersonEntitiesNodeSettings {

  private static final String BODY_KEY = "body";
  /**
   * Read once at class load from body_example.json through Utils.readToString, with this class as
   * the resource anchor. It seeds new instances and is the fallback when a stored configuration
   * has no body key.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SearchPersonEntitiesNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE= "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

	 /**
	  * Index 0 is the default result format, and this order is the combo box order. The first
	  * mapper's Jolt shift writes each element of the response's entities array into rows[i][k],
	  * where i is that element's array index (#2) and k is a fixed column number. The
	  * addBodyColumn calls must follow the same k order: born_on goes to rows[i][1], the second
	  * column added, "Born On". Counts and ranks become double cells, the timestamps zoned
	  * date-times, and nested values JSON cells.
	  */
	 static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
 new TransformToTableMapper.Builder()
 .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"entities\":{\"*\":{\"aliases\":\"rows[#2][0]\",\"born_on\":\"rows[#2][1]\",\"created_at\":\"rows[#2][2]\",\"description\":\"rows[#2][3]\",\"died_on\":\"rows[#2][4]\",\"entity_def_id\":\"rows[#2][5]\",\"facebook\":\"rows[#2][6]\",\"facet_ids\":\"rows[#2][7]\",\"first_name\":\"rows[#2][8]\",\"gender\":\"rows[#2][9]\",\"identifier\":\"rows[#2][10]\",\"image_id\":\"rows[#2][11]\",\"image_url\":\"rows[#2][12]\",\"investor_stage\":\"rows[#2][13]\",\"investor_type\":\"rows[#2][14]\",\"last_name\":\"rows[#2][15]\",\"layout_id\":\"rows[#2][16]\",\"linkedin\":\"rows[#2][17]\",\"location_group_identifiers\":\"rows[#2][18]\",\"location_identifiers\":\"rows[#2][19]\",\"middle_name\":\"rows[#2][20]\",\"name\":\"rows[#2][21]\",\"num_articles\":\"rows[#2][22]\",\"num_current_advisor_jobs\":\"rows[#2][23]\",\"num_current_jobs\":\"rows[#2][24]\",\"num_diversity_spotlight_investments\":\"rows[#2][25]\",\"num_event_appearances\":\"rows[#2][26]\",\"num_exits\":\"rows[#2][27]\",\"num_exits_ipo\":\"rows[#2][28]\",\"num_founded_organizations\":\"rows[#2][29]\",\"num_investments\":\"rows[#2][30]\",\"num_jobs\":\"rows[#2][31]\",\"num_lead_investments\":\"rows[#2][32]\",\"num_partner_investments\":\"rows[#2][33]\",\"num_past_advisor_jobs\":\"rows[#2][34]\",\"num_past_jobs\":\"rows[#2][35]\",\"num_portfolio_organizations\":\"rows[#2][36]\",\"override_layout_id\":\"rows[#2][37]\",\"permalink\":\"rows[#2][38]\",\"permalink_aliases\":\"rows[#2][39]\",\"primary_job_title\":\"rows[#2][40]\",\"primary_organization\":\"rows[#2][41]\",\"rank_delta_d30\":\"rows[#2][42]\",\"rank_delta_d7\":\"rows[#2][43]\",\"rank_delta_d90\":\"rows[#2][44]\",\"rank_person\":\"rows[#2][45]\",\"rank_principal\":\"rows[#2][46]\",\"short_description\":\"rows[#2][47]\",\"twitter\":\"rows[#2][48]\",\"updated_at\":\"rows[#2][49]\",\"uuid\":\"rows[#2][50]\",\"website\":\"rows[#2][51]\",\"website_url\":\"rows[#2][52]\"}}}}]")
 .addBodyColumn(new DataColumnSpecCreator("Aliases", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Born On", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Died On", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Entity Def Id", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Facebook", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Facet Ids", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("First Name", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Gender", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Identifier", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Image Id", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Image Url", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Investor Stage", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Investor Type", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Last Name", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Layout Id", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Linkedin", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Location Group Identifiers", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Location Identifiers", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Middle Name", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Articles", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Current Advisor Jobs", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Current Jobs", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Diversity Spotlight Investments", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Event Appearances", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Exits", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Exits Ipo", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Founded Organizations", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Investments", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Jobs", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Lead Investments", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Partner Investments", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Past Advisor Jobs", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Past Jobs", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Num Portfolio Organizations", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Override Layout Id", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Permalink Aliases", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Primary Job Title", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Primary Organization", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Rank Delta D30", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Rank Delta D7", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Rank Delta D90", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Rank Person", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Rank Principal", DoubleCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Short Description", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Twitter", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Uuid", StringCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Website", JSONCellFactory.TYPE).createSpec())
 .addBodyColumn(new DataColumnSpecCreator("Website Url", StringCellFactory.TYPE).createSpec())
 .build()
 ,
      new SimpleResponseMapper.Builder()
      .withBody()
      .build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Static fields initialise in textual order, so this line must stay below MAPPERS; placed above
   * it, MAPPERS would still be null and class initialisation would fail.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings){
		// These keys must match the ones read in loadSettingsFrom; renaming one leaves values
		// saved under the old key unread.
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing key yields a fallback rather than an exception: the example body for the body,
		// and the literal "raw_response" for the result format.
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);  
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response"); 
	}

	/**
	 * @throws InvalidSettingsException if no result format is set
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked here. Null or empty fails, but an identifier that
		// matches no mapper passes and fails later in getResponseMapper. The body is not checked.
		if (resultFormat == null ||resultFormat.isEmpty()) 		{
	      throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}


	  String body() {
	    return body;
	  }

	  void body(final String value) {
	    this.body = value;
	  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    this.resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // Linear search over MAPPERS for the first mapper whose identifier equals the setting. With no
    // match, orElseThrow raises NoSuchElementException, which no caller in these files catches.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
