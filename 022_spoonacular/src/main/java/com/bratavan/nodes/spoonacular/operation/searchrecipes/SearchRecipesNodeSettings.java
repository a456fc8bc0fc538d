/*
 * Holds the configuration of a recipe-search node: free-text search filters, switch-like options,
 * paging numbers, a license switch and the name of a response format. Most settings pair a value
 * with a separate enabled flag, and both live in mutable fields reached through package-private
 * accessors. saveSettingsTo writes every field into a KNIME settings tree under fixed key strings.
 * loadSettingsFrom reads the same keys back and substitutes a default for any key that is absent.
 * validateSettings checks only that a result format is present, and getResponseMapper turns that
 * format string into one entry of MAPPERS by matching identifiers.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipes;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Plain mutable holder with no constructor logic. A new instance already carries the defaults from
 * the field initializers, so it can be saved or queried before anything is loaded. No method locks
 * and no field is volatile, so an instance touched from several threads depends on the caller for
 * ordering.
 */
class SearchRecipesNodeSettings {

	/**
	 * Each *_KEY string names an entry in the saved settings tree, and saveSettingsTo and
	 * loadSettingsFrom both use the same constant. If the text of a key changes after workflows
	 * were saved, the old entry is no longer found on load. The field then falls back to its
	 * default without any error.
	 */
	private static final String QUERY_KEY = "query";
	/**
	 * Text settings default to null rather than to an empty string. So "nothing entered" is null
	 * both in a fresh instance and after loading a tree that lacks this key.
	 */
	private static final String QUERY_DEFAULT_VALUE = null;
	/**
	 * Starts from the default constant, so a freshly created instance and one loaded from a tree
	 * without this key hold the same value.
	 */
	private String query = QUERY_DEFAULT_VALUE;

	/**
	 * The companion flag has its own key, formed by appending "Enabled" to the value key. Value
	 * and flag are written and read independently. A value can therefore be kept while its flag is
	 * off, and turning the flag off never clears the text.
	 */
	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	/**
	 * Flags have no separate default constant. This initializer and the fallback used in
	 * loadSettingsFrom are both the literal false, so the two have to be kept in step by hand if a
	 * flag should ever start on.
	 */
	private boolean queryEnabled = false;

	/**
	 * Cuisine text is kept verbatim as one String. This class does no splitting, trimming or
	 * checking of its contents, so whatever the dialog or caller passes in is exactly what gets
	 * saved.
	 */
	private static final String CUISINE_KEY = "cuisine";
	private static final String CUISINE_DEFAULT_VALUE = null;
	private String cuisine = CUISINE_DEFAULT_VALUE;

	private static final String CUISINE_ENABLED_KEY = "cuisineEnabled";
	private boolean cuisineEnabled = false;

	/**
	 * The include and exclude cuisine settings are independent fields with their own flags.
	 * Nothing here stops the same text from appearing in both, or both flags from being on at
	 * once.
	 */
	private static final String EXCLUDE_CUISINE_KEY = "excludeCuisine";
	private static final String EXCLUDE_CUISINE_DEFAULT_VALUE = null;
	private String excludeCuisine = EXCLUDE_CUISINE_DEFAULT_VALUE;

	private static final String EXCLUDE_CUISINE_ENABLED_KEY = "excludeCuisineEnabled";
	private boolean excludeCuisineEnabled = false;

	/**
	 * Diet is copied through like the other free-text filters. An empty string stays an empty
	 * string and is not turned into null by this class, so callers that treat the two alike must
	 * check for both.
	 */
	private static final String DIET_KEY = "diet";
	private static final String DIET_DEFAULT_VALUE = null;
	private String diet = DIET_DEFAULT_VALUE;

	private static final String DIET_ENABLED_KEY = "dietEnabled";
	private boolean dietEnabled = false;

	/**
	 * Intolerances, equipment and the ingredient filters follow the same value-plus-flag layout as
	 * query and cuisine. Adding a setting of this kind needs a key, default, field, flag key and
	 * flag here, one line each for value and flag in saveSettingsTo and loadSettingsFrom, and four
	 * accessors.
	 */
	private static final String INTOLERANCES_KEY = "intolerances";
	private static final String INTOLERANCES_DEFAULT_VALUE = null;
	private String intolerances = INTOLERANCES_DEFAULT_VALUE;

	private static final String INTOLERANCES_ENABLED_KEY = "intolerancesEnabled";
	private boolean intolerancesEnabled = false;

	private static final String EQUIPMENT_KEY = "equipment";
	private static final String EQUIPMENT_DEFAULT_VALUE = null;
	private String equipment = EQUIPMENT_DEFAULT_VALUE;

	private static final String EQUIPMENT_ENABLED_KEY = "equipmentEnabled";
	private boolean equipmentEnabled = false;

	/**
	 * Include and exclude ingredient texts are stored separately. Code that combines them cannot
	 * rely on this class to detect an ingredient named in both, because no method compares the two
	 * fields.
	 */
	private static final String INCLUDE_INGREDIENTS_KEY = "includeIngredients";
	private static final String INCLUDE_INGREDIENTS_DEFAULT_VALUE = null;
	private String includeIngredients = INCLUDE_INGREDIENTS_DEFAULT_VALUE;

	private static final String INCLUDE_INGREDIENTS_ENABLED_KEY = "includeIngredientsEnabled";
	private boolean includeIngredientsEnabled = false;

	private static final String EXCLUDE_INGREDIENTS_KEY = "excludeIngredients";
	private static final String EXCLUDE_INGREDIENTS_DEFAULT_VALUE = null;
	private String excludeIngredients = EXCLUDE_INGREDIENTS_DEFAULT_VALUE;

	private static final String EXCLUDE_INGREDIENTS_ENABLED_KEY = "excludeIngredientsEnabled";
	private boolean excludeIngredientsEnabled = false;

	/**
	 * Type is a plain String like the other text filters. No fixed set of allowed values is
	 * enforced here, so any text, including one with a typo, is saved and loaded unchanged.
	 */
	private static final String TYPE_KEY = "type";

	private static final String TYPE_DEFAULT_VALUE = null;

	private String type = TYPE_DEFAULT_VALUE;

	private static final String TYPE_ENABLED_KEY = "typeEnabled";

	private boolean typeEnabled = false;

	/**
	 * First of the boolean-valued settings. The value has its own false default constant, and the
	 * value and its flag are two separate booleans. Value true with flag false and value false
	 * with flag true are different stored states, and both round-trip unchanged.
	 */
	private static final String INSTRUCTIONS_REQUIRED_KEY = "instructionsRequired";
	private static final boolean INSTRUCTIONS_REQUIRED_DEFAULT_VALUE = false;
	private boolean instructionsRequired = INSTRUCTIONS_REQUIRED_DEFAULT_VALUE;

	private static final String INSTRUCTIONS_REQUIRED_ENABLED_KEY = "instructionsRequiredEnabled";
	private boolean instructionsRequiredEnabled = false;

	/**
	 * Boolean options are written with addBoolean and read with getBoolean. Turning one into a
	 * text setting would mean changing the field type, the write call and the read call together.
	 */
	private static final String FILL_INGREDIENTS_KEY = "fillIngredients";
	private static final boolean FILL_INGREDIENTS_DEFAULT_VALUE = false;
	private boolean fillIngredients = FILL_INGREDIENTS_DEFAULT_VALUE;

	private static final String FILL_INGREDIENTS_ENABLED_KEY = "fillIngredientsEnabled";
	private boolean fillIngredientsEnabled = false;

	/**
	 * Recipe information and recipe nutrition are independent switches. This class does not make
	 * one imply the other, so either can be true alone, and each has its own flag.
	 */
	private static final String ADD_RECIPE_INFORMATION_KEY = "addRecipeInformation";

	private static final boolean ADD_RECIPE_INFORMATION_DEFAULT_VALUE = false;

	private boolean addRecipeInformation = ADD_RECIPE_INFORMATION_DEFAULT_VALUE;

	private static final String ADD_RECIPE_INFORMATION_ENABLED_KEY = "addRecipeInformationEnabled";
	private boolean addRecipeInformationEnabled = false;

	/**
	 * Defaults to false, like every boolean option except limitLicense. A tree missing this key
	 * loads it as false through ADD_RECIPE_NUTRITION_DEFAULT_VALUE.
	 */
	private static final String ADD_RECIPE_NUTRITION_KEY = "addRecipeNutrition";

	private static final boolean ADD_RECIPE_NUTRITION_DEFAULT_VALUE = false;

	private boolean addRecipeNutrition = ADD_RECIPE_NUTRITION_DEFAULT_VALUE;

	private static final String ADD_RECIPE_NUTRITION_ENABLED_KEY = "addRecipeNutritionEnabled";
	private boolean addRecipeNutritionEnabled = false;

	/**
	 * Author, tags and recipe box id are free-text settings with null defaults and flags that
	 * start off. A fresh instance therefore holds neither an author value nor an active author
	 * flag.
	 */
	private static final String AUTHOR_KEY = "author";

	private static final String AUTHOR_DEFAULT_VALUE = null;

	private String author = AUTHOR_DEFAULT_VALUE;

	private static final String AUTHOR_ENABLED_KEY = "authorEnabled";
	private boolean authorEnabled = false;

	private static final String TAGS_KEY = "tags";

	private static final String TAGS_DEFAULT_VALUE = null;

	private String tags = TAGS_DEFAULT_VALUE;

	private static final String TAGS_ENABLED_KEY = "tagsEnabled";
	private boolean tagsEnabled = false;

	/**
	 * Held as a String even though it names an id. Text such as "abc" is accepted and saved; any
	 * conversion to a number happens outside this class, if at all.
	 */
	private static final String RECIPE_BOX_ID_KEY = "recipeBoxId";

	private static final String RECIPE_BOX_ID_DEFAULT_VALUE = null;

	private String recipeBoxId = RECIPE_BOX_ID_DEFAULT_VALUE;

	private static final String RECIPE_BOX_ID_ENABLED_KEY = "recipeBoxIdEnabled";
	private boolean recipeBoxIdEnabled = false;

	/**
	 * Title match text is stored as entered. No case folding or trimming is applied before it is
	 * saved.
	 */
	private static final String TITLE_MATCH_KEY = "titleMatch";

	private static final String TITLE_MATCH_DEFAULT_VALUE = null;

	private String titleMatch = TITLE_MATCH_DEFAULT_VALUE;

	private static final String TITLE_MATCH_ENABLED_KEY = "titleMatchEnabled";
	private boolean titleMatchEnabled = false;

	/**
	 * Although the value reads like a number, it is stored with addString and read with getString.
	 * An entry of "30" round-trips as the text "30", and non-numeric text such as "soon" is kept
	 * just the same because nothing here parses it.
	 */
	private static final String MAX_READY_TIME_KEY = "maxReadyTime";

	private static final String MAX_READY_TIME_DEFAULT_VALUE = null;

	private String maxReadyTime = MAX_READY_TIME_DEFAULT_VALUE;

	private static final String MAX_READY_TIME_ENABLED_KEY = "maxReadyTimeEnabled";
	private boolean maxReadyTimeEnabled = false;

	/**
	 * Pantry switch with its own flag. Like the other boolean options it can never be null, so an
	 * unset switch reads as false.
	 */
	private static final String IGNORE_PANTRY_KEY = "ignorePantry";
	private static final boolean IGNORE_PANTRY_DEFAULT_VALUE = false;
	private boolean ignorePantry = IGNORE_PANTRY_DEFAULT_VALUE;

	private static final String IGNORE_PANTRY_ENABLED_KEY = "ignorePantryEnabled";
	private boolean ignorePantryEnabled = false;

	/**
	 * Sort field and sort direction are stored apart, each with its own flag. Enabling a direction
	 * while the sort field is disabled, or the reverse, is accepted and saved as is.
	 */
	private static final String SORT_KEY = "sort";

	private static final String SORT_DEFAULT_VALUE = null;

	private String sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;

	private static final String SORT_DIRECTION_KEY = "sortDirection";

	private static final String SORT_DIRECTION_DEFAULT_VALUE = null;

	private String sortDirection = SORT_DIRECTION_DEFAULT_VALUE;

	private static final String SORT_DIRECTION_ENABLED_KEY = "sortDirectionEnabled";
	private boolean sortDirectionEnabled = false;

	/**
	 * From here the nutrient filters come in min/max pairs, each bound a separate String with its
	 * own flag. Nothing compares the two, so minCarbs "50" with maxCarbs "10" is saved and loaded
	 * without complaint. One bound can be enabled while the other is not.
	 */
	private static final String MIN_CARBS_KEY = "minCarbs";

	private static final String MIN_CARBS_DEFAULT_VALUE = null;

	private String minCarbs = MIN_CARBS_DEFAULT_VALUE;

	private static final String MIN_CARBS_ENABLED_KEY = "minCarbsEnabled";
	private boolean minCarbsEnabled = false;

	private static final String MAX_CARBS_KEY = "maxCarbs";

	private static final String MAX_CARBS_DEFAULT_VALUE = null;

	private String maxCarbs = MAX_CARBS_DEFAULT_VALUE;

	private static final String MAX_CARBS_ENABLED_KEY = "maxCarbsEnabled";
	private boolean maxCarbsEnabled = false;

	private static final String MIN_PROTEIN_KEY = "minProtein";

	private static final String MIN_PROTEIN_DEFAULT_VALUE = null;

	private String minProtein = MIN_PROTEIN_DEFAULT_VALUE;

	private static final String MIN_PROTEIN_ENABLED_KEY = "minProteinEnabled";
	private boolean minProteinEnabled = false;

	private static final String MAX_PROTEIN_KEY = "maxProtein";

	private static final String MAX_PROTEIN_DEFAULT_VALUE = null;

	private String maxProtein = MAX_PROTEIN_DEFAULT_VALUE;

	private static final String MAX_PROTEIN_ENABLED_KEY = "maxProteinEnabled";
	private boolean maxProteinEnabled = false;

	/**
	 * Calories use the same layout as the other nutrient bounds. A value like "500.5" is kept as
	 * text, so decimal handling and any unit handling are left to whatever reads the accessor.
	 */
	private static final String MIN_CALORIES_KEY = "minCalories";

	private static final String MIN_CALORIES_DEFAULT_VALUE = null;

	private String minCalories = MIN_CALORIES_DEFAULT_VALUE;

	private static final String MIN_CALORIES_ENABLED_KEY = "minCaloriesEnabled";
	private boolean minCaloriesEnabled = false;

	private static final String MAX_CALORIES_KEY = "maxCalories";

	private static final String MAX_CALORIES_DEFAULT_VALUE = null;

	private String maxCalories = MAX_CALORIES_DEFAULT_VALUE;

	private static final String MAX_CALORIES_ENABLED_KEY = "maxCaloriesEnabled";
	private boolean maxCaloriesEnabled = false;

	private static final String MIN_FAT_KEY = "minFat";

	private static final String MIN_FAT_DEFAULT_VALUE = null;

	private String minFat = MIN_FAT_DEFAULT_VALUE;

	private static final String MIN_FAT_ENABLED_KEY = "minFatEnabled";
	private boolean minFatEnabled = false;

	private static final String MAX_FAT_KEY = "maxFat";

	private static final String MAX_FAT_DEFAULT_VALUE = null;

	private String maxFat = MAX_FAT_DEFAULT_VALUE;

	private static final String MAX_FAT_ENABLED_KEY = "maxFatEnabled";
	private boolean maxFatEnabled = false;

	/**
	 * Alcohol bounds default to null, as all nutrient bounds do. Reading minAlcohol before
	 * anything was set or loaded therefore yields null, not "0".
	 */
	private static final String MIN_ALCOHOL_KEY = "minAlcohol";

	private static final String MIN_ALCOHOL_DEFAULT_VALUE = null;

	private String minAlcohol = MIN_ALCOHOL_DEFAULT_VALUE;

	private static final String MIN_ALCOHOL_ENABLED_KEY = "minAlcoholEnabled";
	private boolean minAlcoholEnabled = false;

	private static final String MAX_ALCOHOL_KEY = "maxAlcohol";

	private static final String MAX_ALCOHOL_DEFAULT_VALUE = null;

	private String maxAlcohol = MAX_ALCOHOL_DEFAULT_VALUE;

	private static final String MAX_ALCOHOL_ENABLED_KEY = "maxAlcoholEnabled";
	private boolean maxAlcoholEnabled = false;

	private static final String MIN_CAFFEINE_KEY = "minCaffeine";

	private static final String MIN_CAFFEINE_DEFAULT_VALUE = null;

	private String minCaffeine = MIN_CAFFEINE_DEFAULT_VALUE;

	private static final String MIN_CAFFEINE_ENABLED_KEY = "minCaffeineEnabled";
	private boolean minCaffeineEnabled = false;

	private static final String MAX_CAFFEINE_KEY = "maxCaffeine";

	private static final String MAX_CAFFEINE_DEFAULT_VALUE = null;

	private String maxCaffeine = MAX_CAFFEINE_DEFAULT_VALUE;

	private static final String MAX_CAFFEINE_ENABLED_KEY = "maxCaffeineEnabled";
	private boolean maxCaffeineEnabled = false;

	private static final String MIN_COPPER_KEY = "minCopper";

	private static final String MIN_COPPER_DEFAULT_VALUE = null;

	private String minCopper = MIN_COPPER_DEFAULT_VALUE;

	private static final String MIN_COPPER_ENABLED_KEY = "minCopperEnabled";
	private boolean minCopperEnabled = false;

	private static final String MAX_COPPER_KEY = "maxCopper";

	private static final String MAX_COPPER_DEFAULT_VALUE = null;

	private String maxCopper = MAX_COPPER_DEFAULT_VALUE;

	private static final String MAX_COPPER_ENABLED_KEY = "maxCopperEnabled";
	private boolean maxCopperEnabled = false;

	private static final String MIN_CALCIUM_KEY = "minCalcium";

	private static final String MIN_CALCIUM_DEFAULT_VALUE = null;

	private String minCalcium = MIN_CALCIUM_DEFAULT_VALUE;

	private static final String MIN_CALCIUM_ENABLED_KEY = "minCalciumEnabled";
	private boolean minCalciumEnabled = false;

	private static final String MAX_CALCIUM_KEY = "maxCalcium";

	private static final String MAX_CALCIUM_DEFAULT_VALUE = null;

	private String maxCalcium = MAX_CALCIUM_DEFAULT_VALUE;

	private static final String MAX_CALCIUM_ENABLED_KEY = "maxCalciumEnabled";
	private boolean maxCalciumEnabled = false;

	private static final String MIN_CHOLINE_KEY = "minCholine";

	private static final String MIN_CHOLINE_DEFAULT_VALUE = null;

	private String minCholine = MIN_CHOLINE_DEFAULT_VALUE;

	private static final String MIN_CHOLINE_ENABLED_KEY = "minCholineEnabled";
	private boolean minCholineEnabled = false;

	private static final String MAX_CHOLINE_KEY = "maxCholine";

	private static final String MAX_CHOLINE_DEFAULT_VALUE = null;

	private String maxCholine = MAX_CHOLINE_DEFAULT_VALUE;

	private static final String MAX_CHOLINE_ENABLED_KEY = "maxCholineEnabled";
	private boolean maxCholineEnabled = false;

	private static final String MIN_CHOLESTEROL_KEY = "minCholesterol";

	private static final String MIN_CHOLESTEROL_DEFAULT_VALUE = null;

	private String minCholesterol = MIN_CHOLESTEROL_DEFAULT_VALUE;

	private static final String MIN_CHOLESTEROL_ENABLED_KEY = "minCholesterolEnabled";
	private boolean minCholesterolEnabled = false;

	private static final String MAX_CHOLESTEROL_KEY = "maxCholesterol";

	private static final String MAX_CHOLESTEROL_DEFAULT_VALUE = null;

	private String maxCholesterol = MAX_CHOLESTEROL_DEFAULT_VALUE;

	private static final String MAX_CHOLESTEROL_ENABLED_KEY = "maxCholesterolEnabled";
	private boolean maxCholesterolEnabled = false;

	private static final String MIN_FLUORIDE_KEY = "minFluoride";

	private static final String MIN_FLUORIDE_DEFAULT_VALUE = null;

	private String minFluoride = MIN_FLUORIDE_DEFAULT_VALUE;

	private static final String MIN_FLUORIDE_ENABLED_KEY = "minFluorideEnabled";
	private boolean minFluorideEnabled = false;

	private static final String MAX_FLUORIDE_KEY = "maxFluoride";

	private static final String MAX_FLUORIDE_DEFAULT_VALUE = null;

	private String maxFluoride = MAX_FLUORIDE_DEFAULT_VALUE;

	private static final String MAX_FLUORIDE_ENABLED_KEY = "maxFluorideEnabled";
	private boolean maxFluorideEnabled = false;

	/**
	 * Key strings use camel case that matches the field names, for example "minSaturatedFat" and
	 * "minSaturatedFatEnabled". Each flag key is its value key with "Enabled" appended, which
	 * keeps the saved tree predictable.
	 */
	private static final String MIN_SATURATED_FAT_KEY = "minSaturatedFat";

	private static final String MIN_SATURATED_FAT_DEFAULT_VALUE = null;

	private String minSaturatedFat = MIN_SATURATED_FAT_DEFAULT_VALUE;

	private static final String MIN_SATURATED_FAT_ENABLED_KEY = "minSaturatedFatEnabled";
	private boolean minSaturatedFatEnabled = false;

	private static final String MAX_SATURATED_FAT_KEY = "maxSaturatedFat";

	private static final String MAX_SATURATED_FAT_DEFAULT_VALUE = null;

	private String maxSaturatedFat = MAX_SATURATED_FAT_DEFAULT_VALUE;

	private static final String MAX_SATURATED_FAT_ENABLED_KEY = "maxSaturatedFatEnabled";
	private boolean maxSaturatedFatEnabled = false;

	/**
	 * Vitamin keys carry the letter directly after the word, as in "minVitaminA". Writing
	 * "minVitamin_A" in a new key would create a separate entry that existing saved trees do not
	 * contain.
	 */
	private static final String MIN_VITAMIN_A_KEY = "minVitaminA";

	private static final String MIN_VITAMIN_A_DEFAULT_VALUE = null;

	private String minVitaminA = MIN_VITAMIN_A_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_A_ENABLED_KEY = "minVitaminAEnabled";
	private boolean minVitaminAEnabled = false;

	private static final String MAX_VITAMIN_A_KEY = "maxVitaminA";

	private static final String MAX_VITAMIN_A_DEFAULT_VALUE = null;

	private String maxVitaminA = MAX_VITAMIN_A_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_A_ENABLED_KEY = "maxVitaminAEnabled";
	private boolean maxVitaminAEnabled = false;

	private static final String MIN_VITAMIN_C_KEY = "minVitaminC";

	private static final String MIN_VITAMIN_C_DEFAULT_VALUE = null;

	private String minVitaminC = MIN_VITAMIN_C_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_C_ENABLED_KEY = "minVitaminCEnabled";
	private boolean minVitaminCEnabled = false;

	private static final String MAX_VITAMIN_C_KEY = "maxVitaminC";

	private static final String MAX_VITAMIN_C_DEFAULT_VALUE = null;

	private String maxVitaminC = MAX_VITAMIN_C_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_C_ENABLED_KEY = "maxVitaminCEnabled";
	private boolean maxVitaminCEnabled = false;

	private static final String MIN_VITAMIN_D_KEY = "minVitaminD";

	private static final String MIN_VITAMIN_D_DEFAULT_VALUE = null;

	private String minVitaminD = MIN_VITAMIN_D_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_D_ENABLED_KEY = "minVitaminDEnabled";
	private boolean minVitaminDEnabled = false;

	private static final String MAX_VITAMIN_D_KEY = "maxVitaminD";

	private static final String MAX_VITAMIN_D_DEFAULT_VALUE = null;

	private String maxVitaminD = MAX_VITAMIN_D_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_D_ENABLED_KEY = "maxVitaminDEnabled";
	private boolean maxVitaminDEnabled = false;

	private static final String MIN_VITAMIN_E_KEY = "minVitaminE";

	private static final String MIN_VITAMIN_E_DEFAULT_VALUE = null;

	private String minVitaminE = MIN_VITAMIN_E_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_E_ENABLED_KEY = "minVitaminEEnabled";
	private boolean minVitaminEEnabled = false;

	private static final String MAX_VITAMIN_E_KEY = "maxVitaminE";

	private static final String MAX_VITAMIN_E_DEFAULT_VALUE = null;

	private String maxVitaminE = MAX_VITAMIN_E_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_E_ENABLED_KEY = "maxVitaminEEnabled";
	private boolean maxVitaminEEnabled = false;

	private static final String MIN_VITAMIN_K_KEY = "minVitaminK";

	private static final String MIN_VITAMIN_K_DEFAULT_VALUE = null;

	private String minVitaminK = MIN_VITAMIN_K_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_K_ENABLED_KEY = "minVitaminKEnabled";
	private boolean minVitaminKEnabled = false;

	private static final String MAX_VITAMIN_K_KEY = "maxVitaminK";

	private static final String MAX_VITAMIN_K_DEFAULT_VALUE = null;

	private String maxVitaminK = MAX_VITAMIN_K_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_K_ENABLED_KEY = "maxVitaminKEnabled";
	private boolean maxVitaminKEnabled = false;

	private static final String MIN_VITAMIN_B1_KEY = "minVitaminB1";

	private static final String MIN_VITAMIN_B1_DEFAULT_VALUE = null;

	private String minVitaminB1 = MIN_VITAMIN_B1_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_B1_ENABLED_KEY = "minVitaminB1Enabled";
	private boolean minVitaminB1Enabled = false;

	private static final String MAX_VITAMIN_B1_KEY = "maxVitaminB1";

	private static final String MAX_VITAMIN_B1_DEFAULT_VALUE = null;

	private String maxVitaminB1 = MAX_VITAMIN_B1_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_B1_ENABLED_KEY = "maxVitaminB1Enabled";
	private boolean maxVitaminB1Enabled = false;

	private static final String MIN_VITAMIN_B2_KEY = "minVitaminB2";

	private static final String MIN_VITAMIN_B2_DEFAULT_VALUE = null;

	private String minVitaminB2 = MIN_VITAMIN_B2_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_B2_ENABLED_KEY = "minVitaminB2Enabled";
	private boolean minVitaminB2Enabled = false;

	private static final String MAX_VITAMIN_B2_KEY = "maxVitaminB2";

	private static final String MAX_VITAMIN_B2_DEFAULT_VALUE = null;

	private String maxVitaminB2 = MAX_VITAMIN_B2_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_B2_ENABLED_KEY = "maxVitaminB2Enabled";
	private boolean maxVitaminB2Enabled = false;

	/**
	 * B5 is declared before B3, and saveSettingsTo and loadSettingsFrom follow the same order.
	 * Entries are looked up by key when loading, so this order does not affect which value ends up
	 * in which field.
	 */
	private static final String MIN_VITAMIN_B5_KEY = "minVitaminB5";

	private static final String MIN_VITAMIN_B5_DEFAULT_VALUE = null;

	private String minVitaminB5 = MIN_VITAMIN_B5_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_B5_ENABLED_KEY = "minVitaminB5Enabled";
	private boolean minVitaminB5Enabled = false;

	private static final String MAX_VITAMIN_B5_KEY = "maxVitaminB5";

	private static final String MAX_VITAMIN_B5_DEFAULT_VALUE = null;

	private String maxVitaminB5 = MAX_VITAMIN_B5_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_B5_ENABLED_KEY = "maxVitaminB5Enabled";
	private boolean maxVitaminB5Enabled = false;

	private static final String MIN_VITAMIN_B3_KEY = "minVitaminB3";

	private static final String MIN_VITAMIN_B3_DEFAULT_VALUE = null;

	private String minVitaminB3 = MIN_VITAMIN_B3_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_B3_ENABLED_KEY = "minVitaminB3Enabled";
	private boolean minVitaminB3Enabled = false;

	private static final String MAX_VITAMIN_B3_KEY = "maxVitaminB3";

	private static final String MAX_VITAMIN_B3_DEFAULT_VALUE = null;

	private String maxVitaminB3 = MAX_VITAMIN_B3_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_B3_ENABLED_KEY = "maxVitaminB3Enabled";
	private boolean maxVitaminB3Enabled = false;

	private static final String MIN_VITAMIN_B6_KEY = "minVitaminB6";

	private static final String MIN_VITAMIN_B6_DEFAULT_VALUE = null;

	private String minVitaminB6 = MIN_VITAMIN_B6_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_B6_ENABLED_KEY = "minVitaminB6Enabled";
	private boolean minVitaminB6Enabled = false;

	private static final String MAX_VITAMIN_B6_KEY = "maxVitaminB6";

	private static final String MAX_VITAMIN_B6_DEFAULT_VALUE = null;

	private String maxVitaminB6 = MAX_VITAMIN_B6_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_B6_ENABLED_KEY = "maxVitaminB6Enabled";
	private boolean maxVitaminB6Enabled = false;

	/**
	 * B12 bounds follow the same rules as the other vitamins. Both keys are distinct from the B1
	 * keys even though the names share a prefix.
	 */
	private static final String MIN_VITAMIN_B12_KEY = "minVitaminB12";

	private static final String MIN_VITAMIN_B12_DEFAULT_VALUE = null;

	private String minVitaminB12 = MIN_VITAMIN_B12_DEFAULT_VALUE;

	private static final String MIN_VITAMIN_B12_ENABLED_KEY = "minVitaminB12Enabled";
	private boolean minVitaminB12Enabled = false;

	private static final String MAX_VITAMIN_B12_KEY = "maxVitaminB12";

	private static final String MAX_VITAMIN_B12_DEFAULT_VALUE = null;

	private String maxVitaminB12 = MAX_VITAMIN_B12_DEFAULT_VALUE;

	private static final String MAX_VITAMIN_B12_ENABLED_KEY = "maxVitaminB12Enabled";
	private boolean maxVitaminB12Enabled = false;

	private static final String MIN_FIBER_KEY = "minFiber";

	private static final String MIN_FIBER_DEFAULT_VALUE = null;

	private String minFiber = MIN_FIBER_DEFAULT_VALUE;

	private static final String MIN_FIBER_ENABLED_KEY = "minFiberEnabled";
	private boolean minFiberEnabled = false;

	private static final String MAX_FIBER_KEY = "maxFiber";

	private static final String MAX_FIBER_DEFAULT_VALUE = null;

	private String maxFiber = MAX_FIBER_DEFAULT_VALUE;

	private static final String MAX_FIBER_ENABLED_KEY = "maxFiberEnabled";
	private boolean maxFiberEnabled = false;

	private static final String MIN_FOLATE_KEY = "minFolate";

	private static final String MIN_FOLATE_DEFAULT_VALUE = null;

	private String minFolate = MIN_FOLATE_DEFAULT_VALUE;

	private static final String MIN_FOLATE_ENABLED_KEY = "minFolateEnabled";
	private boolean minFolateEnabled = false;

	private static final String MAX_FOLATE_KEY = "maxFolate";

	private static final String MAX_FOLATE_DEFAULT_VALUE = null;

	private String maxFolate = MAX_FOLATE_DEFAULT_VALUE;

	private static final String MAX_FOLATE_ENABLED_KEY = "maxFolateEnabled";
	private boolean maxFolateEnabled = false;

	/**
	 * Folate and folic acid are separate settings with distinct keys "minFolate" and
	 * "minFolicAcid". They are not linked, so setting or enabling one leaves the other untouched.
	 */
	private static final String MIN_FOLIC_ACID_KEY = "minFolicAcid";

	private static final String MIN_FOLIC_ACID_DEFAULT_VALUE = null;

	private String minFolicAcid = MIN_FOLIC_ACID_DEFAULT_VALUE;

	private static final String MIN_FOLIC_ACID_ENABLED_KEY = "minFolicAcidEnabled";
	private boolean minFolicAcidEnabled = false;

	private static final String MAX_FOLIC_ACID_KEY = "maxFolicAcid";

	private static final String MAX_FOLIC_ACID_DEFAULT_VALUE = null;

	private String maxFolicAcid = MAX_FOLIC_ACID_DEFAULT_VALUE;

	private static final String MAX_FOLIC_ACID_ENABLED_KEY = "maxFolicAcidEnabled";
	private boolean maxFolicAcidEnabled = false;

	private static final String MIN_IODINE_KEY = "minIodine";

	private static final String MIN_IODINE_DEFAULT_VALUE = null;

	private String minIodine = MIN_IODINE_DEFAULT_VALUE;

	private static final String MIN_IODINE_ENABLED_KEY = "minIodineEnabled";
	private boolean minIodineEnabled = false;

	private static final String MAX_IODINE_KEY = "maxIodine";

	private static final String MAX_IODINE_DEFAULT_VALUE = null;

	private String maxIodine = MAX_IODINE_DEFAULT_VALUE;

	private static final String MAX_IODINE_ENABLED_KEY = "maxIodineEnabled";
	private boolean maxIodineEnabled = false;

	private static final String MIN_IRON_KEY = "minIron";

	private static final String MIN_IRON_DEFAULT_VALUE = null;

	private String minIron = MIN_IRON_DEFAULT_VALUE;

	private static final String MIN_IRON_ENABLED_KEY = "minIronEnabled";
	private boolean minIronEnabled = false;

	private static final String MAX_IRON_KEY = "maxIron";

	private static final String MAX_IRON_DEFAULT_VALUE = null;

	private String maxIron = MAX_IRON_DEFAULT_VALUE;

	private static final String MAX_IRON_ENABLED_KEY = "maxIronEnabled";
	private boolean maxIronEnabled = false;

	private static final String MIN_MAGNESIUM_KEY = "minMagnesium";

	private static final String MIN_MAGNESIUM_DEFAULT_VALUE = null;

	private String minMagnesium = MIN_MAGNESIUM_DEFAULT_VALUE;

	private static final String MIN_MAGNESIUM_ENABLED_KEY = "minMagnesiumEnabled";
	private boolean minMagnesiumEnabled = false;

	private static final String MAX_MAGNESIUM_KEY = "maxMagnesium";

	private static final String MAX_MAGNESIUM_DEFAULT_VALUE = null;

	private String maxMagnesium = MAX_MAGNESIUM_DEFAULT_VALUE;

	private static final String MAX_MAGNESIUM_ENABLED_KEY = "maxMagnesiumEnabled";
	private boolean maxMagnesiumEnabled = false;

	private static final String MIN_MANGANESE_KEY = "minManganese";

	private static final String MIN_MANGANESE_DEFAULT_VALUE = null;

	private String minManganese = MIN_MANGANESE_DEFAULT_VALUE;

	private static final String MIN_MANGANESE_ENABLED_KEY = "minManganeseEnabled";
	private boolean minManganeseEnabled = false;

	private static final String MAX_MANGANESE_KEY = "maxManganese";

	private static final String MAX_MANGANESE_DEFAULT_VALUE = null;

	private String maxManganese = MAX_MANGANESE_DEFAULT_VALUE;

	private static final String MAX_MANGANESE_ENABLED_KEY = "maxManganeseEnabled";
	private boolean maxManganeseEnabled = false;

	private static final String MIN_PHOSPHORUS_KEY = "minPhosphorus";

	private static final String MIN_PHOSPHORUS_DEFAULT_VALUE = null;

	private String minPhosphorus = MIN_PHOSPHORUS_DEFAULT_VALUE;

	private static final String MIN_PHOSPHORUS_ENABLED_KEY = "minPhosphorusEnabled";
	private boolean minPhosphorusEnabled = false;

	private static final String MAX_PHOSPHORUS_KEY = "maxPhosphorus";

	private static final String MAX_PHOSPHORUS_DEFAULT_VALUE = null;

	private String maxPhosphorus = MAX_PHOSPHORUS_DEFAULT_VALUE;

	private static final String MAX_PHOSPHORUS_ENABLED_KEY = "maxPhosphorusEnabled";
	private boolean maxPhosphorusEnabled = false;

	private static final String MIN_POTASSIUM_KEY = "minPotassium";

	private static final String MIN_POTASSIUM_DEFAULT_VALUE = null;

	private String minPotassium = MIN_POTASSIUM_DEFAULT_VALUE;

	private static final String MIN_POTASSIUM_ENABLED_KEY = "minPotassiumEnabled";
	private boolean minPotassiumEnabled = false;

	private static final String MAX_POTASSIUM_KEY = "maxPotassium";

	private static final String MAX_POTASSIUM_DEFAULT_VALUE = null;

	private String maxPotassium = MAX_POTASSIUM_DEFAULT_VALUE;

	private static final String MAX_POTASSIUM_ENABLED_KEY = "maxPotassiumEnabled";
	private boolean maxPotassiumEnabled = false;

	private static final String MIN_SELENIUM_KEY = "minSelenium";

	private static final String MIN_SELENIUM_DEFAULT_VALUE = null;

	private String minSelenium = MIN_SELENIUM_DEFAULT_VALUE;

	private static final String MIN_SELENIUM_ENABLED_KEY = "minSeleniumEnabled";
	private boolean minSeleniumEnabled = false;

	private static final String MAX_SELENIUM_KEY = "maxSelenium";

	private static final String MAX_SELENIUM_DEFAULT_VALUE = null;

	private String maxSelenium = MAX_SELENIUM_DEFAULT_VALUE;

	private static final String MAX_SELENIUM_ENABLED_KEY = "maxSeleniumEnabled";
	private boolean maxSeleniumEnabled = false;

	private static final String MIN_SODIUM_KEY = "minSodium";

	private static final String MIN_SODIUM_DEFAULT_VALUE = null;

	private String minSodium = MIN_SODIUM_DEFAULT_VALUE;

	private static final String MIN_SODIUM_ENABLED_KEY = "minSodiumEnabled";
	private boolean minSodiumEnabled = false;

	private static final String MAX_SODIUM_KEY = "maxSodium";

	private static final String MAX_SODIUM_DEFAULT_VALUE = null;

	private String maxSodium = MAX_SODIUM_DEFAULT_VALUE;

	private static final String MAX_SODIUM_ENABLED_KEY = "maxSodiumEnabled";
	private boolean maxSodiumEnabled = false;

	private static final String MIN_SUGAR_KEY = "minSugar";

	private static final String MIN_SUGAR_DEFAULT_VALUE = null;

	private String minSugar = MIN_SUGAR_DEFAULT_VALUE;

	private static final String MIN_SUGAR_ENABLED_KEY = "minSugarEnabled";
	private boolean minSugarEnabled = false;

	private static final String MAX_SUGAR_KEY = "maxSugar";

	private static final String MAX_SUGAR_DEFAULT_VALUE = null;

	private String maxSugar = MAX_SUGAR_DEFAULT_VALUE;

	private static final String MAX_SUGAR_ENABLED_KEY = "maxSugarEnabled";
	private boolean maxSugarEnabled = false;

	/**
	 * Zinc closes the run of nutrient pairs. A new nutrient needs its own key, default, field,
	 * flag key and flag here, lines for value and flag in both saveSettingsTo and
	 * loadSettingsFrom, and four accessors.
	 */
	private static final String MIN_ZINC_KEY = "minZinc";

	private static final String MIN_ZINC_DEFAULT_VALUE = null;

	private String minZinc = MIN_ZINC_DEFAULT_VALUE;

	private static final String MIN_ZINC_ENABLED_KEY = "minZincEnabled";
	private boolean minZincEnabled = false;

	private static final String MAX_ZINC_KEY = "maxZinc";

	private static final String MAX_ZINC_DEFAULT_VALUE = null;

	private String maxZinc = MAX_ZINC_DEFAULT_VALUE;

	private static final String MAX_ZINC_ENABLED_KEY = "maxZincEnabled";
	private boolean maxZincEnabled = false;

	/**
	 * Offset is one of the two numeric settings held as a primitive int rather than text. It
	 * therefore can never be null and is saved with addInt.
	 */
	private static final String OFFSET_KEY = "offset";
	/**
	 * The offset and number constants are boxed Integer values without private, so other classes
	 * in the package can read them. The int field unboxes the default on initialization.
	 * validateSettings does not compare offset or number with these bounds, so a value like 5000
	 * set through the accessor is kept.
	 */
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = 0;
	/**
	 * With these bounds the smallest allowed offset is 0 and the largest is 900. The default 0
	 * sits at the lower end of that range.
	 */
	static final Integer OFFSET_MAXIMUM_VALUE = 900;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	/**
	 * Number defaults to 10, inside the 1 to 100 bounds declared next. A stored 0 or 500 is still
	 * written and read back unchanged, because no method in this class clamps it.
	 */
	private static final String NUMBER_KEY = "number";
	static final Integer NUMBER_DEFAULT_VALUE = 10;
	static final Integer NUMBER_MINIMUM_VALUE = 1;
	static final Integer NUMBER_MAXIMUM_VALUE = 100;
	private int number = NUMBER_DEFAULT_VALUE;

	private static final String NUMBER_ENABLED_KEY = "numberEnabled";
	private boolean numberEnabled = false;

	/**
	 * The only boolean option whose default is true. A tree without this key loads it as true,
	 * while its flag still defaults to false.
	 */
	private static final String LIMIT_LICENSE_KEY = "limitLicense";
	private static final boolean LIMIT_LICENSE_DEFAULT_VALUE = true;
	/**
	 * Initialized with the literal true, which equals LIMIT_LICENSE_DEFAULT_VALUE. If the constant
	 * is changed, this initializer has to change with it, or fresh and loaded instances will
	 * disagree.
	 */
	private boolean limitLicense = true;

	private static final String LIMIT_LICENSE_ENABLED_KEY = "limitLicenseEnabled";
	private boolean limitLicenseEnabled = false;

	/**
	 * Catalog of response formats the node can produce; it holds one entry, built by
	 * SimpleResponseMapper's builder with its body option. The first element doubles as the
	 * default format. getResponseMapper picks the first element whose identifier matches, so when
	 * two entries share an identifier the earlier one wins.
	 */
	static final ResponseMapper[] MAPPERS = { //
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	/**
	 * Result format is the one setting without an enabled flag. It is always written and always
	 * read.
	 */
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Derived from MAPPERS[0], which only works because MAPPERS is declared above. Moving MAPPERS
	 * below this line would make this an illegal forward reference that does not compile. Emptying
	 * the array would throw ArrayIndexOutOfBoundsException during class initialization.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	/**
	 * Starts as the first mapper's identifier. A fresh instance therefore resolves in
	 * getResponseMapper to MAPPERS[0], and it passes validateSettings as long as that identifier
	 * is non-empty.
	 */
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes the value and flag of each setting, and the result format, into the given tree. Each
	 * field uses the add call of its type: addString for text, addBoolean for switches and flags,
	 * and addInt for offset and number. No checks run here, so current field contents are written
	 * as they are, and loadSettingsFrom reads the same keys back.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(CUISINE_KEY, cuisine);
		settings.addBoolean(CUISINE_ENABLED_KEY, cuisineEnabled);
		settings.addString(EXCLUDE_CUISINE_KEY, excludeCuisine);
		settings.addBoolean(EXCLUDE_CUISINE_ENABLED_KEY, excludeCuisineEnabled);
		settings.addString(DIET_KEY, diet);
		settings.addBoolean(DIET_ENABLED_KEY, dietEnabled);
		settings.addString(INTOLERANCES_KEY, intolerances);
		settings.addBoolean(INTOLERANCES_ENABLED_KEY, intolerancesEnabled);
		settings.addString(EQUIPMENT_KEY, equipment);
		settings.addBoolean(EQUIPMENT_ENABLED_KEY, equipmentEnabled);
		settings.addString(INCLUDE_INGREDIENTS_KEY, includeIngredients);
		settings.addBoolean(INCLUDE_INGREDIENTS_ENABLED_KEY, includeIngredientsEnabled);
		settings.addString(EXCLUDE_INGREDIENTS_KEY, excludeIngredients);
		settings.addBoolean(EXCLUDE_INGREDIENTS_ENABLED_KEY, excludeIngredientsEnabled);
		settings.addString(TYPE_KEY, type);
		settings.addBoolean(TYPE_ENABLED_KEY, typeEnabled);
		// Boolean options switch to addBoolean. loadSettingsFrom reads these keys with getBoolean,
		// so the type used to write each key and the type used to read it stay paired.
		settings.addBoolean(INSTRUCTIONS_REQUIRED_KEY, instructionsRequired);
		settings.addBoolean(INSTRUCTIONS_REQUIRED_ENABLED_KEY, instructionsRequiredEnabled);
		settings.addBoolean(FILL_INGREDIENTS_KEY, fillIngredients);
		settings.addBoolean(FILL_INGREDIENTS_ENABLED_KEY, fillIngredientsEnabled);
		settings.addBoolean(ADD_RECIPE_INFORMATION_KEY, addRecipeInformation);
		settings.addBoolean(ADD_RECIPE_INFORMATION_ENABLED_KEY, addRecipeInformationEnabled);
		settings.addBoolean(ADD_RECIPE_NUTRITION_KEY, addRecipeNutrition);
		settings.addBoolean(ADD_RECIPE_NUTRITION_ENABLED_KEY, addRecipeNutritionEnabled);
		settings.addString(AUTHOR_KEY, author);
		settings.addBoolean(AUTHOR_ENABLED_KEY, authorEnabled);
		settings.addString(TAGS_KEY, tags);
		settings.addBoolean(TAGS_ENABLED_KEY, tagsEnabled);
		settings.addString(RECIPE_BOX_ID_KEY, recipeBoxId);
		settings.addBoolean(RECIPE_BOX_ID_ENABLED_KEY, recipeBoxIdEnabled);
		settings.addString(TITLE_MATCH_KEY, titleMatch);
		settings.addBoolean(TITLE_MATCH_ENABLED_KEY, titleMatchEnabled);
		// The ready-time bound is written as a string like the nutrient bounds, matching its
		// String field. Switching it to addInt would require the field, loader and accessors to
		// change together.
		settings.addString(MAX_READY_TIME_KEY, maxReadyTime);
		settings.addBoolean(MAX_READY_TIME_ENABLED_KEY, maxReadyTimeEnabled);
		settings.addBoolean(IGNORE_PANTRY_KEY, ignorePantry);
		settings.addBoolean(IGNORE_PANTRY_ENABLED_KEY, ignorePantryEnabled);
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(SORT_DIRECTION_KEY, sortDirection);
		settings.addBoolean(SORT_DIRECTION_ENABLED_KEY, sortDirectionEnabled);
		settings.addString(MIN_CARBS_KEY, minCarbs);
		settings.addBoolean(MIN_CARBS_ENABLED_KEY, minCarbsEnabled);
		settings.addString(MAX_CARBS_KEY, maxCarbs);
		settings.addBoolean(MAX_CARBS_ENABLED_KEY, maxCarbsEnabled);
		settings.addString(MIN_PROTEIN_KEY, minProtein);
		settings.addBoolean(MIN_PROTEIN_ENABLED_KEY, minProteinEnabled);
		settings.addString(MAX_PROTEIN_KEY, maxProtein);
		settings.addBoolean(MAX_PROTEIN_ENABLED_KEY, maxProteinEnabled);
		settings.addString(MIN_CALORIES_KEY, minCalories);
		settings.addBoolean(MIN_CALORIES_ENABLED_KEY, minCaloriesEnabled);
		settings.addString(MAX_CALORIES_KEY, maxCalories);
		settings.addBoolean(MAX_CALORIES_ENABLED_KEY, maxCaloriesEnabled);
		settings.addString(MIN_FAT_KEY, minFat);
		settings.addBoolean(MIN_FAT_ENABLED_KEY, minFatEnabled);
		settings.addString(MAX_FAT_KEY, maxFat);
		settings.addBoolean(MAX_FAT_ENABLED_KEY, maxFatEnabled);
		settings.addString(MIN_ALCOHOL_KEY, minAlcohol);
		settings.addBoolean(MIN_ALCOHOL_ENABLED_KEY, minAlcoholEnabled);
		settings.addString(MAX_ALCOHOL_KEY, maxAlcohol);
		settings.addBoolean(MAX_ALCOHOL_ENABLED_KEY, maxAlcoholEnabled);
		settings.addString(MIN_CAFFEINE_KEY, minCaffeine);
		settings.addBoolean(MIN_CAFFEINE_ENABLED_KEY, minCaffeineEnabled);
		settings.addString(MAX_CAFFEINE_KEY, maxCaffeine);
		settings.addBoolean(MAX_CAFFEINE_ENABLED_KEY, maxCaffeineEnabled);
		settings.addString(MIN_COPPER_KEY, minCopper);
		settings.addBoolean(MIN_COPPER_ENABLED_KEY, minCopperEnabled);
		settings.addString(MAX_COPPER_KEY, maxCopper);
		settings.addBoolean(MAX_COPPER_ENABLED_KEY, maxCopperEnabled);
		settings.addString(MIN_CALCIUM_KEY, minCalcium);
		settings.addBoolean(MIN_CALCIUM_ENABLED_KEY, minCalciumEnabled);
		settings.addString(MAX_CALCIUM_KEY, maxCalcium);
		settings.addBoolean(MAX_CALCIUM_ENABLED_KEY, maxCalciumEnabled);
		settings.addString(MIN_CHOLINE_KEY, minCholine);
		settings.addBoolean(MIN_CHOLINE_ENABLED_KEY, minCholineEnabled);
		settings.addString(MAX_CHOLINE_KEY, maxCholine);
		settings.addBoolean(MAX_CHOLINE_ENABLED_KEY, maxCholineEnabled);
		settings.addString(MIN_CHOLESTEROL_KEY, minCholesterol);
		settings.addBoolean(MIN_CHOLESTEROL_ENABLED_KEY, minCholesterolEnabled);
		settings.addString(MAX_CHOLESTEROL_KEY, maxCholesterol);
		settings.addBoolean(MAX_CHOLESTEROL_ENABLED_KEY, maxCholesterolEnabled);
		settings.addString(MIN_FLUORIDE_KEY, minFluoride);
		settings.addBoolean(MIN_FLUORIDE_ENABLED_KEY, minFluorideEnabled);
		settings.addString(MAX_FLUORIDE_KEY, maxFluoride);
		settings.addBoolean(MAX_FLUORIDE_ENABLED_KEY, maxFluorideEnabled);
		settings.addString(MIN_SATURATED_FAT_KEY, minSaturatedFat);
		settings.addBoolean(MIN_SATURATED_FAT_ENABLED_KEY, minSaturatedFatEnabled);
		settings.addString(MAX_SATURATED_FAT_KEY, maxSaturatedFat);
		settings.addBoolean(MAX_SATURATED_FAT_ENABLED_KEY, maxSaturatedFatEnabled);
		settings.addString(MIN_VITAMIN_A_KEY, minVitaminA);
		settings.addBoolean(MIN_VITAMIN_A_ENABLED_KEY, minVitaminAEnabled);
		settings.addString(MAX_VITAMIN_A_KEY, maxVitaminA);
		settings.addBoolean(MAX_VITAMIN_A_ENABLED_KEY, maxVitaminAEnabled);
		settings.addString(MIN_VITAMIN_C_KEY, minVitaminC);
		settings.addBoolean(MIN_VITAMIN_C_ENABLED_KEY, minVitaminCEnabled);
		settings.addString(MAX_VITAMIN_C_KEY, maxVitaminC);
		settings.addBoolean(MAX_VITAMIN_C_ENABLED_KEY, maxVitaminCEnabled);
		settings.addString(MIN_VITAMIN_D_KEY, minVitaminD);
		settings.addBoolean(MIN_VITAMIN_D_ENABLED_KEY, minVitaminDEnabled);
		settings.addString(MAX_VITAMIN_D_KEY, maxVitaminD);
		settings.addBoolean(MAX_VITAMIN_D_ENABLED_KEY, maxVitaminDEnabled);
		settings.addString(MIN_VITAMIN_E_KEY, minVitaminE);
		settings.addBoolean(MIN_VITAMIN_E_ENABLED_KEY, minVitaminEEnabled);
		settings.addString(MAX_VITAMIN_E_KEY, maxVitaminE);
		settings.addBoolean(MAX_VITAMIN_E_ENABLED_KEY, maxVitaminEEnabled);
		settings.addString(MIN_VITAMIN_K_KEY, minVitaminK);
		settings.addBoolean(MIN_VITAMIN_K_ENABLED_KEY, minVitaminKEnabled);
		settings.addString(MAX_VITAMIN_K_KEY, maxVitaminK);
		settings.addBoolean(MAX_VITAMIN_K_ENABLED_KEY, maxVitaminKEnabled);
		settings.addString(MIN_VITAMIN_B1_KEY, minVitaminB1);
		settings.addBoolean(MIN_VITAMIN_B1_ENABLED_KEY, minVitaminB1Enabled);
		settings.addString(MAX_VITAMIN_B1_KEY, maxVitaminB1);
		settings.addBoolean(MAX_VITAMIN_B1_ENABLED_KEY, maxVitaminB1Enabled);
		settings.addString(MIN_VITAMIN_B2_KEY, minVitaminB2);
		settings.addBoolean(MIN_VITAMIN_B2_ENABLED_KEY, minVitaminB2Enabled);
		settings.addString(MAX_VITAMIN_B2_KEY, maxVitaminB2);
		settings.addBoolean(MAX_VITAMIN_B2_ENABLED_KEY, maxVitaminB2Enabled);
		settings.addString(MIN_VITAMIN_B5_KEY, minVitaminB5);
		settings.addBoolean(MIN_VITAMIN_B5_ENABLED_KEY, minVitaminB5Enabled);
		settings.addString(MAX_VITAMIN_B5_KEY, maxVitaminB5);
		settings.addBoolean(MAX_VITAMIN_B5_ENABLED_KEY, maxVitaminB5Enabled);
		settings.addString(MIN_VITAMIN_B3_KEY, minVitaminB3);
		settings.addBoolean(MIN_VITAMIN_B3_ENABLED_KEY, minVitaminB3Enabled);
		settings.addString(MAX_VITAMIN_B3_KEY, maxVitaminB3);
		settings.addBoolean(MAX_VITAMIN_B3_ENABLED_KEY, maxVitaminB3Enabled);
		settings.addString(MIN_VITAMIN_B6_KEY, minVitaminB6);
		settings.addBoolean(MIN_VITAMIN_B6_ENABLED_KEY, minVitaminB6Enabled);
		settings.addString(MAX_VITAMIN_B6_KEY, maxVitaminB6);
		settings.addBoolean(MAX_VITAMIN_B6_ENABLED_KEY, maxVitaminB6Enabled);
		settings.addString(MIN_VITAMIN_B12_KEY, minVitaminB12);
		settings.addBoolean(MIN_VITAMIN_B12_ENABLED_KEY, minVitaminB12Enabled);
		settings.addString(MAX_VITAMIN_B12_KEY, maxVitaminB12);
		settings.addBoolean(MAX_VITAMIN_B12_ENABLED_KEY, maxVitaminB12Enabled);
		settings.addString(MIN_FIBER_KEY, minFiber);
		settings.addBoolean(MIN_FIBER_ENABLED_KEY, minFiberEnabled);
		settings.addString(MAX_FIBER_KEY, maxFiber);
		settings.addBoolean(MAX_FIBER_ENABLED_KEY, maxFiberEnabled);
		settings.addString(MIN_FOLATE_KEY, minFolate);
		settings.addBoolean(MIN_FOLATE_ENABLED_KEY, minFolateEnabled);
		settings.addString(MAX_FOLATE_KEY, maxFolate);
		settings.addBoolean(MAX_FOLATE_ENABLED_KEY, maxFolateEnabled);
		settings.addString(MIN_FOLIC_ACID_KEY, minFolicAcid);
		settings.addBoolean(MIN_FOLIC_ACID_ENABLED_KEY, minFolicAcidEnabled);
		settings.addString(MAX_FOLIC_ACID_KEY, maxFolicAcid);
		settings.addBoolean(MAX_FOLIC_ACID_ENABLED_KEY, maxFolicAcidEnabled);
		settings.addString(MIN_IODINE_KEY, minIodine);
		settings.addBoolean(MIN_IODINE_ENABLED_KEY, minIodineEnabled);
		settings.addString(MAX_IODINE_KEY, maxIodine);
		settings.addBoolean(MAX_IODINE_ENABLED_KEY, maxIodineEnabled);
		settings.addString(MIN_IRON_KEY, minIron);
		settings.addBoolean(MIN_IRON_ENABLED_KEY, minIronEnabled);
		settings.addString(MAX_IRON_KEY, maxIron);
		settings.addBoolean(MAX_IRON_ENABLED_KEY, maxIronEnabled);
		settings.addString(MIN_MAGNESIUM_KEY, minMagnesium);
		settings.addBoolean(MIN_MAGNESIUM_ENABLED_KEY, minMagnesiumEnabled);
		settings.addString(MAX_MAGNESIUM_KEY, maxMagnesium);
		settings.addBoolean(MAX_MAGNESIUM_ENABLED_KEY, maxMagnesiumEnabled);
		settings.addString(MIN_MANGANESE_KEY, minManganese);
		settings.addBoolean(MIN_MANGANESE_ENABLED_KEY, minManganeseEnabled);
		settings.addString(MAX_MANGANESE_KEY, maxManganese);
		settings.addBoolean(MAX_MANGANESE_ENABLED_KEY, maxManganeseEnabled);
		settings.addString(MIN_PHOSPHORUS_KEY, minPhosphorus);
		settings.addBoolean(MIN_PHOSPHORUS_ENABLED_KEY, minPhosphorusEnabled);
		settings.addString(MAX_PHOSPHORUS_KEY, maxPhosphorus);
		settings.addBoolean(MAX_PHOSPHORUS_ENABLED_KEY, maxPhosphorusEnabled);
		settings.addString(MIN_POTASSIUM_KEY, minPotassium);
		settings.addBoolean(MIN_POTASSIUM_ENABLED_KEY, minPotassiumEnabled);
		settings.addString(MAX_POTASSIUM_KEY, maxPotassium);
		settings.addBoolean(MAX_POTASSIUM_ENABLED_KEY, maxPotassiumEnabled);
		settings.addString(MIN_SELENIUM_KEY, minSelenium);
		settings.addBoolean(MIN_SELENIUM_ENABLED_KEY, minSeleniumEnabled);
		settings.addString(MAX_SELENIUM_KEY, maxSelenium);
		settings.addBoolean(MAX_SELENIUM_ENABLED_KEY, maxSeleniumEnabled);
		settings.addString(MIN_SODIUM_KEY, minSodium);
		settings.addBoolean(MIN_SODIUM_ENABLED_KEY, minSodiumEnabled);
		settings.addString(MAX_SODIUM_KEY, maxSodium);
		settings.addBoolean(MAX_SODIUM_ENABLED_KEY, maxSodiumEnabled);
		settings.addString(MIN_SUGAR_KEY, minSugar);
		settings.addBoolean(MIN_SUGAR_ENABLED_KEY, minSugarEnabled);
		settings.addString(MAX_SUGAR_KEY, maxSugar);
		settings.addBoolean(MAX_SUGAR_ENABLED_KEY, maxSugarEnabled);
		settings.addString(MIN_ZINC_KEY, minZinc);
		settings.addBoolean(MIN_ZINC_ENABLED_KEY, minZincEnabled);
		settings.addString(MAX_ZINC_KEY, maxZinc);
		settings.addBoolean(MAX_ZINC_ENABLED_KEY, maxZincEnabled);
		// Offset and number are the only int entries. They are written with addInt and read back
		// with getInt, with no range applied on either side.
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addInt(NUMBER_KEY, number);
		settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
		// Written even when its flag is off, so a saved tree keeps the chosen true or false for
		// later even while the flag is off.
		settings.addBoolean(LIMIT_LICENSE_KEY, limitLicense);
		settings.addBoolean(LIMIT_LICENSE_ENABLED_KEY, limitLicenseEnabled);
		// The result format is written last and without a flag. A saved tree thus lets
		// loadSettingsFrom restore the chosen identifier instead of using its fallback.
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Reads each key with the two-argument getters, which return the supplied default instead of
	 * throwing when a key is missing, so trees saved before a key existed still load. Every field
	 * is overwritten, so no value from before the call survives. The method does not call
	 * validateSettings, so an empty loaded result format is only rejected when validation is run.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		// Flags fall back to the literal false, matching their field initializers. A tree saved
		// without the flag keys thus loads every flag as off while still restoring the values.
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		cuisine = settings.getString(CUISINE_KEY, CUISINE_DEFAULT_VALUE);
		cuisineEnabled = settings.getBoolean(CUISINE_ENABLED_KEY, false);
		excludeCuisine = settings.getString(EXCLUDE_CUISINE_KEY, EXCLUDE_CUISINE_DEFAULT_VALUE);
		excludeCuisineEnabled = settings.getBoolean(EXCLUDE_CUISINE_ENABLED_KEY, false);
		diet = settings.getString(DIET_KEY, DIET_DEFAULT_VALUE);
		dietEnabled = settings.getBoolean(DIET_ENABLED_KEY, false);
		intolerances = settings.getString(INTOLERANCES_KEY, INTOLERANCES_DEFAULT_VALUE);
		intolerancesEnabled = settings.getBoolean(INTOLERANCES_ENABLED_KEY, false);
		equipment = settings.getString(EQUIPMENT_KEY, EQUIPMENT_DEFAULT_VALUE);
		equipmentEnabled = settings.getBoolean(EQUIPMENT_ENABLED_KEY, false);
		includeIngredients = settings.getString(INCLUDE_INGREDIENTS_KEY, INCLUDE_INGREDIENTS_DEFAULT_VALUE);
		includeIngredientsEnabled = settings.getBoolean(INCLUDE_INGREDIENTS_ENABLED_KEY, false);
		excludeIngredients = settings.getString(EXCLUDE_INGREDIENTS_KEY, EXCLUDE_INGREDIENTS_DEFAULT_VALUE);
		excludeIngredientsEnabled = settings.getBoolean(EXCLUDE_INGREDIENTS_ENABLED_KEY, false);
		type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
		typeEnabled = settings.getBoolean(TYPE_ENABLED_KEY, false);
		// Boolean options fall back to their own default constants, which are false for all of
		// them except limitLicense.
		instructionsRequired = settings.getBoolean(INSTRUCTIONS_REQUIRED_KEY, INSTRUCTIONS_REQUIRED_DEFAULT_VALUE);
		instructionsRequiredEnabled = settings.getBoolean(INSTRUCTIONS_REQUIRED_ENABLED_KEY, false);
		fillIngredients = settings.getBoolean(FILL_INGREDIENTS_KEY, FILL_INGREDIENTS_DEFAULT_VALUE);
		fillIngredientsEnabled = settings.getBoolean(FILL_INGREDIENTS_ENABLED_KEY, false);
		addRecipeInformation = settings.getBoolean(ADD_RECIPE_INFORMATION_KEY, ADD_RECIPE_INFORMATION_DEFAULT_VALUE);
		addRecipeInformationEnabled = settings.getBoolean(ADD_RECIPE_INFORMATION_ENABLED_KEY, false);
		addRecipeNutrition = settings.getBoolean(ADD_RECIPE_NUTRITION_KEY, ADD_RECIPE_NUTRITION_DEFAULT_VALUE);
		addRecipeNutritionEnabled = settings.getBoolean(ADD_RECIPE_NUTRITION_ENABLED_KEY, false);
		author = settings.getString(AUTHOR_KEY, AUTHOR_DEFAULT_VALUE);
		authorEnabled = settings.getBoolean(AUTHOR_ENABLED_KEY, false);
		tags = settings.getString(TAGS_KEY, TAGS_DEFAULT_VALUE);
		tagsEnabled = settings.getBoolean(TAGS_ENABLED_KEY, false);
		recipeBoxId = settings.getString(RECIPE_BOX_ID_KEY, RECIPE_BOX_ID_DEFAULT_VALUE);
		recipeBoxIdEnabled = settings.getBoolean(RECIPE_BOX_ID_ENABLED_KEY, false);
		titleMatch = settings.getString(TITLE_MATCH_KEY, TITLE_MATCH_DEFAULT_VALUE);
		titleMatchEnabled = settings.getBoolean(TITLE_MATCH_ENABLED_KEY, false);
		// Read with getString because it was written with addString. Text such as "45" comes back
		// as the same text and is not converted.
		maxReadyTime = settings.getString(MAX_READY_TIME_KEY, MAX_READY_TIME_DEFAULT_VALUE);
		maxReadyTimeEnabled = settings.getBoolean(MAX_READY_TIME_ENABLED_KEY, false);
		ignorePantry = settings.getBoolean(IGNORE_PANTRY_KEY, IGNORE_PANTRY_DEFAULT_VALUE);
		ignorePantryEnabled = settings.getBoolean(IGNORE_PANTRY_ENABLED_KEY, false);
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		sortDirection = settings.getString(SORT_DIRECTION_KEY, SORT_DIRECTION_DEFAULT_VALUE);
		sortDirectionEnabled = settings.getBoolean(SORT_DIRECTION_ENABLED_KEY, false);
		// Nutrient bounds fall back to null. A tree containing only minCarbs therefore leaves
		// maxCarbs null after loading, whatever it held before the call.
		minCarbs = settings.getString(MIN_CARBS_KEY, MIN_CARBS_DEFAULT_VALUE);
		minCarbsEnabled = settings.getBoolean(MIN_CARBS_ENABLED_KEY, false);
		maxCarbs = settings.getString(MAX_CARBS_KEY, MAX_CARBS_DEFAULT_VALUE);
		maxCarbsEnabled = settings.getBoolean(MAX_CARBS_ENABLED_KEY, false);
		minProtein = settings.getString(MIN_PROTEIN_KEY, MIN_PROTEIN_DEFAULT_VALUE);
		minProteinEnabled = settings.getBoolean(MIN_PROTEIN_ENABLED_KEY, false);
		maxProtein = settings.getString(MAX_PROTEIN_KEY, MAX_PROTEIN_DEFAULT_VALUE);
		maxProteinEnabled = settings.getBoolean(MAX_PROTEIN_ENABLED_KEY, false);
		minCalories = settings.getString(MIN_CALORIES_KEY, MIN_CALORIES_DEFAULT_VALUE);
		minCaloriesEnabled = settings.getBoolean(MIN_CALORIES_ENABLED_KEY, false);
		maxCalories = settings.getString(MAX_CALORIES_KEY, MAX_CALORIES_DEFAULT_VALUE);
		maxCaloriesEnabled = settings.getBoolean(MAX_CALORIES_ENABLED_KEY, false);
		minFat = settings.getString(MIN_FAT_KEY, MIN_FAT_DEFAULT_VALUE);
		minFatEnabled = settings.getBoolean(MIN_FAT_ENABLED_KEY, false);
		maxFat = settings.getString(MAX_FAT_KEY, MAX_FAT_DEFAULT_VALUE);
		maxFatEnabled = settings.getBoolean(MAX_FAT_ENABLED_KEY, false);
		minAlcohol = settings.getString(MIN_ALCOHOL_KEY, MIN_ALCOHOL_DEFAULT_VALUE);
		minAlcoholEnabled = settings.getBoolean(MIN_ALCOHOL_ENABLED_KEY, false);
		maxAlcohol = settings.getString(MAX_ALCOHOL_KEY, MAX_ALCOHOL_DEFAULT_VALUE);
		maxAlcoholEnabled = settings.getBoolean(MAX_ALCOHOL_ENABLED_KEY, false);
		minCaffeine = settings.getString(MIN_CAFFEINE_KEY, MIN_CAFFEINE_DEFAULT_VALUE);
		minCaffeineEnabled = settings.getBoolean(MIN_CAFFEINE_ENABLED_KEY, false);
		maxCaffeine = settings.getString(MAX_CAFFEINE_KEY, MAX_CAFFEINE_DEFAULT_VALUE);
		maxCaffeineEnabled = settings.getBoolean(MAX_CAFFEINE_ENABLED_KEY, false);
		minCopper = settings.getString(MIN_COPPER_KEY, MIN_COPPER_DEFAULT_VALUE);
		minCopperEnabled = settings.getBoolean(MIN_COPPER_ENABLED_KEY, false);
		maxCopper = settings.getString(MAX_COPPER_KEY, MAX_COPPER_DEFAULT_VALUE);
		maxCopperEnabled = settings.getBoolean(MAX_COPPER_ENABLED_KEY, false);
		minCalcium = settings.getString(MIN_CALCIUM_KEY, MIN_CALCIUM_DEFAULT_VALUE);
		minCalciumEnabled = settings.getBoolean(MIN_CALCIUM_ENABLED_KEY, false);
		maxCalcium = settings.getString(MAX_CALCIUM_KEY, MAX_CALCIUM_DEFAULT_VALUE);
		maxCalciumEnabled = settings.getBoolean(MAX_CALCIUM_ENABLED_KEY, false);
		minCholine = settings.getString(MIN_CHOLINE_KEY, MIN_CHOLINE_DEFAULT_VALUE);
		minCholineEnabled = settings.getBoolean(MIN_CHOLINE_ENABLED_KEY, false);
		maxCholine = settings.getString(MAX_CHOLINE_KEY, MAX_CHOLINE_DEFAULT_VALUE);
		maxCholineEnabled = settings.getBoolean(MAX_CHOLINE_ENABLED_KEY, false);
		minCholesterol = settings.getString(MIN_CHOLESTEROL_KEY, MIN_CHOLESTEROL_DEFAULT_VALUE);
		minCholesterolEnabled = settings.getBoolean(MIN_CHOLESTEROL_ENABLED_KEY, false);
		maxCholesterol = settings.getString(MAX_CHOLESTEROL_KEY, MAX_CHOLESTEROL_DEFAULT_VALUE);
		maxCholesterolEnabled = settings.getBoolean(MAX_CHOLESTEROL_ENABLED_KEY, false);
		minFluoride = settings.getString(MIN_FLUORIDE_KEY, MIN_FLUORIDE_DEFAULT_VALUE);
		minFluorideEnabled = settings.getBoolean(MIN_FLUORIDE_ENABLED_KEY, false);
		maxFluoride = settings.getString(MAX_FLUORIDE_KEY, MAX_FLUORIDE_DEFAULT_VALUE);
		maxFluorideEnabled = settings.getBoolean(MAX_FLUORIDE_ENABLED_KEY, false);
		minSaturatedFat = settings.getString(MIN_SATURATED_FAT_KEY, MIN_SATURATED_FAT_DEFAULT_VALUE);
		minSaturatedFatEnabled = settings.getBoolean(MIN_SATURATED_FAT_ENABLED_KEY, false);
		maxSaturatedFat = settings.getString(MAX_SATURATED_FAT_KEY, MAX_SATURATED_FAT_DEFAULT_VALUE);
		maxSaturatedFatEnabled = settings.getBoolean(MAX_SATURATED_FAT_ENABLED_KEY, false);
		minVitaminA = settings.getString(MIN_VITAMIN_A_KEY, MIN_VITAMIN_A_DEFAULT_VALUE);
		minVitaminAEnabled = settings.getBoolean(MIN_VITAMIN_A_ENABLED_KEY, false);
		maxVitaminA = settings.getString(MAX_VITAMIN_A_KEY, MAX_VITAMIN_A_DEFAULT_VALUE);
		maxVitaminAEnabled = settings.getBoolean(MAX_VITAMIN_A_ENABLED_KEY, false);
		minVitaminC = settings.getString(MIN_VITAMIN_C_KEY, MIN_VITAMIN_C_DEFAULT_VALUE);
		minVitaminCEnabled = settings.getBoolean(MIN_VITAMIN_C_ENABLED_KEY, false);
		maxVitaminC = settings.getString(MAX_VITAMIN_C_KEY, MAX_VITAMIN_C_DEFAULT_VALUE);
		maxVitaminCEnabled = settings.getBoolean(MAX_VITAMIN_C_ENABLED_KEY, false);
		minVitaminD = settings.getString(MIN_VITAMIN_D_KEY, MIN_VITAMIN_D_DEFAULT_VALUE);
		minVitaminDEnabled = settings.getBoolean(MIN_VITAMIN_D_ENABLED_KEY, false);
		maxVitaminD = settings.getString(MAX_VITAMIN_D_KEY, MAX_VITAMIN_D_DEFAULT_VALUE);
		maxVitaminDEnabled = settings.getBoolean(MAX_VITAMIN_D_ENABLED_KEY, false);
		minVitaminE = settings.getString(MIN_VITAMIN_E_KEY, MIN_VITAMIN_E_DEFAULT_VALUE);
		minVitaminEEnabled = settings.getBoolean(MIN_VITAMIN_E_ENABLED_KEY, false);
		maxVitaminE = settings.getString(MAX_VITAMIN_E_KEY, MAX_VITAMIN_E_DEFAULT_VALUE);
		maxVitaminEEnabled = settings.getBoolean(MAX_VITAMIN_E_ENABLED_KEY, false);
		minVitaminK = settings.getString(MIN_VITAMIN_K_KEY, MIN_VITAMIN_K_DEFAULT_VALUE);
		minVitaminKEnabled = settings.getBoolean(MIN_VITAMIN_K_ENABLED_KEY, false);
		maxVitaminK = settings.getString(MAX_VITAMIN_K_KEY, MAX_VITAMIN_K_DEFAULT_VALUE);
		maxVitaminKEnabled = settings.getBoolean(MAX_VITAMIN_K_ENABLED_KEY, false);
		minVitaminB1 = settings.getString(MIN_VITAMIN_B1_KEY, MIN_VITAMIN_B1_DEFAULT_VALUE);
		minVitaminB1Enabled = settings.getBoolean(MIN_VITAMIN_B1_ENABLED_KEY, false);
		maxVitaminB1 = settings.getString(MAX_VITAMIN_B1_KEY, MAX_VITAMIN_B1_DEFAULT_VALUE);
		maxVitaminB1Enabled = settings.getBoolean(MAX_VITAMIN_B1_ENABLED_KEY, false);
		minVitaminB2 = settings.getString(MIN_VITAMIN_B2_KEY, MIN_VITAMIN_B2_DEFAULT_VALUE);
		minVitaminB2Enabled = settings.getBoolean(MIN_VITAMIN_B2_ENABLED_KEY, false);
		maxVitaminB2 = settings.getString(MAX_VITAMIN_B2_KEY, MAX_VITAMIN_B2_DEFAULT_VALUE);
		maxVitaminB2Enabled = settings.getBoolean(MAX_VITAMIN_B2_ENABLED_KEY, false);
		minVitaminB5 = settings.getString(MIN_VITAMIN_B5_KEY, MIN_VITAMIN_B5_DEFAULT_VALUE);
		minVitaminB5Enabled = settings.getBoolean(MIN_VITAMIN_B5_ENABLED_KEY, false);
		maxVitaminB5 = settings.getString(MAX_VITAMIN_B5_KEY, MAX_VITAMIN_B5_DEFAULT_VALUE);
		maxVitaminB5Enabled = settings.getBoolean(MAX_VITAMIN_B5_ENABLED_KEY, false);
		minVitaminB3 = settings.getString(MIN_VITAMIN_B3_KEY, MIN_VITAMIN_B3_DEFAULT_VALUE);
		minVitaminB3Enabled = settings.getBoolean(MIN_VITAMIN_B3_ENABLED_KEY, false);
		maxVitaminB3 = settings.getString(MAX_VITAMIN_B3_KEY, MAX_VITAMIN_B3_DEFAULT_VALUE);
		maxVitaminB3Enabled = settings.getBoolean(MAX_VITAMIN_B3_ENABLED_KEY, false);
		minVitaminB6 = settings.getString(MIN_VITAMIN_B6_KEY, MIN_VITAMIN_B6_DEFAULT_VALUE);
		minVitaminB6Enabled = settings.getBoolean(MIN_VITAMIN_B6_ENABLED_KEY, false);
		maxVitaminB6 = settings.getString(MAX_VITAMIN_B6_KEY, MAX_VITAMIN_B6_DEFAULT_VALUE);
		maxVitaminB6Enabled = settings.getBoolean(MAX_VITAMIN_B6_ENABLED_KEY, false);
		minVitaminB12 = settings.getString(MIN_VITAMIN_B12_KEY, MIN_VITAMIN_B12_DEFAULT_VALUE);
		minVitaminB12Enabled = settings.getBoolean(MIN_VITAMIN_B12_ENABLED_KEY, false);
		maxVitaminB12 = settings.getString(MAX_VITAMIN_B12_KEY, MAX_VITAMIN_B12_DEFAULT_VALUE);
		maxVitaminB12Enabled = settings.getBoolean(MAX_VITAMIN_B12_ENABLED_KEY, false);
		minFiber = settings.getString(MIN_FIBER_KEY, MIN_FIBER_DEFAULT_VALUE);
		minFiberEnabled = settings.getBoolean(MIN_FIBER_ENABLED_KEY, false);
		maxFiber = settings.getString(MAX_FIBER_KEY, MAX_FIBER_DEFAULT_VALUE);
		maxFiberEnabled = settings.getBoolean(MAX_FIBER_ENABLED_KEY, false);
		minFolate = settings.getString(MIN_FOLATE_KEY, MIN_FOLATE_DEFAULT_VALUE);
		minFolateEnabled = settings.getBoolean(MIN_FOLATE_ENABLED_KEY, false);
		maxFolate = settings.getString(MAX_FOLATE_KEY, MAX_FOLATE_DEFAULT_VALUE);
		maxFolateEnabled = settings.getBoolean(MAX_FOLATE_ENABLED_KEY, false);
		minFolicAcid = settings.getString(MIN_FOLIC_ACID_KEY, MIN_FOLIC_ACID_DEFAULT_VALUE);
		minFolicAcidEnabled = settings.getBoolean(MIN_FOLIC_ACID_ENABLED_KEY, false);
		maxFolicAcid = settings.getString(MAX_FOLIC_ACID_KEY, MAX_FOLIC_ACID_DEFAULT_VALUE);
		maxFolicAcidEnabled = settings.getBoolean(MAX_FOLIC_ACID_ENABLED_KEY, false);
		minIodine = settings.getString(MIN_IODINE_KEY, MIN_IODINE_DEFAULT_VALUE);
		minIodineEnabled = settings.getBoolean(MIN_IODINE_ENABLED_KEY, false);
		maxIodine = settings.getString(MAX_IODINE_KEY, MAX_IODINE_DEFAULT_VALUE);
		maxIodineEnabled = settings.getBoolean(MAX_IODINE_ENABLED_KEY, false);
		minIron = settings.getString(MIN_IRON_KEY, MIN_IRON_DEFAULT_VALUE);
		minIronEnabled = settings.getBoolean(MIN_IRON_ENABLED_KEY, false);
		maxIron = settings.getString(MAX_IRON_KEY, MAX_IRON_DEFAULT_VALUE);
		maxIronEnabled = settings.getBoolean(MAX_IRON_ENABLED_KEY, false);
		minMagnesium = settings.getString(MIN_MAGNESIUM_KEY, MIN_MAGNESIUM_DEFAULT_VALUE);
		minMagnesiumEnabled = settings.getBoolean(MIN_MAGNESIUM_ENABLED_KEY, false);
		maxMagnesium = settings.getString(MAX_MAGNESIUM_KEY, MAX_MAGNESIUM_DEFAULT_VALUE);
		maxMagnesiumEnabled = settings.getBoolean(MAX_MAGNESIUM_ENABLED_KEY, false);
		minManganese = settings.getString(MIN_MANGANESE_KEY, MIN_MANGANESE_DEFAULT_VALUE);
		minManganeseEnabled = settings.getBoolean(MIN_MANGANESE_ENABLED_KEY, false);
		maxManganese = settings.getString(MAX_MANGANESE_KEY, MAX_MANGANESE_DEFAULT_VALUE);
		maxManganeseEnabled = settings.getBoolean(MAX_MANGANESE_ENABLED_KEY, false);
		minPhosphorus = settings.getString(MIN_PHOSPHORUS_KEY, MIN_PHOSPHORUS_DEFAULT_VALUE);
		minPhosphorusEnabled = settings.getBoolean(MIN_PHOSPHORUS_ENABLED_KEY, false);
		maxPhosphorus = settings.getString(MAX_PHOSPHORUS_KEY, MAX_PHOSPHORUS_DEFAULT_VALUE);
		maxPhosphorusEnabled = settings.getBoolean(MAX_PHOSPHORUS_ENABLED_KEY, false);
		minPotassium = settings.getString(MIN_POTASSIUM_KEY, MIN_POTASSIUM_DEFAULT_VALUE);
		minPotassiumEnabled = settings.getBoolean(MIN_POTASSIUM_ENABLED_KEY, false);
		maxPotassium = settings.getString(MAX_POTASSIUM_KEY, MAX_POTASSIUM_DEFAULT_VALUE);
		maxPotassiumEnabled = settings.getBoolean(MAX_POTASSIUM_ENABLED_KEY, false);
		minSelenium = settings.getString(MIN_SELENIUM_KEY, MIN_SELENIUM_DEFAULT_VALUE);
		minSeleniumEnabled = settings.getBoolean(MIN_SELENIUM_ENABLED_KEY, false);
		maxSelenium = settings.getString(MAX_SELENIUM_KEY, MAX_SELENIUM_DEFAULT_VALUE);
		maxSeleniumEnabled = settings.getBoolean(MAX_SELENIUM_ENABLED_KEY, false);
		minSodium = settings.getString(MIN_SODIUM_KEY, MIN_SODIUM_DEFAULT_VALUE);
		minSodiumEnabled = settings.getBoolean(MIN_SODIUM_ENABLED_KEY, false);
		maxSodium = settings.getString(MAX_SODIUM_KEY, MAX_SODIUM_DEFAULT_VALUE);
		maxSodiumEnabled = settings.getBoolean(MAX_SODIUM_ENABLED_KEY, false);
		minSugar = settings.getString(MIN_SUGAR_KEY, MIN_SUGAR_DEFAULT_VALUE);
		minSugarEnabled = settings.getBoolean(MIN_SUGAR_ENABLED_KEY, false);
		maxSugar = settings.getString(MAX_SUGAR_KEY, MAX_SUGAR_DEFAULT_VALUE);
		maxSugarEnabled = settings.getBoolean(MAX_SUGAR_ENABLED_KEY, false);
		minZinc = settings.getString(MIN_ZINC_KEY, MIN_ZINC_DEFAULT_VALUE);
		minZincEnabled = settings.getBoolean(MIN_ZINC_ENABLED_KEY, false);
		maxZinc = settings.getString(MAX_ZINC_KEY, MAX_ZINC_DEFAULT_VALUE);
		maxZincEnabled = settings.getBoolean(MAX_ZINC_ENABLED_KEY, false);
		// getInt returns the stored number unchanged. A saved offset of 5000 loads as 5000 even
		// though it is above OFFSET_MAXIMUM_VALUE, because nothing clamps it on load.
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		// Number falls back to NUMBER_DEFAULT_VALUE, so a tree without the key loads 10.
		number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
		numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
		// A tree missing limitLicense loads it as true through LIMIT_LICENSE_DEFAULT_VALUE, while
		// its flag still loads as false.
		limitLicense = settings.getBoolean(LIMIT_LICENSE_KEY, LIMIT_LICENSE_DEFAULT_VALUE);
		limitLicenseEnabled = settings.getBoolean(LIMIT_LICENSE_ENABLED_KEY, false);
		// The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. After
		// loading a tree without this key, getResponseMapper succeeds only if some entry of
		// MAPPERS has exactly that identifier. Otherwise it throws NoSuchElementException.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks only the result format; every filter, flag, offset and number passes whatever its
	 * value. A non-empty format that matches no mapper, such as "xml", passes here and fails later
	 * in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		// The null test must come first: || short-circuits, so isEmpty is never called on null.
		// Only a zero-length string counts as empty. A single space has length 1 and passes.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Accessors use the setting name for both reading and writing and differ only by the
	 * parameter. The getter returns the field as stored, which is null for text settings never set
	 * or loaded.
	 */
	String query() {
		return query;
	}

	/**
	 * Setters assign without checks or trimming. Passing null or "" is stored as given and is
	 * saved that way on the next saveSettingsTo.
	 */
	void query(final String value) {
		query = value;
	}

	/**
	 * Reports only the stored flag. It says nothing about whether query holds any text, so a true
	 * flag with a null query is a reachable state.
	 */
	boolean queryEnabled() {
		return queryEnabled;
	}

	void queryEnabled(final boolean value) {
		queryEnabled = value;
	}
	/**
	 * Cuisine accessors behave like those for query: plain reads and writes of the field. The flag
	 * is handled by its own pair of methods.
	 */
	String cuisine() {
		return cuisine;
	}

	void cuisine(final String value) {
		cuisine = value;
	}

	boolean cuisineEnabled() {
		return cuisineEnabled;
	}

	void cuisineEnabled(final boolean value) {
		cuisineEnabled = value;
	}
	/**
	 * Reads the exclusion text only. The include value in cuisine is a separate field and is not
	 * consulted.
	 */
	String excludeCuisine() {
		return excludeCuisine;
	}

	void excludeCuisine(final String value) {
		excludeCuisine = value;
	}

	boolean excludeCuisineEnabled() {
		return excludeCuisineEnabled;
	}

	void excludeCuisineEnabled(final boolean value) {
		excludeCuisineEnabled = value;
	}
	/**
	 * Returns null until a diet is set or loaded, because DIET_DEFAULT_VALUE is null.
	 */
	String diet() {
		return diet;
	}

	void diet(final String value) {
		diet = value;
	}

	boolean dietEnabled() {
		return dietEnabled;
	}

	void dietEnabled(final boolean value) {
		dietEnabled = value;
	}
	/**
	 * Returns the intolerance text exactly as set. Separators or spacing inside it are not
	 * normalized.
	 */
	String intolerances() {
		return intolerances;
	}

	void intolerances(final String value) {
		intolerances = value;
	}

	boolean intolerancesEnabled() {
		return intolerancesEnabled;
	}

	void intolerancesEnabled(final boolean value) {
		intolerancesEnabled = value;
	}
	/**
	 * Equipment accessors change only this field. The flag keeps its own state through
	 * equipmentEnabled.
	 */
	String equipment() {
		return equipment;
	}

	void equipment(final String value) {
		equipment = value;
	}

	boolean equipmentEnabled() {
		return equipmentEnabled;
	}

	void equipmentEnabled(final boolean value) {
		equipmentEnabled = value;
	}
	/**
	 * Getter for the include text. Callers that also read excludeIngredients get two unrelated
	 * values; this class never reconciles them.
	 */
	String includeIngredients() {
		return includeIngredients;
	}

	void includeIngredients(final String value) {
		includeIngredients = value;
	}

	boolean includeIngredientsEnabled() {
		return includeIngredientsEnabled;
	}

	void includeIngredientsEnabled(final boolean value) {
		includeIngredientsEnabled = value;
	}
	String excludeIngredients() {
		return excludeIngredients;
	}

	void excludeIngredients(final String value) {
		excludeIngredients = value;
	}

	boolean excludeIngredientsEnabled() {
		return excludeIngredientsEnabled;
	}

	void excludeIngredientsEnabled(final boolean value) {
		excludeIngredientsEnabled = value;
	}

	/**
	 * Returns null until a type is set or loaded, because TYPE_DEFAULT_VALUE is null.
	 */
	String type() {
		return type;
	}

	void type(final String value) {
		type = value;
	}

	boolean typeEnabled() {
		return typeEnabled;
	}

	void typeEnabled(final boolean value) {
		typeEnabled = value;
	}

	/**
	 * Boolean option getters return a primitive, so unlike the text settings they never yield
	 * null. An unset option reads as its default, false.
	 */
	boolean instructionsRequired() {
		return instructionsRequired;
	}

	void instructionsRequired(final boolean value) {
		instructionsRequired = value;
	}

	boolean instructionsRequiredEnabled() {
		return instructionsRequiredEnabled;
	}

	void instructionsRequiredEnabled(final boolean value) {
		instructionsRequiredEnabled = value;
	}

	/**
	 * Reads the switch only. Whether the switch is in effect has to be read from
	 * fillIngredientsEnabled.
	 */
	boolean fillIngredients() {
		return fillIngredients;
	}

	void fillIngredients(final boolean value) {
		fillIngredients = value;
	}

	boolean fillIngredientsEnabled() {
		return fillIngredientsEnabled;
	}

	void fillIngredientsEnabled(final boolean value) {
		fillIngredientsEnabled = value;
	}

	/**
	 * Independent of addRecipeNutrition; reading this value does not look at the nutrition switch.
	 */
	boolean addRecipeInformation() {
		return addRecipeInformation;
	}

	void addRecipeInformation(final boolean value) {
		addRecipeInformation = value;
	}

	boolean addRecipeInformationEnabled() {
		return addRecipeInformationEnabled;
	}

	void addRecipeInformationEnabled(final boolean value) {
		addRecipeInformationEnabled = value;
	}

	/**
	 * Setting nutrition true leaves addRecipeInformation as it was; the two switches are never
	 * coupled here.
	 */
	boolean addRecipeNutrition() {
		return addRecipeNutrition;
	}

	void addRecipeNutrition(final boolean value) {
		addRecipeNutrition = value;
	}

	boolean addRecipeNutritionEnabled() {
		return addRecipeNutritionEnabled;
	}

	void addRecipeNutritionEnabled(final boolean value) {
		addRecipeNutritionEnabled = value;
	}

	/**
	 * Author text is returned as stored, null by default.
	 */
	String author() {
		return author;
	}

	void author(final String value) {
		author = value;
	}

	boolean authorEnabled() {
		return authorEnabled;
	}

	void authorEnabled(final boolean value) {
		authorEnabled = value;
	}

	String tags() {
		return tags;
	}

	void tags(final String value) {
		tags = value;
	}

	boolean tagsEnabled() {
		return tagsEnabled;
	}

	void tagsEnabled(final boolean value) {
		tagsEnabled = value;
	}

	/**
	 * Returns the id as text; callers that need a number must parse it and handle null.
	 */
	String recipeBoxId() {
		return recipeBoxId;
	}

	void recipeBoxId(final String value) {
		recipeBoxId = value;
	}

	boolean recipeBoxIdEnabled() {
		return recipeBoxIdEnabled;
	}

	void recipeBoxIdEnabled(final boolean value) {
		recipeBoxIdEnabled = value;
	}

	String titleMatch() {
		return titleMatch;
	}

	void titleMatch(final String value) {
		titleMatch = value;
	}

	boolean titleMatchEnabled() {
		return titleMatchEnabled;
	}

	void titleMatchEnabled(final boolean value) {
		titleMatchEnabled = value;
	}

	/**
	 * Returns the stored text, not a number. A caller needing a number must parse it and handle
	 * null and non-numeric text.
	 */
	String maxReadyTime() {
		return maxReadyTime;
	}

	void maxReadyTime(final String value) {
		maxReadyTime = value;
	}

	boolean maxReadyTimeEnabled() {
		return maxReadyTimeEnabled;
	}

	void maxReadyTimeEnabled(final boolean value) {
		maxReadyTimeEnabled = value;
	}

	/**
	 * Primitive getter, so an instance never loaded reports false.
	 */
	boolean ignorePantry() {
		return ignorePantry;
	}

	void ignorePantry(final boolean value) {
		ignorePantry = value;
	}

	boolean ignorePantryEnabled() {
		return ignorePantryEnabled;
	}

	void ignorePantryEnabled(final boolean value) {
		ignorePantryEnabled = value;
	}

	/**
	 * Sort field only; the direction is read through sortDirection, and neither accessor consults
	 * the other.
	 */
	String sort() {
		return sort;
	}

	void sort(final String value) {
		sort = value;
	}

	boolean sortEnabled() {
		return sortEnabled;
	}

	void sortEnabled(final boolean value) {
		sortEnabled = value;
	}

	/**
	 * Direction text such as "asc" is stored verbatim. No check limits it to a fixed pair of
	 * words.
	 */
	String sortDirection() {
		return sortDirection;
	}

	void sortDirection(final String value) {
		sortDirection = value;
	}

	boolean sortDirectionEnabled() {
		return sortDirectionEnabled;
	}

	void sortDirectionEnabled(final boolean value) {
		sortDirectionEnabled = value;
	}

	/**
	 * Returns the lower bound text only. Pairing it with maxCarbs, and any check that the lower
	 * bound does not exceed the upper, is left to callers.
	 */
	String minCarbs() {
		return minCarbs;
	}

	void minCarbs(final String value) {
		minCarbs = value;
	}

	boolean minCarbsEnabled() {
		return minCarbsEnabled;
	}

	void minCarbsEnabled(final boolean value) {
		minCarbsEnabled = value;
	}

	String maxCarbs() {
		return maxCarbs;
	}

	void maxCarbs(final String value) {
		maxCarbs = value;
	}

	boolean maxCarbsEnabled() {
		return maxCarbsEnabled;
	}

	void maxCarbsEnabled(final boolean value) {
		maxCarbsEnabled = value;
	}

	String minProtein() {
		return minProtein;
	}

	void minProtein(final String value) {
		minProtein = value;
	}

	boolean minProteinEnabled() {
		return minProteinEnabled;
	}

	void minProteinEnabled(final boolean value) {
		minProteinEnabled = value;
	}

	String maxProtein() {
		return maxProtein;
	}

	void maxProtein(final String value) {
		maxProtein = value;
	}

	boolean maxProteinEnabled() {
		return maxProteinEnabled;
	}

	void maxProteinEnabled(final boolean value) {
		maxProteinEnabled = value;
	}

	/**
	 * A calories bound set to "" is stored as an empty string, distinct from null. Callers that
	 * treat both as "no bound" must test for each.
	 */
	String minCalories() {
		return minCalories;
	}

	void minCalories(final String value) {
		minCalories = value;
	}

	boolean minCaloriesEnabled() {
		return minCaloriesEnabled;
	}

	void minCaloriesEnabled(final boolean value) {
		minCaloriesEnabled = value;
	}

	String maxCalories() {
		return maxCalories;
	}

	void maxCalories(final String value) {
		maxCalories = value;
	}

	boolean maxCaloriesEnabled() {
		return maxCaloriesEnabled;
	}

	void maxCaloriesEnabled(final boolean value) {
		maxCaloriesEnabled = value;
	}

	String minFat() {
		return minFat;
	}

	void minFat(final String value) {
		minFat = value;
	}

	boolean minFatEnabled() {
		return minFatEnabled;
	}

	void minFatEnabled(final boolean value) {
		minFatEnabled = value;
	}

	String maxFat() {
		return maxFat;
	}

	void maxFat(final String value) {
		maxFat = value;
	}

	boolean maxFatEnabled() {
		return maxFatEnabled;
	}

	void maxFatEnabled(final boolean value) {
		maxFatEnabled = value;
	}

	/**
	 * Alcohol bounds follow the same plain read and write as the other nutrients, with null as the
	 * starting value.
	 */
	String minAlcohol() {
		return minAlcohol;
	}

	void minAlcohol(final String value) {
		minAlcohol = value;
	}

	boolean minAlcoholEnabled() {
		return minAlcoholEnabled;
	}

	void minAlcoholEnabled(final boolean value) {
		minAlcoholEnabled = value;
	}

	String maxAlcohol() {
		return maxAlcohol;
	}

	void maxAlcohol(final String value) {
		maxAlcohol = value;
	}

	boolean maxAlcoholEnabled() {
		return maxAlcoholEnabled;
	}

	void maxAlcoholEnabled(final boolean value) {
		maxAlcoholEnabled = value;
	}
	/**
	 * Caffeine bound accessors change only their own field. Toggling minCaffeineEnabled is a
	 * separate call.
	 */
	String minCaffeine() {
		return minCaffeine;
	}

	void minCaffeine(final String value) {
		minCaffeine = value;
	}

	boolean minCaffeineEnabled() {
		return minCaffeineEnabled;
	}

	void minCaffeineEnabled(final boolean value) {
		minCaffeineEnabled = value;
	}

	String maxCaffeine() {
		return maxCaffeine;
	}

	void maxCaffeine(final String value) {
		maxCaffeine = value;
	}

	boolean maxCaffeineEnabled() {
		return maxCaffeineEnabled;
	}

	void maxCaffeineEnabled(final boolean value) {
		maxCaffeineEnabled = value;
	}

	String minCopper() {
		return minCopper;
	}

	void minCopper(final String value) {
		minCopper = value;
	}

	boolean minCopperEnabled() {
		return minCopperEnabled;
	}

	void minCopperEnabled(final boolean value) {
		minCopperEnabled = value;
	}

	String maxCopper() {
		return maxCopper;
	}

	void maxCopper(final String value) {
		maxCopper = value;
	}

	boolean maxCopperEnabled() {
		return maxCopperEnabled;
	}

	void maxCopperEnabled(final boolean value) {
		maxCopperEnabled = value;
	}

	String minCalcium() {
		return minCalcium;
	}

	void minCalcium(final String value) {
		minCalcium = value;
	}

	boolean minCalciumEnabled() {
		return minCalciumEnabled;
	}

	void minCalciumEnabled(final boolean value) {
		minCalciumEnabled = value;
	}

	String maxCalcium() {
		return maxCalcium;
	}

	void maxCalcium(final String value) {
		maxCalcium = value;
	}

	boolean maxCalciumEnabled() {
		return maxCalciumEnabled;
	}

	void maxCalciumEnabled(final boolean value) {
		maxCalciumEnabled = value;
	}

	/**
	 * Choline and cholesterol accessors are distinct despite similar names; each reads and writes
	 * only its own field.
	 */
	String minCholine() {
		return minCholine;
	}

	void minCholine(final String value) {
		minCholine = value;
	}

	boolean minCholineEnabled() {
		return minCholineEnabled;
	}

	void minCholineEnabled(final boolean value) {
		minCholineEnabled = value;
	}

	String maxCholine() {
		return maxCholine;
	}

	void maxCholine(final String value) {
		maxCholine = value;
	}

	boolean maxCholineEnabled() {
		return maxCholineEnabled;
	}

	void maxCholineEnabled(final boolean value) {
		maxCholineEnabled = value;
	}

	String minCholesterol() {
		return minCholesterol;
	}

	void minCholesterol(final String value) {
		minCholesterol = value;
	}

	boolean minCholesterolEnabled() {
		return minCholesterolEnabled;
	}

	void minCholesterolEnabled(final boolean value) {
		minCholesterolEnabled = value;
	}

	String maxCholesterol() {
		return maxCholesterol;
	}

	void maxCholesterol(final String value) {
		maxCholesterol = value;
	}

	boolean maxCholesterolEnabled() {
		return maxCholesterolEnabled;
	}

	void maxCholesterolEnabled(final boolean value) {
		maxCholesterolEnabled = value;
	}

	String minFluoride() {
		return minFluoride;
	}

	void minFluoride(final String value) {
		minFluoride = value;
	}

	boolean minFluorideEnabled() {
		return minFluorideEnabled;
	}

	void minFluorideEnabled(final boolean value) {
		minFluorideEnabled = value;
	}

	String maxFluoride() {
		return maxFluoride;
	}

	void maxFluoride(final String value) {
		maxFluoride = value;
	}

	boolean maxFluorideEnabled() {
		return maxFluorideEnabled;
	}

	void maxFluorideEnabled(final boolean value) {
		maxFluorideEnabled = value;
	}

	/**
	 * Returns the saturated-fat lower bound; it is unrelated to minFat, which keeps its own value
	 * and flag.
	 */
	String minSaturatedFat() {
		return minSaturatedFat;
	}

	void minSaturatedFat(final String value) {
		minSaturatedFat = value;
	}

	boolean minSaturatedFatEnabled() {
		return minSaturatedFatEnabled;
	}

	void minSaturatedFatEnabled(final boolean value) {
		minSaturatedFatEnabled = value;
	}

	String maxSaturatedFat() {
		return maxSaturatedFat;
	}

	void maxSaturatedFat(final String value) {
		maxSaturatedFat = value;
	}

	boolean maxSaturatedFatEnabled() {
		return maxSaturatedFatEnabled;
	}

	void maxSaturatedFatEnabled(final boolean value) {
		maxSaturatedFatEnabled = value;
	}

	/**
	 * Vitamin bounds start null; the first non-null value comes from a setter call or from
	 * loadSettingsFrom.
	 */
	String minVitaminA() {
		return minVitaminA;
	}

	void minVitaminA(final String value) {
		minVitaminA = value;
	}

	boolean minVitaminAEnabled() {
		return minVitaminAEnabled;
	}

	void minVitaminAEnabled(final boolean value) {
		minVitaminAEnabled = value;
	}

	String maxVitaminA() {
		return maxVitaminA;
	}

	void maxVitaminA(final String value) {
		maxVitaminA = value;
	}

	boolean maxVitaminAEnabled() {
		return maxVitaminAEnabled;
	}

	void maxVitaminAEnabled(final boolean value) {
		maxVitaminAEnabled = value;
	}

	String minVitaminC() {
		return minVitaminC;
	}

	void minVitaminC(final String value) {
		minVitaminC = value;
	}

	boolean minVitaminCEnabled() {
		return minVitaminCEnabled;
	}

	void minVitaminCEnabled(final boolean value) {
		minVitaminCEnabled = value;
	}

	String maxVitaminC() {
		return maxVitaminC;
	}

	void maxVitaminC(final String value) {
		maxVitaminC = value;
	}

	boolean maxVitaminCEnabled() {
		return maxVitaminCEnabled;
	}

	void maxVitaminCEnabled(final boolean value) {
		maxVitaminCEnabled = value;
	}

	String minVitaminD() {
		return minVitaminD;
	}

	void minVitaminD(final String value) {
		minVitaminD = value;
	}

	boolean minVitaminDEnabled() {
		return minVitaminDEnabled;
	}

	void minVitaminDEnabled(final boolean value) {
		minVitaminDEnabled = value;
	}

	String maxVitaminD() {
		return maxVitaminD;
	}

	void maxVitaminD(final String value) {
		maxVitaminD = value;
	}

	boolean maxVitaminDEnabled() {
		return maxVitaminDEnabled;
	}

	void maxVitaminDEnabled(final boolean value) {
		maxVitaminDEnabled = value;
	}

	String minVitaminE() {
		return minVitaminE;
	}

	void minVitaminE(final String value) {
		minVitaminE = value;
	}

	boolean minVitaminEEnabled() {
		return minVitaminEEnabled;
	}

	void minVitaminEEnabled(final boolean value) {
		minVitaminEEnabled = value;
	}

	String maxVitaminE() {
		return maxVitaminE;
	}

	void maxVitaminE(final String value) {
		maxVitaminE = value;
	}

	boolean maxVitaminEEnabled() {
		return maxVitaminEEnabled;
	}

	void maxVitaminEEnabled(final boolean value) {
		maxVitaminEEnabled = value;
	}

	String minVitaminK() {
		return minVitaminK;
	}

	void minVitaminK(final String value) {
		minVitaminK = value;
	}

	boolean minVitaminKEnabled() {
		return minVitaminKEnabled;
	}

	void minVitaminKEnabled(final boolean value) {
		minVitaminKEnabled = value;
	}

	String maxVitaminK() {
		return maxVitaminK;
	}

	void maxVitaminK(final String value) {
		maxVitaminK = value;
	}

	boolean maxVitaminKEnabled() {
		return maxVitaminKEnabled;
	}

	void maxVitaminKEnabled(final boolean value) {
		maxVitaminKEnabled = value;
	}

	/**
	 * B1 accessors read and write only the B1 fields; the B12 accessors further down use different
	 * fields despite the shared prefix.
	 */
	String minVitaminB1() {
		return minVitaminB1;
	}

	void minVitaminB1(final String value) {
		minVitaminB1 = value;
	}

	boolean minVitaminB1Enabled() {
		return minVitaminB1Enabled;
	}

	void minVitaminB1Enabled(final boolean value) {
		minVitaminB1Enabled = value;
	}

	String maxVitaminB1() {
		return maxVitaminB1;
	}

	void maxVitaminB1(final String value) {
		maxVitaminB1 = value;
	}

	boolean maxVitaminB1Enabled() {
		return maxVitaminB1Enabled;
	}

	void maxVitaminB1Enabled(final boolean value) {
		maxVitaminB1Enabled = value;
	}

	String minVitaminB2() {
		return minVitaminB2;
	}

	void minVitaminB2(final String value) {
		minVitaminB2 = value;
	}

	boolean minVitaminB2Enabled() {
		return minVitaminB2Enabled;
	}

	void minVitaminB2Enabled(final boolean value) {
		minVitaminB2Enabled = value;
	}

	String maxVitaminB2() {
		return maxVitaminB2;
	}

	void maxVitaminB2(final String value) {
		maxVitaminB2 = value;
	}

	boolean maxVitaminB2Enabled() {
		return maxVitaminB2Enabled;
	}

	void maxVitaminB2Enabled(final boolean value) {
		maxVitaminB2Enabled = value;
	}

	String minVitaminB5() {
		return minVitaminB5;
	}

	void minVitaminB5(final String value) {
		minVitaminB5 = value;
	}

	boolean minVitaminB5Enabled() {
		return minVitaminB5Enabled;
	}

	void minVitaminB5Enabled(final boolean value) {
		minVitaminB5Enabled = value;
	}

	String maxVitaminB5() {
		return maxVitaminB5;
	}

	void maxVitaminB5(final String value) {
		maxVitaminB5 = value;
	}

	boolean maxVitaminB5Enabled() {
		return maxVitaminB5Enabled;
	}

	void maxVitaminB5Enabled(final boolean value) {
		maxVitaminB5Enabled = value;
	}

	String minVitaminB3() {
		return minVitaminB3;
	}

	void minVitaminB3(final String value) {
		minVitaminB3 = value;
	}

	boolean minVitaminB3Enabled() {
		return minVitaminB3Enabled;
	}

	void minVitaminB3Enabled(final boolean value) {
		minVitaminB3Enabled = value;
	}

	String maxVitaminB3() {
		return maxVitaminB3;
	}

	void maxVitaminB3(final String value) {
		maxVitaminB3 = value;
	}

	boolean maxVitaminB3Enabled() {
		return maxVitaminB3Enabled;
	}

	void maxVitaminB3Enabled(final boolean value) {
		maxVitaminB3Enabled = value;
	}

	String minVitaminB6() {
		return minVitaminB6;
	}

	void minVitaminB6(final String value) {
		minVitaminB6 = value;
	}

	boolean minVitaminB6Enabled() {
		return minVitaminB6Enabled;
	}

	void minVitaminB6Enabled(final boolean value) {
		minVitaminB6Enabled = value;
	}

	String maxVitaminB6() {
		return maxVitaminB6;
	}

	void maxVitaminB6(final String value) {
		maxVitaminB6 = value;
	}

	boolean maxVitaminB6Enabled() {
		return maxVitaminB6Enabled;
	}

	void maxVitaminB6Enabled(final boolean value) {
		maxVitaminB6Enabled = value;
	}

	/**
	 * Returns the B12 lower bound text as stored, or null when never set.
	 */
	String minVitaminB12() {
		return minVitaminB12;
	}

	void minVitaminB12(final String value) {
		minVitaminB12 = value;
	}

	boolean minVitaminB12Enabled() {
		return minVitaminB12Enabled;
	}

	void minVitaminB12Enabled(final boolean value) {
		minVitaminB12Enabled = value;
	}

	String maxVitaminB12() {
		return maxVitaminB12;
	}

	void maxVitaminB12(final String value) {
		maxVitaminB12 = value;
	}

	boolean maxVitaminB12Enabled() {
		return maxVitaminB12Enabled;
	}

	void maxVitaminB12Enabled(final boolean value) {
		maxVitaminB12Enabled = value;
	}

	String minFiber() {
		return minFiber;
	}

	void minFiber(final String value) {
		minFiber = value;
	}

	boolean minFiberEnabled() {
		return minFiberEnabled;
	}

	void minFiberEnabled(final boolean value) {
		minFiberEnabled = value;
	}

	String maxFiber() {
		return maxFiber;
	}

	void maxFiber(final String value) {
		maxFiber = value;
	}

	boolean maxFiberEnabled() {
		return maxFiberEnabled;
	}

	void maxFiberEnabled(final boolean value) {
		maxFiberEnabled = value;
	}

	String minFolate() {
		return minFolate;
	}

	void minFolate(final String value) {
		minFolate = value;
	}

	boolean minFolateEnabled() {
		return minFolateEnabled;
	}

	void minFolateEnabled(final boolean value) {
		minFolateEnabled = value;
	}

	String maxFolate() {
		return maxFolate;
	}

	void maxFolate(final String value) {
		maxFolate = value;
	}

	boolean maxFolateEnabled() {
		return maxFolateEnabled;
	}

	void maxFolateEnabled(final boolean value) {
		maxFolateEnabled = value;
	}

	/**
	 * Folic acid accessors are separate from folate ones; setting minFolicAcid does not touch
	 * minFolate.
	 */
	String minFolicAcid() {
		return minFolicAcid;
	}

	void minFolicAcid(final String value) {
		minFolicAcid = value;
	}

	boolean minFolicAcidEnabled() {
		return minFolicAcidEnabled;
	}

	void minFolicAcidEnabled(final boolean value) {
		minFolicAcidEnabled = value;
	}

	String maxFolicAcid() {
		return maxFolicAcid;
	}

	void maxFolicAcid(final String value) {
		maxFolicAcid = value;
	}

	boolean maxFolicAcidEnabled() {
		return maxFolicAcidEnabled;
	}

	void maxFolicAcidEnabled(final boolean value) {
		maxFolicAcidEnabled = value;
	}

	String minIodine() {
		return minIodine;
	}

	void minIodine(final String value) {
		minIodine = value;
	}

	boolean minIodineEnabled() {
		return minIodineEnabled;
	}

	void minIodineEnabled(final boolean value) {
		minIodineEnabled = value;
	}

	String maxIodine() {
		return maxIodine;
	}

	void maxIodine(final String value) {
		maxIodine = value;
	}

	boolean maxIodineEnabled() {
		return maxIodineEnabled;
	}

	void maxIodineEnabled(final boolean value) {
		maxIodineEnabled = value;
	}

	String minIron() {
		return minIron;
	}

	void minIron(final String value) {
		minIron = value;
	}

	boolean minIronEnabled() {
		return minIronEnabled;
	}

	void minIronEnabled(final boolean value) {
		minIronEnabled = value;
	}

	String maxIron() {
		return maxIron;
	}

	void maxIron(final String value) {
		maxIron = value;
	}

	boolean maxIronEnabled() {
		return maxIronEnabled;
	}

	void maxIronEnabled(final boolean value) {
		maxIronEnabled = value;
	}

	String minMagnesium() {
		return minMagnesium;
	}

	void minMagnesium(final String value) {
		minMagnesium = value;
	}

	boolean minMagnesiumEnabled() {
		return minMagnesiumEnabled;
	}

	void minMagnesiumEnabled(final boolean value) {
		minMagnesiumEnabled = value;
	}

	String maxMagnesium() {
		return maxMagnesium;
	}

	void maxMagnesium(final String value) {
		maxMagnesium = value;
	}

	boolean maxMagnesiumEnabled() {
		return maxMagnesiumEnabled;
	}

	void maxMagnesiumEnabled(final boolean value) {
		maxMagnesiumEnabled = value;
	}

	/**
	 * Manganese and magnesium bounds use separate fields and keys; a value set on one never
	 * appears on the other.
	 */
	String minManganese() {
		return minManganese;
	}

	void minManganese(final String value) {
		minManganese = value;
	}

	boolean minManganeseEnabled() {
		return minManganeseEnabled;
	}

	void minManganeseEnabled(final boolean value) {
		minManganeseEnabled = value;
	}

	String maxManganese() {
		return maxManganese;
	}

	void maxManganese(final String value) {
		maxManganese = value;
	}

	boolean maxManganeseEnabled() {
		return maxManganeseEnabled;
	}

	void maxManganeseEnabled(final boolean value) {
		maxManganeseEnabled = value;
	}

	String minPhosphorus() {
		return minPhosphorus;
	}

	void minPhosphorus(final String value) {
		minPhosphorus = value;
	}

	boolean minPhosphorusEnabled() {
		return minPhosphorusEnabled;
	}

	void minPhosphorusEnabled(final boolean value) {
		minPhosphorusEnabled = value;
	}

	String maxPhosphorus() {
		return maxPhosphorus;
	}

	void maxPhosphorus(final String value) {
		maxPhosphorus = value;
	}

	boolean maxPhosphorusEnabled() {
		return maxPhosphorusEnabled;
	}

	void maxPhosphorusEnabled(final boolean value) {
		maxPhosphorusEnabled = value;
	}

	String minPotassium() {
		return minPotassium;
	}

	void minPotassium(final String value) {
		minPotassium = value;
	}

	boolean minPotassiumEnabled() {
		return minPotassiumEnabled;
	}

	void minPotassiumEnabled(final boolean value) {
		minPotassiumEnabled = value;
	}

	String maxPotassium() {
		return maxPotassium;
	}

	void maxPotassium(final String value) {
		maxPotassium = value;
	}

	boolean maxPotassiumEnabled() {
		return maxPotassiumEnabled;
	}

	void maxPotassiumEnabled(final boolean value) {
		maxPotassiumEnabled = value;
	}

	String minSelenium() {
		return minSelenium;
	}

	void minSelenium(final String value) {
		minSelenium = value;
	}

	boolean minSeleniumEnabled() {
		return minSeleniumEnabled;
	}

	void minSeleniumEnabled(final boolean value) {
		minSeleniumEnabled = value;
	}

	String maxSelenium() {
		return maxSelenium;
	}

	void maxSelenium(final String value) {
		maxSelenium = value;
	}

	boolean maxSeleniumEnabled() {
		return maxSeleniumEnabled;
	}

	void maxSeleniumEnabled(final boolean value) {
		maxSeleniumEnabled = value;
	}

	String minSodium() {
		return minSodium;
	}

	void minSodium(final String value) {
		minSodium = value;
	}

	boolean minSodiumEnabled() {
		return minSodiumEnabled;
	}

	void minSodiumEnabled(final boolean value) {
		minSodiumEnabled = value;
	}

	String maxSodium() {
		return maxSodium;
	}

	void maxSodium(final String value) {
		maxSodium = value;
	}

	boolean maxSodiumEnabled() {
		return maxSodiumEnabled;
	}

	void maxSodiumEnabled(final boolean value) {
		maxSodiumEnabled = value;
	}

	String minSugar() {
		return minSugar;
	}

	void minSugar(final String value) {
		minSugar = value;
	}

	boolean minSugarEnabled() {
		return minSugarEnabled;
	}

	void minSugarEnabled(final boolean value) {
		minSugarEnabled = value;
	}

	String maxSugar() {
		return maxSugar;
	}

	void maxSugar(final String value) {
		maxSugar = value;
	}

	boolean maxSugarEnabled() {
		return maxSugarEnabled;
	}

	void maxSugarEnabled(final boolean value) {
		maxSugarEnabled = value;
	}

	/**
	 * Last of the nutrient getters. Like the others it hands back text that may be null, empty or
	 * non-numeric.
	 */
	String minZinc() {
		return minZinc;
	}

	void minZinc(final String value) {
		minZinc = value;
	}

	boolean minZincEnabled() {
		return minZincEnabled;
	}

	void minZincEnabled(final boolean value) {
		minZincEnabled = value;
	}

	/**
	 * Upper zinc bound, independent of minZinc; no ordering between the two is enforced.
	 */
	String maxZinc() {
		return maxZinc;
	}

	void maxZinc(final String value) {
		maxZinc = value;
	}

	boolean maxZincEnabled() {
		return maxZincEnabled;
	}

	void maxZincEnabled(final boolean value) {
		maxZincEnabled = value;
	}

	/**
	 * Returns the primitive int. A setting never stored reads as 0, the OFFSET_DEFAULT_VALUE.
	 */
	int offset() {
		return offset;
	}

	/**
	 * Accepts any int, including negatives such as -1 and values above OFFSET_MAXIMUM_VALUE. The
	 * bounds constants are not consulted here.
	 */
	void offset(final int value) {
		offset = value;
	}

	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(final boolean value) {
		offsetEnabled = value;
	}

	/**
	 * Returns 10 until changed, taken from NUMBER_DEFAULT_VALUE at construction or on load without
	 * the key.
	 */
	int number() {
		return number;
	}

	/**
	 * Stores any int, so 0 or 1000 are kept even though they fall outside NUMBER_MINIMUM_VALUE and
	 * NUMBER_MAXIMUM_VALUE.
	 */
	void number(final int value) {
		number = value;
	}

	boolean numberEnabled() {
		return numberEnabled;
	}

	void numberEnabled(final boolean value) {
		numberEnabled = value;
	}

	/**
	 * Starts true, unlike every other boolean option, so a caller must not assume false for an
	 * untouched instance.
	 */
	boolean limitLicense() {
		return limitLicense;
	}

	/**
	 * Only changes the value. limitLicenseEnabled keeps its own state and is changed through its
	 * own setter.
	 */
	void limitLicense(final boolean value) {
		limitLicense = value;
	}

	/**
	 * The license flag defaults to false even though the value defaults to true.
	 */
	boolean limitLicenseEnabled() {
		return limitLicenseEnabled;
	}

	void limitLicenseEnabled(final boolean value) {
		limitLicenseEnabled = value;
	}

	/**
	 * Returns the identifier string used by getResponseMapper, which may be null or unmatched if
	 * set that way.
	 */
	String resultFormat() {
		return resultFormat;
	}

	/**
	 * Setting a value that no mapper identifies, or an empty string, is allowed here. The
	 * unmatched value fails in getResponseMapper; the empty one fails in validateSettings.
	 */
	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Resolves the configured format to a mapper by scanning MAPPERS in order and returning the
	 * first entry whose identifier equals resultFormat. With no match it throws
	 * NoSuchElementException from orElseThrow. A null format also ends there, since
	 * String.equals(null) is false. Example: a resultFormat equal to MAPPERS[0].identifier()
	 * returns MAPPERS[0].
	 */
	ResponseMapper getResponseMapper() {
		// The format is read once into a local that shadows the field. The lambda captures this
		// effectively final local, so every comparison uses the same value.
		final var resultFormat = resultFormat();
		// Arrays.stream walks MAPPERS lazily, so findFirst stops at the first match and later
		// entries are never compared.
		return Arrays.stream(MAPPERS)//
				.filter(m -> m.identifier().equals(resultFormat))//
				.findFirst()//
				.orElseThrow();
	}
}
