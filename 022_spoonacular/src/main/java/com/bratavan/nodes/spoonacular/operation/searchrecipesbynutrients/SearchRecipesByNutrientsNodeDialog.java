/*
 * Builds and runs the single options tab of a KNIME node dialog that edits a recipe search by
 * nutrient bounds. The tab holds 72 free-text bounds (a minimum and a maximum for each of 36
 * nutrients), offset and number spinners, random and limit-license flags, and a result-format
 * choice. Each optional parameter gets a clickable caption, an enable checkbox and an editor, and
 * updateComponents greys out each editor whose checkbox is cleared. loadSettingsFrom fills the
 * shared nodeSettings object from the store, copies it into the widgets and then calls
 * updateComponents. saveSettingsTo copies every widget into nodeSettings, validates it, and only
 * then writes it out.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipesbynutrients;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * The class is one long repetition of the same row pattern, which is why duplicate-code inspection
 * warnings are suppressed. The string is read by code-inspection tools, not by the Java compiler,
 * so it has no effect on how the class builds or runs.
 */
@SuppressWarnings("Duplicates")
class SearchRecipesByNutrientsNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the framework's settings store in both directions.
     * loadSettingsFrom fills it from NodeSettingsRO before any widget reads from it, and
     * saveSettingsTo fills it from the widgets before it is validated and written. It is created
     * once in the constructor and reused for every load and save while the dialog object exists.
     */
    private final SearchRecipesByNutrientsNodeSettings nodeSettings;

    /**
     * Each nutrient bound is a pair of a free-text field holding the bound as typed and a checkbox
     * saying whether the bound is enabled. This dialog does no parsing or number check:
     * saveSettingsTo hands the raw text to nodeSettings as a String, and loadSettingsFrom puts
     * back whatever String it gets.
     */
    private JTextField minCarbs;
    /**
     * The checkbox drives two things: the enabled state of minCarbs in updateComponents, and the
     * minCarbsEnabled flag that saveSettingsTo stores through nodeSettings. Every Enabled field
     * declared below follows this same pattern for its own editor.
     */
    private JCheckBox minCarbsEnabled;

    private JTextField maxCarbs;
    private JCheckBox maxCarbsEnabled;

    private JTextField minProtein;
    private JCheckBox minProteinEnabled;

    private JTextField maxProtein;
    private JCheckBox maxProteinEnabled;

    private JTextField minCalories;
    private JCheckBox minCaloriesEnabled;

    private JTextField maxCalories;
    private JCheckBox maxCaloriesEnabled;

    private JTextField minFat;
    private JCheckBox minFatEnabled;

    private JTextField maxFat;
    private JCheckBox maxFatEnabled;

    private JTextField minAlcohol;
    private JCheckBox minAlcoholEnabled;

    private JTextField maxAlcohol;
    private JCheckBox maxAlcoholEnabled;

    private JTextField minCaffeine;
    private JCheckBox minCaffeineEnabled;

    private JTextField maxCaffeine;
    private JCheckBox maxCaffeineEnabled;

    private JTextField minCopper;
    private JCheckBox minCopperEnabled;

    private JTextField maxCopper;
    private JCheckBox maxCopperEnabled;

    private JTextField minCalcium;
    private JCheckBox minCalciumEnabled;

    private JTextField maxCalcium;
    private JCheckBox maxCalciumEnabled;

    private JTextField minCholine;
    private JCheckBox minCholineEnabled;

    private JTextField maxCholine;
    private JCheckBox maxCholineEnabled;

    private JTextField minCholesterol;
    private JCheckBox minCholesterolEnabled;

    private JTextField maxCholesterol;
    private JCheckBox maxCholesterolEnabled;

    private JTextField minFluoride;
    private JCheckBox minFluorideEnabled;

    private JTextField maxFluoride;
    private JCheckBox maxFluorideEnabled;

    /**
     * The saturated-fat pair is separate from the plain fat pair above. Each has its own fields,
     * its own setters in saveSettingsTo and its own grid rows.
     */
    private JTextField minSaturatedFat;
    private JCheckBox minSaturatedFatEnabled;

    private JTextField maxSaturatedFat;
    private JCheckBox maxSaturatedFatEnabled;

    private JTextField minVitaminA;
    private JCheckBox minVitaminAEnabled;

    private JTextField maxVitaminA;
    private JCheckBox maxVitaminAEnabled;

    private JTextField minVitaminC;
    private JCheckBox minVitaminCEnabled;

    private JTextField maxVitaminC;
    private JCheckBox maxVitaminCEnabled;

    private JTextField minVitaminD;
    private JCheckBox minVitaminDEnabled;

    private JTextField maxVitaminD;
    private JCheckBox maxVitaminDEnabled;

    private JTextField minVitaminE;
    private JCheckBox minVitaminEEnabled;

    private JTextField maxVitaminE;
    private JCheckBox maxVitaminEEnabled;

    private JTextField minVitaminK;
    private JCheckBox minVitaminKEnabled;

    private JTextField maxVitaminK;
    private JCheckBox maxVitaminKEnabled;

    private JTextField minVitaminB1;
    private JCheckBox minVitaminB1Enabled;

    private JTextField maxVitaminB1;
    private JCheckBox maxVitaminB1Enabled;

    private JTextField minVitaminB2;
    private JCheckBox minVitaminB2Enabled;

    private JTextField maxVitaminB2;
    private JCheckBox maxVitaminB2Enabled;

    private JTextField minVitaminB5;
    private JCheckBox minVitaminB5Enabled;

    private JTextField maxVitaminB5;
    private JCheckBox maxVitaminB5Enabled;

    /**
     * The B3 pair is declared after the B5 pair. The layout, updateComponents, saveSettingsTo and
     * loadSettingsFrom keep that same order, so searching for a vitamin by position in numeric
     * order will not find it.
     */
    private JTextField minVitaminB3;
    private JCheckBox minVitaminB3Enabled;

    private JTextField maxVitaminB3;
    private JCheckBox maxVitaminB3Enabled;

    private JTextField minVitaminB6;
    private JCheckBox minVitaminB6Enabled;

    private JTextField maxVitaminB6;
    private JCheckBox maxVitaminB6Enabled;

    private JTextField minVitaminB12;
    private JCheckBox minVitaminB12Enabled;

    private JTextField maxVitaminB12;
    private JCheckBox maxVitaminB12Enabled;

    private JTextField minFiber;
    private JCheckBox minFiberEnabled;

    private JTextField maxFiber;
    private JCheckBox maxFiberEnabled;

    private JTextField minFolate;
    private JCheckBox minFolateEnabled;

    private JTextField maxFolate;
    private JCheckBox maxFolateEnabled;

    private JTextField minFolicAcid;
    private JCheckBox minFolicAcidEnabled;

    private JTextField maxFolicAcid;
    private JCheckBox maxFolicAcidEnabled;

    private JTextField minIodine;
    private JCheckBox minIodineEnabled;

    private JTextField maxIodine;
    private JCheckBox maxIodineEnabled;

    private JTextField minIron;
    private JCheckBox minIronEnabled;

    private JTextField maxIron;
    private JCheckBox maxIronEnabled;

    private JTextField minMagnesium;
    private JCheckBox minMagnesiumEnabled;

    private JTextField maxMagnesium;
    private JCheckBox maxMagnesiumEnabled;

    private JTextField minManganese;
    private JCheckBox minManganeseEnabled;

    private JTextField maxManganese;
    private JCheckBox maxManganeseEnabled;

    private JTextField minPhosphorus;
    private JCheckBox minPhosphorusEnabled;

    private JTextField maxPhosphorus;
    private JCheckBox maxPhosphorusEnabled;

    private JTextField minPotassium;
    private JCheckBox minPotassiumEnabled;

    private JTextField maxPotassium;
    private JCheckBox maxPotassiumEnabled;

    private JTextField minSelenium;
    private JCheckBox minSeleniumEnabled;

    private JTextField maxSelenium;
    private JCheckBox maxSeleniumEnabled;

    private JTextField minSodium;
    private JCheckBox minSodiumEnabled;

    private JTextField maxSodium;
    private JCheckBox maxSodiumEnabled;

    private JTextField minSugar;
    private JCheckBox minSugarEnabled;

    private JTextField maxSugar;
    private JCheckBox maxSugarEnabled;

    private JTextField minZinc;
    private JCheckBox minZincEnabled;

    private JTextField maxZinc;
    private JCheckBox maxZincEnabled;

    /**
     * Offset is an integer spinner, not free text. Its start value, lower bound and upper bound
     * come from constants in the settings class, which createOptionsPanel passes to a
     * SpinnerNumberModel.
     */
    private JSpinner offset;
    private JCheckBox offsetEnabled;

    /**
     * Number uses the same spinner construction as offset, with its own default, minimum and
     * maximum constants from the settings class.
     */
    private JSpinner number;
    private JCheckBox numberEnabled;

    /**
     * Boolean parameters use two checkboxes. random holds the value to send and is captioned
     * "true", while randomEnabled decides whether the parameter is switched on at all. Clearing
     * randomEnabled greys out random but keeps its ticked or cleared state, and saveSettingsTo
     * still reads that state.
     */
    private JCheckBox random;
    private JCheckBox randomEnabled;

    /**
     * limitLicense repeats the two-checkbox pattern of random. For example, limitLicenseEnabled
     * ticked with limitLicense cleared saves a value of false that is switched on. That is a
     * different stored state from the whole parameter being switched off.
     */
    private JCheckBox limitLicense;
    private JCheckBox limitLicenseEnabled;

    /**
     * The result format has no enable checkbox. The combo box lists ResponseMapper entries, and
     * saveSettingsTo stores only the identifier of the one selected.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates the settings object and builds the tab. The panel never reads nodeSettings, so the
     * widgets start empty or unchecked, with the spinners at their default constants. Their real
     * values arrive only when loadSettingsFrom runs. Swing components start enabled, so the
     * editors stay enabled until loadSettingsFrom calls updateComponents.
     */
    SearchRecipesByNutrientsNodeDialog() {
        nodeSettings = new SearchRecipesByNutrientsNodeSettings();
        // addTab registers the whole grid as a tab titled "Options"; it is the only tab this
        // dialog adds.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one grid row per parameter in three columns: column 0 a LabelButton caption, column
     * 1 the enable checkbox, column 2 the editor. Rows 0 to 71 hold the nutrient bounds in min/max
     * pairs and rows 72 to 75 hold offset, number, random and limit license. Row 76 holds the
     * result format. One GridBagConstraints object is reused for every cell. GridBagLayout copies
     * the constraints at each add, so later changes to c do not move cells already added.
     */
    private Component createOptionsPanel() {
        // GridBagLayout makes each column as wide as its widest cell, so all captions share one
        // column 0 width whatever their text length.
        final JPanel panel = new JPanel(new GridBagLayout());
        // The empty border adds a 10-pixel margin on all four sides of the grid, outside the
        // padding of each cell.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // Every cell gets 2 pixels of padding on each side, so neighbouring cells end up 4 pixels
        // apart both across and down.
        c.insets = new Insets(2, 2, 2, 2);

        // Row 0 is the only row that sets gridy to a fixed value; each later row advances it by 1,
        // so the last row lands at 76. In the caption cell, weightx 0 keeps column 0 at its
        // preferred width and fill NONE stops the caption from stretching. Anchor EAST pushes the
        // caption to the right edge, beside its checkbox.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Min Carbs caption. The LabelButton accepts action listeners, which makes it a click
        // target that toggles the checkbox in the next column.
        LabelButton minCarbsLabel = new LabelButton("Min Carbs:");
        panel.add(minCarbsLabel, c);

        // Column 1: anchor switches to WEST so the checkbox sits at the left of its cell, next to
        // the right-aligned caption. weightx is still 0 from the caption cell, so this column also
        // keeps its preferred width.
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCarbsEnabled = new JCheckBox();
        // Clicking the box with the mouse fires an ActionEvent. That re-runs updateComponents, so
        // minCarbs is enabled or greyed out at once.
        minCarbsEnabled.addActionListener(e -> updateComponents());
        // Clicking the caption flips the checkbox in code. setSelected does not fire the
        // checkbox's ActionListeners, so this handler calls updateComponents itself; without that
        // call the field would keep its old enabled state. Example: box cleared, caption clicked,
        // box becomes ticked, and updateComponents then enables minCarbs.
        minCarbsLabel.addActionListener(e -> {
            minCarbsEnabled.setSelected(!minCarbsEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCarbsEnabled, c);

        // Column 2: weightx 1 makes this the only column that takes extra width when the dialog
        // grows, since the other two columns have weight 0. fill HORIZONTAL stretches the field
        // across the whole cell.
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 sets the text field's preferred width in columns. The field can be drawn wider
        // than that because of the horizontal fill.
        minCarbs = new JTextField(30);
        panel.add(minCarbs, c);

        // Row 1, Max Carbs. Each row resets gridx to 0, weightx to 0, fill to NONE and anchor to
        // EAST, because the previous value cell left weightx 1 and fill HORIZONTAL in the shared
        // constraints. Without the reset, the caption would stretch and take part of the extra
        // width.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCarbsLabel = new LabelButton("Max Carbs:");
        panel.add(maxCarbsLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCarbsEnabled = new JCheckBox();
        maxCarbsEnabled.addActionListener(e -> updateComponents());
        maxCarbsLabel.addActionListener(e -> {
            maxCarbsEnabled.setSelected(!maxCarbsEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCarbsEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCarbs = new JTextField(30);
        panel.add(maxCarbs, c);

        // Row 2, Min Protein. Adding a parameter means keeping five places in step: the field
        // pair, a layout block here, a line in updateComponents, a setter pair in saveSettingsTo
        // and a getter pair in loadSettingsFrom.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minProteinLabel = new LabelButton("Min Protein:");
        panel.add(minProteinLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minProteinEnabled = new JCheckBox();
        minProteinEnabled.addActionListener(e -> updateComponents());
        minProteinLabel.addActionListener(e -> {
            minProteinEnabled.setSelected(!minProteinEnabled.isSelected());
            updateComponents();
        });
        panel.add(minProteinEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minProtein = new JTextField(30);
        panel.add(minProtein, c);

        // Row 3, Max Protein. Min and max are separate fields with separate checkboxes, so either
        // bound can be enabled on its own. The dialog does not compare the two values.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxProteinLabel = new LabelButton("Max Protein:");
        panel.add(maxProteinLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxProteinEnabled = new JCheckBox();
        maxProteinEnabled.addActionListener(e -> updateComponents());
        maxProteinLabel.addActionListener(e -> {
            maxProteinEnabled.setSelected(!maxProteinEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxProteinEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxProtein = new JTextField(30);
        panel.add(maxProtein, c);

        // Row 4, Min Calories. A plain 30-column text field accepts any characters, including
        // decimals or words, and the text reaches nodeSettings.minCalories unchanged.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minCaloriesLabel = new LabelButton("Min Calories:");
        panel.add(minCaloriesLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCaloriesEnabled = new JCheckBox();
        minCaloriesEnabled.addActionListener(e -> updateComponents());
        minCaloriesLabel.addActionListener(e -> {
            minCaloriesEnabled.setSelected(!minCaloriesEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCaloriesEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCalories = new JTextField(30);
        panel.add(minCalories, c);

        // Row 5, Max Calories. Its checkbox is created unchecked, and only loadSettingsFrom gives
        // it the stored state.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCaloriesLabel = new LabelButton("Max Calories:");
        panel.add(maxCaloriesLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCaloriesEnabled = new JCheckBox();
        maxCaloriesEnabled.addActionListener(e -> updateComponents());
        maxCaloriesLabel.addActionListener(e -> {
            maxCaloriesEnabled.setSelected(!maxCaloriesEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCaloriesEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCalories = new JTextField(30);
        panel.add(maxCalories, c);

        // Row 6, Min Fat, opens the fat pair. The separate saturated-fat pair sits further down,
        // at rows 22 and 23.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minFatLabel = new LabelButton("Min Fat:");
        panel.add(minFatLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minFatEnabled = new JCheckBox();
        minFatEnabled.addActionListener(e -> updateComponents());
        minFatLabel.addActionListener(e -> {
            minFatEnabled.setSelected(!minFatEnabled.isSelected());
            updateComponents();
        });
        panel.add(minFatEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minFat = new JTextField(30);
        panel.add(minFat, c);

        // Row 7, Max Fat. The caption listener flips maxFatEnabled, never maxFat itself. The
        // listeners only enable or disable the text field and never clear it.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxFatLabel = new LabelButton("Max Fat:");
        panel.add(maxFatLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxFatEnabled = new JCheckBox();
        maxFatEnabled.addActionListener(e -> updateComponents());
        maxFatLabel.addActionListener(e -> {
            maxFatEnabled.setSelected(!maxFatEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxFatEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxFat = new JTextField(30);
        panel.add(maxFat, c);

        // Row 8, Min Alcohol. Each minimum row sits directly above its maximum, so from row 0 to
        // row 71 every even row is a minimum and the next odd row is its maximum.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minAlcoholLabel = new LabelButton("Min Alcohol:");
        panel.add(minAlcoholLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minAlcoholEnabled = new JCheckBox();
        minAlcoholEnabled.addActionListener(e -> updateComponents());
        minAlcoholLabel.addActionListener(e -> {
            minAlcoholEnabled.setSelected(!minAlcoholEnabled.isSelected());
            updateComponents();
        });
        panel.add(minAlcoholEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minAlcohol = new JTextField(30);
        panel.add(minAlcohol, c);

        // Row 9, Max Alcohol, the odd partner of row 8. Its caption is drawn right-aligned in
        // column 0.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxAlcoholLabel = new LabelButton("Max Alcohol:");
        panel.add(maxAlcoholLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxAlcoholEnabled = new JCheckBox();
        maxAlcoholEnabled.addActionListener(e -> updateComponents());
        maxAlcoholLabel.addActionListener(e -> {
            maxAlcoholEnabled.setSelected(!maxAlcoholEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxAlcoholEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxAlcohol = new JTextField(30);
        panel.add(maxAlcohol, c);

        // Row 10, Min Caffeine. The lambdas read the field minCaffeineEnabled when they run, not
        // when they are created. The field is assigned once here and never replaced, so they act
        // on the checkbox added to the panel.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minCaffeineLabel = new LabelButton("Min Caffeine:");
        panel.add(minCaffeineLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCaffeineEnabled = new JCheckBox();
        minCaffeineEnabled.addActionListener(e -> updateComponents());
        minCaffeineLabel.addActionListener(e -> {
            minCaffeineEnabled.setSelected(!minCaffeineEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCaffeineEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCaffeine = new JTextField(30);
        panel.add(minCaffeine, c);

        // Row 11, Max Caffeine. In saveSettingsTo its text and its flag are stored by two
        // consecutive lines, maxCaffeine then maxCaffeineEnabled.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCaffeineLabel = new LabelButton("Max Caffeine:");
        panel.add(maxCaffeineLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCaffeineEnabled = new JCheckBox();
        maxCaffeineEnabled.addActionListener(e -> updateComponents());
        maxCaffeineLabel.addActionListener(e -> {
            maxCaffeineEnabled.setSelected(!maxCaffeineEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCaffeineEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCaffeine = new JTextField(30);
        panel.add(maxCaffeine, c);

        // Row 12, Min Copper. With 2 pixels of padding above and below each cell, every row is 4
        // pixels taller than its tallest cell. Over the 77 rows that adds 308 pixels of height,
        // plus the 20 pixels of top and bottom border.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minCopperLabel = new LabelButton("Min Copper:");
        panel.add(minCopperLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCopperEnabled = new JCheckBox();
        minCopperEnabled.addActionListener(e -> updateComponents());
        minCopperLabel.addActionListener(e -> {
            minCopperEnabled.setSelected(!minCopperEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCopperEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCopper = new JTextField(30);
        panel.add(minCopper, c);

        // Row 13, Max Copper. Toggling its checkbox calls updateComponents, which resets all 76
        // optional editors, not just maxCopper.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCopperLabel = new LabelButton("Max Copper:");
        panel.add(maxCopperLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCopperEnabled = new JCheckBox();
        maxCopperEnabled.addActionListener(e -> updateComponents());
        maxCopperLabel.addActionListener(e -> {
            maxCopperEnabled.setSelected(!maxCopperEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCopperEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCopper = new JTextField(30);
        panel.add(maxCopper, c);

        // Row 14, Min Calcium. If nothing was typed, getText on this field in saveSettingsTo
        // returns an empty string, not null.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minCalciumLabel = new LabelButton("Min Calcium:");
        panel.add(minCalciumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCalciumEnabled = new JCheckBox();
        minCalciumEnabled.addActionListener(e -> updateComponents());
        minCalciumLabel.addActionListener(e -> {
            minCalciumEnabled.setSelected(!minCalciumEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCalciumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCalcium = new JTextField(30);
        panel.add(minCalcium, c);

        // Row 15, Max Calcium. In loadSettingsFrom it is filled from nodeSettings.maxCalcium(). If
        // that returns null, setText simply leaves the field empty.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCalciumLabel = new LabelButton("Max Calcium:");
        panel.add(maxCalciumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCalciumEnabled = new JCheckBox();
        maxCalciumEnabled.addActionListener(e -> updateComponents());
        maxCalciumLabel.addActionListener(e -> {
            maxCalciumEnabled.setSelected(!maxCalciumEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCalciumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCalcium = new JTextField(30);
        panel.add(maxCalcium, c);

        // Row 16, Min Choline. The caption handler toggles the box and then refreshes, so clicking
        // the caption twice returns both the box and the field to where they started.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minCholineLabel = new LabelButton("Min Choline:");
        panel.add(minCholineLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCholineEnabled = new JCheckBox();
        minCholineEnabled.addActionListener(e -> updateComponents());
        minCholineLabel.addActionListener(e -> {
            minCholineEnabled.setSelected(!minCholineEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCholineEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCholine = new JTextField(30);
        panel.add(minCholine, c);

        // Row 17, Max Choline. Counting starts at 0, so gridy 17 is also the number of rows placed
        // before this one.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCholineLabel = new LabelButton("Max Choline:");
        panel.add(maxCholineLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCholineEnabled = new JCheckBox();
        maxCholineEnabled.addActionListener(e -> updateComponents());
        maxCholineLabel.addActionListener(e -> {
            maxCholineEnabled.setSelected(!maxCholineEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCholineEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCholine = new JTextField(30);
        panel.add(maxCholine, c);

        // Row 18, Min Cholesterol. Its caption is one of the longer ones at 16 characters, and
        // column 0 widens to fit the widest caption in any row.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minCholesterolLabel = new LabelButton("Min Cholesterol:");
        panel.add(minCholesterolLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minCholesterolEnabled = new JCheckBox();
        minCholesterolEnabled.addActionListener(e -> updateComponents());
        minCholesterolLabel.addActionListener(e -> {
            minCholesterolEnabled.setSelected(!minCholesterolEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCholesterolEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCholesterol = new JTextField(30);
        panel.add(minCholesterol, c);

        // Row 19, Max Cholesterol. The enable checkbox has no text of its own; its meaning comes
        // from the caption to its left, which also gives it a larger click target.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxCholesterolLabel = new LabelButton("Max Cholesterol:");
        panel.add(maxCholesterolLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxCholesterolEnabled = new JCheckBox();
        maxCholesterolEnabled.addActionListener(e -> updateComponents());
        maxCholesterolLabel.addActionListener(e -> {
            maxCholesterolEnabled.setSelected(!maxCholesterolEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCholesterolEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCholesterol = new JTextField(30);
        panel.add(maxCholesterol, c);

        // Row 20, Min Fluoride. Each text field is created once here, and later only its text and
        // enabled state change. The references used by updateComponents and by the save and load
        // methods therefore point at the field on screen.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minFluorideLabel = new LabelButton("Min Fluoride:");
        panel.add(minFluorideLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minFluorideEnabled = new JCheckBox();
        minFluorideEnabled.addActionListener(e -> updateComponents());
        minFluorideLabel.addActionListener(e -> {
            minFluorideEnabled.setSelected(!minFluorideEnabled.isSelected());
            updateComponents();
        });
        panel.add(minFluorideEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minFluoride = new JTextField(30);
        panel.add(minFluoride, c);

        // Row 21, Max Fluoride. The bound goes to the settings only as text, and the flag
        // maxFluorideEnabled is stored beside it to record whether the bound is switched on.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxFluorideLabel = new LabelButton("Max Fluoride:");
        panel.add(maxFluorideLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxFluorideEnabled = new JCheckBox();
        maxFluorideEnabled.addActionListener(e -> updateComponents());
        maxFluorideLabel.addActionListener(e -> {
            maxFluorideEnabled.setSelected(!maxFluorideEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxFluorideEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxFluoride = new JTextField(30);
        panel.add(maxFluoride, c);

        // Row 22, Min Saturated Fat. "Min Saturated Fat:" and "Max Saturated Fat:" are the longest
        // captions at 18 characters. Shorter captions are right-aligned within the column 0 width
        // that the widest caption sets.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minSaturatedFatLabel = new LabelButton("Min Saturated Fat:");
        panel.add(minSaturatedFatLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minSaturatedFatEnabled = new JCheckBox();
        minSaturatedFatEnabled.addActionListener(e -> updateComponents());
        minSaturatedFatLabel.addActionListener(e -> {
            minSaturatedFatEnabled.setSelected(!minSaturatedFatEnabled.isSelected());
            updateComponents();
        });
        panel.add(minSaturatedFatEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minSaturatedFat = new JTextField(30);
        panel.add(minSaturatedFat, c);

        // Row 23, Max Saturated Fat, the last row before the vitamin block that fills rows 24 to
        // 45.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxSaturatedFatLabel = new LabelButton("Max Saturated Fat:");
        panel.add(maxSaturatedFatLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxSaturatedFatEnabled = new JCheckBox();
        maxSaturatedFatEnabled.addActionListener(e -> updateComponents());
        maxSaturatedFatLabel.addActionListener(e -> {
            maxSaturatedFatEnabled.setSelected(!maxSaturatedFatEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxSaturatedFatEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxSaturatedFat = new JTextField(30);
        panel.add(maxSaturatedFat, c);

        // Row 24, Min Vitamin A, the first of 11 vitamin pairs. The vitamins take 22 rows: A, C,
        // D, E and K first, then the B vitamins.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminALabel = new LabelButton("Min Vitamin A:");
        panel.add(minVitaminALabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminAEnabled = new JCheckBox();
        minVitaminAEnabled.addActionListener(e -> updateComponents());
        minVitaminALabel.addActionListener(e -> {
            minVitaminAEnabled.setSelected(!minVitaminAEnabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminAEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminA = new JTextField(30);
        panel.add(minVitaminA, c);

        // Row 25, Max Vitamin A. The field maxVitaminA and the settings accessor maxVitaminA are
        // spelled the same. That shared name is how a row is matched to its setting in the save
        // and load methods.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminALabel = new LabelButton("Max Vitamin A:");
        panel.add(maxVitaminALabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminAEnabled = new JCheckBox();
        maxVitaminAEnabled.addActionListener(e -> updateComponents());
        maxVitaminALabel.addActionListener(e -> {
            maxVitaminAEnabled.setSelected(!maxVitaminAEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminAEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminA = new JTextField(30);
        panel.add(maxVitaminA, c);

        // Row 26, Min Vitamin C. The B vitamins are left out of this first run of letters and
        // start at row 34.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminCLabel = new LabelButton("Min Vitamin C:");
        panel.add(minVitaminCLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminCEnabled = new JCheckBox();
        minVitaminCEnabled.addActionListener(e -> updateComponents());
        minVitaminCLabel.addActionListener(e -> {
            minVitaminCEnabled.setSelected(!minVitaminCEnabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminCEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminC = new JTextField(30);
        panel.add(minVitaminC, c);

        // Row 27, Max Vitamin C. The even/odd rule still holds: 27 is odd, so it is a maximum.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminCLabel = new LabelButton("Max Vitamin C:");
        panel.add(maxVitaminCLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminCEnabled = new JCheckBox();
        maxVitaminCEnabled.addActionListener(e -> updateComponents());
        maxVitaminCLabel.addActionListener(e -> {
            maxVitaminCEnabled.setSelected(!maxVitaminCEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminCEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminC = new JTextField(30);
        panel.add(maxVitaminC, c);

        // Row 28, Min Vitamin D. Ticking the box without typing anything saves an empty string
        // with the flag set; nothing in the dialog prevents that.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminDLabel = new LabelButton("Min Vitamin D:");
        panel.add(minVitaminDLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminDEnabled = new JCheckBox();
        minVitaminDEnabled.addActionListener(e -> updateComponents());
        minVitaminDLabel.addActionListener(e -> {
            minVitaminDEnabled.setSelected(!minVitaminDEnabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminDEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminD = new JTextField(30);
        panel.add(minVitaminD, c);

        // Row 29, Max Vitamin D. Its checkbox and field hold no reference to each other; only
        // updateComponents links them.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminDLabel = new LabelButton("Max Vitamin D:");
        panel.add(maxVitaminDLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminDEnabled = new JCheckBox();
        maxVitaminDEnabled.addActionListener(e -> updateComponents());
        maxVitaminDLabel.addActionListener(e -> {
            maxVitaminDEnabled.setSelected(!maxVitaminDEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminDEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminD = new JTextField(30);
        panel.add(maxVitaminD, c);

        // Row 30, Min Vitamin E. The caption and the box itself are separate click targets, and
        // both toggle the same flag.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminELabel = new LabelButton("Min Vitamin E:");
        panel.add(minVitaminELabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminEEnabled = new JCheckBox();
        minVitaminEEnabled.addActionListener(e -> updateComponents());
        minVitaminELabel.addActionListener(e -> {
            minVitaminEEnabled.setSelected(!minVitaminEEnabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminEEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminE = new JTextField(30);
        panel.add(minVitaminE, c);

        // Row 31, Max Vitamin E. gridx goes back to 0 here and reaches 2 through two increments of
        // 1, which is how each value cell ends up in column 2.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminELabel = new LabelButton("Max Vitamin E:");
        panel.add(maxVitaminELabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminEEnabled = new JCheckBox();
        maxVitaminEEnabled.addActionListener(e -> updateComponents());
        maxVitaminELabel.addActionListener(e -> {
            maxVitaminEEnabled.setSelected(!maxVitaminEEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminEEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminE = new JTextField(30);
        panel.add(maxVitaminE, c);

        // Row 32, Min Vitamin K, the last single-letter vitamin before the B series.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminKLabel = new LabelButton("Min Vitamin K:");
        panel.add(minVitaminKLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminKEnabled = new JCheckBox();
        minVitaminKEnabled.addActionListener(e -> updateComponents());
        minVitaminKLabel.addActionListener(e -> {
            minVitaminKEnabled.setSelected(!minVitaminKEnabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminKEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminK = new JTextField(30);
        panel.add(minVitaminK, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminKLabel = new LabelButton("Max Vitamin K:");
        panel.add(maxVitaminKLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminKEnabled = new JCheckBox();
        maxVitaminKEnabled.addActionListener(e -> updateComponents());
        maxVitaminKLabel.addActionListener(e -> {
            maxVitaminKEnabled.setSelected(!maxVitaminKEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminKEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminK = new JTextField(30);
        panel.add(maxVitaminK, c);

        // Row 34, Min Vitamin B1, starts the six B-vitamin pairs, placed in the order B1, B2, B5,
        // B3, B6, B12.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminB1Label = new LabelButton("Min Vitamin B1:");
        panel.add(minVitaminB1Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminB1Enabled = new JCheckBox();
        minVitaminB1Enabled.addActionListener(e -> updateComponents());
        minVitaminB1Label.addActionListener(e -> {
            minVitaminB1Enabled.setSelected(!minVitaminB1Enabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminB1Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminB1 = new JTextField(30);
        panel.add(minVitaminB1, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminB1Label = new LabelButton("Max Vitamin B1:");
        panel.add(maxVitaminB1Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminB1Enabled = new JCheckBox();
        maxVitaminB1Enabled.addActionListener(e -> updateComponents());
        maxVitaminB1Label.addActionListener(e -> {
            maxVitaminB1Enabled.setSelected(!maxVitaminB1Enabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminB1Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminB1 = new JTextField(30);
        panel.add(maxVitaminB1, c);

        // Row 36, Min Vitamin B2, the second B pair, at rows 36 and 37.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminB2Label = new LabelButton("Min Vitamin B2:");
        panel.add(minVitaminB2Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminB2Enabled = new JCheckBox();
        minVitaminB2Enabled.addActionListener(e -> updateComponents());
        minVitaminB2Label.addActionListener(e -> {
            minVitaminB2Enabled.setSelected(!minVitaminB2Enabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminB2Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminB2 = new JTextField(30);
        panel.add(minVitaminB2, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminB2Label = new LabelButton("Max Vitamin B2:");
        panel.add(maxVitaminB2Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminB2Enabled = new JCheckBox();
        maxVitaminB2Enabled.addActionListener(e -> updateComponents());
        maxVitaminB2Label.addActionListener(e -> {
            maxVitaminB2Enabled.setSelected(!maxVitaminB2Enabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminB2Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminB2 = new JTextField(30);
        panel.add(maxVitaminB2, c);

        // Row 38, Min Vitamin B5. It is laid out ahead of B3, which follows at rows 40 and 41.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminB5Label = new LabelButton("Min Vitamin B5:");
        panel.add(minVitaminB5Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminB5Enabled = new JCheckBox();
        minVitaminB5Enabled.addActionListener(e -> updateComponents());
        minVitaminB5Label.addActionListener(e -> {
            minVitaminB5Enabled.setSelected(!minVitaminB5Enabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminB5Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminB5 = new JTextField(30);
        panel.add(minVitaminB5, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminB5Label = new LabelButton("Max Vitamin B5:");
        panel.add(maxVitaminB5Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminB5Enabled = new JCheckBox();
        maxVitaminB5Enabled.addActionListener(e -> updateComponents());
        maxVitaminB5Label.addActionListener(e -> {
            maxVitaminB5Enabled.setSelected(!maxVitaminB5Enabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminB5Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminB5 = new JTextField(30);
        panel.add(maxVitaminB5, c);

        // Row 40, Min Vitamin B3. It comes after B5 here, as it does in the field list,
        // updateComponents, saveSettingsTo and loadSettingsFrom. A new vitamin row should go into
        // all five places at the same relative position.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminB3Label = new LabelButton("Min Vitamin B3:");
        panel.add(minVitaminB3Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminB3Enabled = new JCheckBox();
        minVitaminB3Enabled.addActionListener(e -> updateComponents());
        minVitaminB3Label.addActionListener(e -> {
            minVitaminB3Enabled.setSelected(!minVitaminB3Enabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminB3Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminB3 = new JTextField(30);
        panel.add(minVitaminB3, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminB3Label = new LabelButton("Max Vitamin B3:");
        panel.add(maxVitaminB3Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminB3Enabled = new JCheckBox();
        maxVitaminB3Enabled.addActionListener(e -> updateComponents());
        maxVitaminB3Label.addActionListener(e -> {
            maxVitaminB3Enabled.setSelected(!maxVitaminB3Enabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminB3Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminB3 = new JTextField(30);
        panel.add(maxVitaminB3, c);

        // Row 42, Min Vitamin B6, at rows 42 and 43.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminB6Label = new LabelButton("Min Vitamin B6:");
        panel.add(minVitaminB6Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminB6Enabled = new JCheckBox();
        minVitaminB6Enabled.addActionListener(e -> updateComponents());
        minVitaminB6Label.addActionListener(e -> {
            minVitaminB6Enabled.setSelected(!minVitaminB6Enabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminB6Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminB6 = new JTextField(30);
        panel.add(minVitaminB6, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminB6Label = new LabelButton("Max Vitamin B6:");
        panel.add(maxVitaminB6Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminB6Enabled = new JCheckBox();
        maxVitaminB6Enabled.addActionListener(e -> updateComponents());
        maxVitaminB6Label.addActionListener(e -> {
            maxVitaminB6Enabled.setSelected(!maxVitaminB6Enabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminB6Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminB6 = new JTextField(30);
        panel.add(maxVitaminB6, c);

        // Row 44, Min Vitamin B12. Its caption is 16 characters, the longest among the vitamins.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minVitaminB12Label = new LabelButton("Min Vitamin B12:");
        panel.add(minVitaminB12Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minVitaminB12Enabled = new JCheckBox();
        minVitaminB12Enabled.addActionListener(e -> updateComponents());
        minVitaminB12Label.addActionListener(e -> {
            minVitaminB12Enabled.setSelected(!minVitaminB12Enabled.isSelected());
            updateComponents();
        });
        panel.add(minVitaminB12Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minVitaminB12 = new JTextField(30);
        panel.add(minVitaminB12, c);

        // Row 45, Max Vitamin B12, the last vitamin row: 24 + 22 − 1 = 45.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxVitaminB12Label = new LabelButton("Max Vitamin B12:");
        panel.add(maxVitaminB12Label, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxVitaminB12Enabled = new JCheckBox();
        maxVitaminB12Enabled.addActionListener(e -> updateComponents());
        maxVitaminB12Label.addActionListener(e -> {
            maxVitaminB12Enabled.setSelected(!maxVitaminB12Enabled.isSelected());
            updateComponents();
        });
        panel.add(maxVitaminB12Enabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxVitaminB12 = new JTextField(30);
        panel.add(maxVitaminB12, c);

        // Row 46, Min Fiber, begins the last run of 13 nutrient pairs, which fills rows 46 to 71
        // and ends with zinc.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minFiberLabel = new LabelButton("Min Fiber:");
        panel.add(minFiberLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minFiberEnabled = new JCheckBox();
        minFiberEnabled.addActionListener(e -> updateComponents());
        minFiberLabel.addActionListener(e -> {
            minFiberEnabled.setSelected(!minFiberEnabled.isSelected());
            updateComponents();
        });
        panel.add(minFiberEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minFiber = new JTextField(30);
        panel.add(minFiber, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxFiberLabel = new LabelButton("Max Fiber:");
        panel.add(maxFiberLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxFiberEnabled = new JCheckBox();
        maxFiberEnabled.addActionListener(e -> updateComponents());
        maxFiberLabel.addActionListener(e -> {
            maxFiberEnabled.setSelected(!maxFiberEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxFiberEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxFiber = new JTextField(30);
        panel.add(maxFiber, c);

        // Row 48, Min Folate. It is a separate pair from folic acid, which follows at rows 50 and
        // 51.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minFolateLabel = new LabelButton("Min Folate:");
        panel.add(minFolateLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minFolateEnabled = new JCheckBox();
        minFolateEnabled.addActionListener(e -> updateComponents());
        minFolateLabel.addActionListener(e -> {
            minFolateEnabled.setSelected(!minFolateEnabled.isSelected());
            updateComponents();
        });
        panel.add(minFolateEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minFolate = new JTextField(30);
        panel.add(minFolate, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxFolateLabel = new LabelButton("Max Folate:");
        panel.add(maxFolateLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxFolateEnabled = new JCheckBox();
        maxFolateEnabled.addActionListener(e -> updateComponents());
        maxFolateLabel.addActionListener(e -> {
            maxFolateEnabled.setSelected(!maxFolateEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxFolateEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxFolate = new JTextField(30);
        panel.add(maxFolate, c);

        // Row 50, Min Folic Acid. The caption has a space where the field name minFolicAcid has
        // none; caption text and field names are independent.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minFolicAcidLabel = new LabelButton("Min Folic Acid:");
        panel.add(minFolicAcidLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minFolicAcidEnabled = new JCheckBox();
        minFolicAcidEnabled.addActionListener(e -> updateComponents());
        minFolicAcidLabel.addActionListener(e -> {
            minFolicAcidEnabled.setSelected(!minFolicAcidEnabled.isSelected());
            updateComponents();
        });
        panel.add(minFolicAcidEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minFolicAcid = new JTextField(30);
        panel.add(minFolicAcid, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxFolicAcidLabel = new LabelButton("Max Folic Acid:");
        panel.add(maxFolicAcidLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxFolicAcidEnabled = new JCheckBox();
        maxFolicAcidEnabled.addActionListener(e -> updateComponents());
        maxFolicAcidLabel.addActionListener(e -> {
            maxFolicAcidEnabled.setSelected(!maxFolicAcidEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxFolicAcidEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxFolicAcid = new JTextField(30);
        panel.add(maxFolicAcid, c);

        // Row 52, Min Iodine, at rows 52 and 53.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minIodineLabel = new LabelButton("Min Iodine:");
        panel.add(minIodineLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minIodineEnabled = new JCheckBox();
        minIodineEnabled.addActionListener(e -> updateComponents());
        minIodineLabel.addActionListener(e -> {
            minIodineEnabled.setSelected(!minIodineEnabled.isSelected());
            updateComponents();
        });
        panel.add(minIodineEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minIodine = new JTextField(30);
        panel.add(minIodine, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxIodineLabel = new LabelButton("Max Iodine:");
        panel.add(maxIodineLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxIodineEnabled = new JCheckBox();
        maxIodineEnabled.addActionListener(e -> updateComponents());
        maxIodineLabel.addActionListener(e -> {
            maxIodineEnabled.setSelected(!maxIodineEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxIodineEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxIodine = new JTextField(30);
        panel.add(maxIodine, c);

        // Row 54, Min Iron, at rows 54 and 55.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minIronLabel = new LabelButton("Min Iron:");
        panel.add(minIronLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minIronEnabled = new JCheckBox();
        minIronEnabled.addActionListener(e -> updateComponents());
        minIronLabel.addActionListener(e -> {
            minIronEnabled.setSelected(!minIronEnabled.isSelected());
            updateComponents();
        });
        panel.add(minIronEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minIron = new JTextField(30);
        panel.add(minIron, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxIronLabel = new LabelButton("Max Iron:");
        panel.add(maxIronLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxIronEnabled = new JCheckBox();
        maxIronEnabled.addActionListener(e -> updateComponents());
        maxIronLabel.addActionListener(e -> {
            maxIronEnabled.setSelected(!maxIronEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxIronEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxIron = new JTextField(30);
        panel.add(maxIron, c);

        // Row 56, Min Magnesium. Magnesium and manganese sit in neighbouring pairs with similar
        // captions. Mixing up their names in saveSettingsTo or loadSettingsFrom would swap the two
        // bounds without any error.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minMagnesiumLabel = new LabelButton("Min Magnesium:");
        panel.add(minMagnesiumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minMagnesiumEnabled = new JCheckBox();
        minMagnesiumEnabled.addActionListener(e -> updateComponents());
        minMagnesiumLabel.addActionListener(e -> {
            minMagnesiumEnabled.setSelected(!minMagnesiumEnabled.isSelected());
            updateComponents();
        });
        panel.add(minMagnesiumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minMagnesium = new JTextField(30);
        panel.add(minMagnesium, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxMagnesiumLabel = new LabelButton("Max Magnesium:");
        panel.add(maxMagnesiumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxMagnesiumEnabled = new JCheckBox();
        maxMagnesiumEnabled.addActionListener(e -> updateComponents());
        maxMagnesiumLabel.addActionListener(e -> {
            maxMagnesiumEnabled.setSelected(!maxMagnesiumEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxMagnesiumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxMagnesium = new JTextField(30);
        panel.add(maxMagnesium, c);

        // Row 58, Min Manganese, directly after the magnesium pair.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minManganeseLabel = new LabelButton("Min Manganese:");
        panel.add(minManganeseLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minManganeseEnabled = new JCheckBox();
        minManganeseEnabled.addActionListener(e -> updateComponents());
        minManganeseLabel.addActionListener(e -> {
            minManganeseEnabled.setSelected(!minManganeseEnabled.isSelected());
            updateComponents();
        });
        panel.add(minManganeseEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minManganese = new JTextField(30);
        panel.add(minManganese, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxManganeseLabel = new LabelButton("Max Manganese:");
        panel.add(maxManganeseLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxManganeseEnabled = new JCheckBox();
        maxManganeseEnabled.addActionListener(e -> updateComponents());
        maxManganeseLabel.addActionListener(e -> {
            maxManganeseEnabled.setSelected(!maxManganeseEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxManganeseEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxManganese = new JTextField(30);
        panel.add(maxManganese, c);

        // Row 60, Min Phosphorus, at rows 60 and 61.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minPhosphorusLabel = new LabelButton("Min Phosphorus:");
        panel.add(minPhosphorusLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minPhosphorusEnabled = new JCheckBox();
        minPhosphorusEnabled.addActionListener(e -> updateComponents());
        minPhosphorusLabel.addActionListener(e -> {
            minPhosphorusEnabled.setSelected(!minPhosphorusEnabled.isSelected());
            updateComponents();
        });
        panel.add(minPhosphorusEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minPhosphorus = new JTextField(30);
        panel.add(minPhosphorus, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxPhosphorusLabel = new LabelButton("Max Phosphorus:");
        panel.add(maxPhosphorusLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxPhosphorusEnabled = new JCheckBox();
        maxPhosphorusEnabled.addActionListener(e -> updateComponents());
        maxPhosphorusLabel.addActionListener(e -> {
            maxPhosphorusEnabled.setSelected(!maxPhosphorusEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxPhosphorusEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxPhosphorus = new JTextField(30);
        panel.add(maxPhosphorus, c);

        // Row 62, Min Potassium, at rows 62 and 63.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minPotassiumLabel = new LabelButton("Min Potassium:");
        panel.add(minPotassiumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minPotassiumEnabled = new JCheckBox();
        minPotassiumEnabled.addActionListener(e -> updateComponents());
        minPotassiumLabel.addActionListener(e -> {
            minPotassiumEnabled.setSelected(!minPotassiumEnabled.isSelected());
            updateComponents();
        });
        panel.add(minPotassiumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minPotassium = new JTextField(30);
        panel.add(minPotassium, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxPotassiumLabel = new LabelButton("Max Potassium:");
        panel.add(maxPotassiumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxPotassiumEnabled = new JCheckBox();
        maxPotassiumEnabled.addActionListener(e -> updateComponents());
        maxPotassiumLabel.addActionListener(e -> {
            maxPotassiumEnabled.setSelected(!maxPotassiumEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxPotassiumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxPotassium = new JTextField(30);
        panel.add(maxPotassium, c);

        // Row 64, Min Selenium, at rows 64 and 65.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minSeleniumLabel = new LabelButton("Min Selenium:");
        panel.add(minSeleniumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minSeleniumEnabled = new JCheckBox();
        minSeleniumEnabled.addActionListener(e -> updateComponents());
        minSeleniumLabel.addActionListener(e -> {
            minSeleniumEnabled.setSelected(!minSeleniumEnabled.isSelected());
            updateComponents();
        });
        panel.add(minSeleniumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minSelenium = new JTextField(30);
        panel.add(minSelenium, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxSeleniumLabel = new LabelButton("Max Selenium:");
        panel.add(maxSeleniumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxSeleniumEnabled = new JCheckBox();
        maxSeleniumEnabled.addActionListener(e -> updateComponents());
        maxSeleniumLabel.addActionListener(e -> {
            maxSeleniumEnabled.setSelected(!maxSeleniumEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxSeleniumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxSelenium = new JTextField(30);
        panel.add(maxSelenium, c);

        // Row 66, Min Sodium, at rows 66 and 67.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minSodiumLabel = new LabelButton("Min Sodium:");
        panel.add(minSodiumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minSodiumEnabled = new JCheckBox();
        minSodiumEnabled.addActionListener(e -> updateComponents());
        minSodiumLabel.addActionListener(e -> {
            minSodiumEnabled.setSelected(!minSodiumEnabled.isSelected());
            updateComponents();
        });
        panel.add(minSodiumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minSodium = new JTextField(30);
        panel.add(minSodium, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxSodiumLabel = new LabelButton("Max Sodium:");
        panel.add(maxSodiumLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxSodiumEnabled = new JCheckBox();
        maxSodiumEnabled.addActionListener(e -> updateComponents());
        maxSodiumLabel.addActionListener(e -> {
            maxSodiumEnabled.setSelected(!maxSodiumEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxSodiumEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxSodium = new JTextField(30);
        panel.add(maxSodium, c);

        // Row 68, Min Sugar, at rows 68 and 69.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minSugarLabel = new LabelButton("Min Sugar:");
        panel.add(minSugarLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minSugarEnabled = new JCheckBox();
        minSugarEnabled.addActionListener(e -> updateComponents());
        minSugarLabel.addActionListener(e -> {
            minSugarEnabled.setSelected(!minSugarEnabled.isSelected());
            updateComponents();
        });
        panel.add(minSugarEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minSugar = new JTextField(30);
        panel.add(minSugar, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxSugarLabel = new LabelButton("Max Sugar:");
        panel.add(maxSugarLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxSugarEnabled = new JCheckBox();
        maxSugarEnabled.addActionListener(e -> updateComponents());
        maxSugarLabel.addActionListener(e -> {
            maxSugarEnabled.setSelected(!maxSugarEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxSugarEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxSugar = new JTextField(30);
        panel.add(maxSugar, c);

        // Row 70, Min Zinc, the last minimum bound.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minZincLabel = new LabelButton("Min Zinc:");
        panel.add(minZincLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        minZincEnabled = new JCheckBox();
        minZincEnabled.addActionListener(e -> updateComponents());
        minZincLabel.addActionListener(e -> {
            minZincEnabled.setSelected(!minZincEnabled.isSelected());
            updateComponents();
        });
        panel.add(minZincEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minZinc = new JTextField(30);
        panel.add(minZinc, c);

        // Row 71, Max Zinc, the last of the 72 nutrient rows, numbered 0 to 71. The next row
        // switches from text fields to spinners.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton maxZincLabel = new LabelButton("Max Zinc:");
        panel.add(maxZincLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        maxZincEnabled = new JCheckBox();
        maxZincEnabled.addActionListener(e -> updateComponents());
        maxZincLabel.addActionListener(e -> {
            maxZincEnabled.setSelected(!maxZincEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxZincEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxZinc = new JTextField(30);
        panel.add(maxZinc, c);

        // Row 72, Offset. The caption and enable checkbox work as in the nutrient rows, but the
        // editor is a JSpinner, so the arrows only step through integers within the model bounds.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        // As in the nutrient rows, the caption flips offsetEnabled in code. The explicit
        // updateComponents call is what enables the spinner right after the click.
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The model takes the default constant as its start value, the minimum and maximum
        // constants as bounds, and a step of 1. Each arrow click moves one unit. At the maximum
        // the up arrow leaves the value unchanged, because the model offers no next value past the
        // bound.
        offset = new JSpinner(new SpinnerNumberModel(SearchRecipesByNutrientsNodeSettings.OFFSET_DEFAULT_VALUE,
                SearchRecipesByNutrientsNodeSettings.OFFSET_MINIMUM_VALUE,
                SearchRecipesByNutrientsNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);

        // Row 73, Number, the second spinner row, built like the offset row.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        numberLabel.addActionListener(e -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same construction as offset, with the number constants. For example, from the default,
        // two up-arrow clicks add 2 unless the maximum is reached first.
        number = new JSpinner(new SpinnerNumberModel(SearchRecipesByNutrientsNodeSettings.NUMBER_DEFAULT_VALUE,
                SearchRecipesByNutrientsNodeSettings.NUMBER_MINIMUM_VALUE,
                SearchRecipesByNutrientsNodeSettings.NUMBER_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(number, c);

        // Row 74, Random, the first boolean row. Both the enable column and the value column hold
        // checkboxes.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton randomLabel = new LabelButton("Random:");
        panel.add(randomLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        randomEnabled = new JCheckBox();
        randomEnabled.addActionListener(e -> updateComponents());
        randomLabel.addActionListener(e -> {
            randomEnabled.setSelected(!randomEnabled.isSelected());
            updateComponents();
        });
        panel.add(randomEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The value checkbox is captioned "true", so a tick reads as sending true. It sits in
        // column 2, where the other rows have text fields or spinners. fill HORIZONTAL widens its
        // cell, but the box and its text stay at the left.
        random = new JCheckBox("true");
        panel.add(random, c);

        // Row 75, Limit License, the second boolean row, built like Random.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLicenseLabel = new LabelButton("Limit License:");
        panel.add(limitLicenseLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        limitLicenseEnabled = new JCheckBox();
        limitLicenseEnabled.addActionListener(e -> updateComponents());
        limitLicenseLabel.addActionListener(e -> {
            limitLicenseEnabled.setSelected(!limitLicenseEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitLicenseEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Mirrors random: captioned "true", placed in the value column, and saved through
        // limitLicense.isSelected() whether or not its row is enabled.
        limitLicense = new JCheckBox("true");
        panel.add(limitLicense, c);

        // Row 76, Result Format, the last row. It has a caption and an editor but no enable
        // checkbox, so the combo box is never disabled and its choice is saved every time.
        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The caption is a LabelButton like the others, but no listener is attached to it, since
        // there is no checkbox in this row to toggle.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // Column 1 holds an empty JLabel where other rows have their enable checkbox. The combo
        // box's column comes from gridx alone.
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Filled from the MAPPERS constant, so each entry is a ResponseMapper object.
        // saveSettingsTo casts the selection back to ResponseMapper to read its identifier.
        resultFormat = new JComboBox<>(SearchRecipesByNutrientsNodeSettings.MAPPERS);
        // The renderer supplied by ResponseMapper draws the entries, both in the drop-down list
        // and in the closed box.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy += 1;
        return panel;
    }

    /**
     * Sets each of the 76 optional editors to enabled or disabled from its own checkbox and never
     * reads or changes any value. It is called from every checkbox and caption listener, and once
     * at the end of loadSettingsFrom. It recomputes every pair each time, so one toggle brings the
     * whole dialog back into line. resultFormat is not listed, so it is never disabled.
     */
    private void updateComponents() {
        // A disabled text field keeps its text, and saveSettingsTo still reads it. Clearing a
        // checkbox greys out a bound without erasing what was typed.
        minCarbs.setEnabled(minCarbsEnabled.isSelected());
        maxCarbs.setEnabled(maxCarbsEnabled.isSelected());
        minProtein.setEnabled(minProteinEnabled.isSelected());
        maxProtein.setEnabled(maxProteinEnabled.isSelected());
        minCalories.setEnabled(minCaloriesEnabled.isSelected());
        maxCalories.setEnabled(maxCaloriesEnabled.isSelected());
        minFat.setEnabled(minFatEnabled.isSelected());
        maxFat.setEnabled(maxFatEnabled.isSelected());
        minAlcohol.setEnabled(minAlcoholEnabled.isSelected());
        maxAlcohol.setEnabled(maxAlcoholEnabled.isSelected());
        minCaffeine.setEnabled(minCaffeineEnabled.isSelected());
        maxCaffeine.setEnabled(maxCaffeineEnabled.isSelected());
        minCopper.setEnabled(minCopperEnabled.isSelected());
        maxCopper.setEnabled(maxCopperEnabled.isSelected());
        minCalcium.setEnabled(minCalciumEnabled.isSelected());
        maxCalcium.setEnabled(maxCalciumEnabled.isSelected());
        minCholine.setEnabled(minCholineEnabled.isSelected());
        maxCholine.setEnabled(maxCholineEnabled.isSelected());
        minCholesterol.setEnabled(minCholesterolEnabled.isSelected());
        maxCholesterol.setEnabled(maxCholesterolEnabled.isSelected());
        minFluoride.setEnabled(minFluorideEnabled.isSelected());
        maxFluoride.setEnabled(maxFluorideEnabled.isSelected());
        minSaturatedFat.setEnabled(minSaturatedFatEnabled.isSelected());
        maxSaturatedFat.setEnabled(maxSaturatedFatEnabled.isSelected());
        minVitaminA.setEnabled(minVitaminAEnabled.isSelected());
        maxVitaminA.setEnabled(maxVitaminAEnabled.isSelected());
        minVitaminC.setEnabled(minVitaminCEnabled.isSelected());
        maxVitaminC.setEnabled(maxVitaminCEnabled.isSelected());
        minVitaminD.setEnabled(minVitaminDEnabled.isSelected());
        maxVitaminD.setEnabled(maxVitaminDEnabled.isSelected());
        minVitaminE.setEnabled(minVitaminEEnabled.isSelected());
        maxVitaminE.setEnabled(maxVitaminEEnabled.isSelected());
        minVitaminK.setEnabled(minVitaminKEnabled.isSelected());
        maxVitaminK.setEnabled(maxVitaminKEnabled.isSelected());
        minVitaminB1.setEnabled(minVitaminB1Enabled.isSelected());
        maxVitaminB1.setEnabled(maxVitaminB1Enabled.isSelected());
        minVitaminB2.setEnabled(minVitaminB2Enabled.isSelected());
        maxVitaminB2.setEnabled(maxVitaminB2Enabled.isSelected());
        // B5 is handled before B3 here, matching the row order in createOptionsPanel.
        minVitaminB5.setEnabled(minVitaminB5Enabled.isSelected());
        maxVitaminB5.setEnabled(maxVitaminB5Enabled.isSelected());
        minVitaminB3.setEnabled(minVitaminB3Enabled.isSelected());
        maxVitaminB3.setEnabled(maxVitaminB3Enabled.isSelected());
        minVitaminB6.setEnabled(minVitaminB6Enabled.isSelected());
        maxVitaminB6.setEnabled(maxVitaminB6Enabled.isSelected());
        minVitaminB12.setEnabled(minVitaminB12Enabled.isSelected());
        maxVitaminB12.setEnabled(maxVitaminB12Enabled.isSelected());
        minFiber.setEnabled(minFiberEnabled.isSelected());
        maxFiber.setEnabled(maxFiberEnabled.isSelected());
        minFolate.setEnabled(minFolateEnabled.isSelected());
        maxFolate.setEnabled(maxFolateEnabled.isSelected());
        minFolicAcid.setEnabled(minFolicAcidEnabled.isSelected());
        maxFolicAcid.setEnabled(maxFolicAcidEnabled.isSelected());
        minIodine.setEnabled(minIodineEnabled.isSelected());
        maxIodine.setEnabled(maxIodineEnabled.isSelected());
        minIron.setEnabled(minIronEnabled.isSelected());
        maxIron.setEnabled(maxIronEnabled.isSelected());
        minMagnesium.setEnabled(minMagnesiumEnabled.isSelected());
        maxMagnesium.setEnabled(maxMagnesiumEnabled.isSelected());
        minManganese.setEnabled(minManganeseEnabled.isSelected());
        maxManganese.setEnabled(maxManganeseEnabled.isSelected());
        minPhosphorus.setEnabled(minPhosphorusEnabled.isSelected());
        maxPhosphorus.setEnabled(maxPhosphorusEnabled.isSelected());
        minPotassium.setEnabled(minPotassiumEnabled.isSelected());
        maxPotassium.setEnabled(maxPotassiumEnabled.isSelected());
        minSelenium.setEnabled(minSeleniumEnabled.isSelected());
        maxSelenium.setEnabled(maxSeleniumEnabled.isSelected());
        minSodium.setEnabled(minSodiumEnabled.isSelected());
        maxSodium.setEnabled(maxSodiumEnabled.isSelected());
        minSugar.setEnabled(minSugarEnabled.isSelected());
        maxSugar.setEnabled(maxSugarEnabled.isSelected());
        minZinc.setEnabled(minZincEnabled.isSelected());
        maxZinc.setEnabled(maxZincEnabled.isSelected());
        // Disabling the spinner blocks editing, but its current value is kept and saveSettingsTo
        // still stores it.
        offset.setEnabled(offsetEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
        // random is a checkbox, so disabling it greys it out but keeps its ticked state, which
        // saveSettingsTo still reads.
        random.setEnabled(randomEnabled.isSelected());
        limitLicense.setEnabled(limitLicenseEnabled.isSelected());
    }

    /**
     * Copies all widget state into nodeSettings, asks it to validate, and only then writes it into
     * the NodeSettingsWO. Every value and every flag is copied whether or not its parameter is
     * enabled, so the store keeps both the value and its on/off switch.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Text is copied as-is with getText, including an empty string for a field never typed in.
        // This method does no trimming and no number check.
        nodeSettings.minCarbs(minCarbs.getText());
        // The flag comes from the checkbox, not from minCarbs.isEnabled(). The two agree only
        // because every change of the checkbox is followed by updateComponents.
        nodeSettings.minCarbsEnabled(minCarbsEnabled.isSelected());
        nodeSettings.maxCarbs(maxCarbs.getText());
        nodeSettings.maxCarbsEnabled(maxCarbsEnabled.isSelected());
        nodeSettings.minProtein(minProtein.getText());
        nodeSettings.minProteinEnabled(minProteinEnabled.isSelected());
        nodeSettings.maxProtein(maxProtein.getText());
        nodeSettings.maxProteinEnabled(maxProteinEnabled.isSelected());
        nodeSettings.minCalories(minCalories.getText());
        nodeSettings.minCaloriesEnabled(minCaloriesEnabled.isSelected());
        nodeSettings.maxCalories(maxCalories.getText());
        nodeSettings.maxCaloriesEnabled(maxCaloriesEnabled.isSelected());
        nodeSettings.minFat(minFat.getText());
        nodeSettings.minFatEnabled(minFatEnabled.isSelected());
        nodeSettings.maxFat(maxFat.getText());
        nodeSettings.maxFatEnabled(maxFatEnabled.isSelected());
        nodeSettings.minAlcohol(minAlcohol.getText());
        nodeSettings.minAlcoholEnabled(minAlcoholEnabled.isSelected());
        nodeSettings.maxAlcohol(maxAlcohol.getText());
        nodeSettings.maxAlcoholEnabled(maxAlcoholEnabled.isSelected());
        nodeSettings.minCaffeine(minCaffeine.getText());
        nodeSettings.minCaffeineEnabled(minCaffeineEnabled.isSelected());
        nodeSettings.maxCaffeine(maxCaffeine.getText());
        nodeSettings.maxCaffeineEnabled(maxCaffeineEnabled.isSelected());
        nodeSettings.minCopper(minCopper.getText());
        nodeSettings.minCopperEnabled(minCopperEnabled.isSelected());
        nodeSettings.maxCopper(maxCopper.getText());
        nodeSettings.maxCopperEnabled(maxCopperEnabled.isSelected());
        nodeSettings.minCalcium(minCalcium.getText());
        nodeSettings.minCalciumEnabled(minCalciumEnabled.isSelected());
        nodeSettings.maxCalcium(maxCalcium.getText());
        nodeSettings.maxCalciumEnabled(maxCalciumEnabled.isSelected());
        nodeSettings.minCholine(minCholine.getText());
        nodeSettings.minCholineEnabled(minCholineEnabled.isSelected());
        nodeSettings.maxCholine(maxCholine.getText());
        nodeSettings.maxCholineEnabled(maxCholineEnabled.isSelected());
        nodeSettings.minCholesterol(minCholesterol.getText());
        nodeSettings.minCholesterolEnabled(minCholesterolEnabled.isSelected());
        nodeSettings.maxCholesterol(maxCholesterol.getText());
        nodeSettings.maxCholesterolEnabled(maxCholesterolEnabled.isSelected());
        nodeSettings.minFluoride(minFluoride.getText());
        nodeSettings.minFluorideEnabled(minFluorideEnabled.isSelected());
        nodeSettings.maxFluoride(maxFluoride.getText());
        nodeSettings.maxFluorideEnabled(maxFluorideEnabled.isSelected());
        nodeSettings.minSaturatedFat(minSaturatedFat.getText());
        nodeSettings.minSaturatedFatEnabled(minSaturatedFatEnabled.isSelected());
        nodeSettings.maxSaturatedFat(maxSaturatedFat.getText());
        nodeSettings.maxSaturatedFatEnabled(maxSaturatedFatEnabled.isSelected());
        nodeSettings.minVitaminA(minVitaminA.getText());
        nodeSettings.minVitaminAEnabled(minVitaminAEnabled.isSelected());
        nodeSettings.maxVitaminA(maxVitaminA.getText());
        nodeSettings.maxVitaminAEnabled(maxVitaminAEnabled.isSelected());
        nodeSettings.minVitaminC(minVitaminC.getText());
        nodeSettings.minVitaminCEnabled(minVitaminCEnabled.isSelected());
        nodeSettings.maxVitaminC(maxVitaminC.getText());
        nodeSettings.maxVitaminCEnabled(maxVitaminCEnabled.isSelected());
        nodeSettings.minVitaminD(minVitaminD.getText());
        nodeSettings.minVitaminDEnabled(minVitaminDEnabled.isSelected());
        nodeSettings.maxVitaminD(maxVitaminD.getText());
        nodeSettings.maxVitaminDEnabled(maxVitaminDEnabled.isSelected());
        nodeSettings.minVitaminE(minVitaminE.getText());
        nodeSettings.minVitaminEEnabled(minVitaminEEnabled.isSelected());
        nodeSettings.maxVitaminE(maxVitaminE.getText());
        nodeSettings.maxVitaminEEnabled(maxVitaminEEnabled.isSelected());
        nodeSettings.minVitaminK(minVitaminK.getText());
        nodeSettings.minVitaminKEnabled(minVitaminKEnabled.isSelected());
        nodeSettings.maxVitaminK(maxVitaminK.getText());
        nodeSettings.maxVitaminKEnabled(maxVitaminKEnabled.isSelected());
        nodeSettings.minVitaminB1(minVitaminB1.getText());
        nodeSettings.minVitaminB1Enabled(minVitaminB1Enabled.isSelected());
        nodeSettings.maxVitaminB1(maxVitaminB1.getText());
        nodeSettings.maxVitaminB1Enabled(maxVitaminB1Enabled.isSelected());
        nodeSettings.minVitaminB2(minVitaminB2.getText());
        nodeSettings.minVitaminB2Enabled(minVitaminB2Enabled.isSelected());
        nodeSettings.maxVitaminB2(maxVitaminB2.getText());
        nodeSettings.maxVitaminB2Enabled(maxVitaminB2Enabled.isSelected());
        // B5 is stored before B3, following the same order as the layout and updateComponents.
        nodeSettings.minVitaminB5(minVitaminB5.getText());
        nodeSettings.minVitaminB5Enabled(minVitaminB5Enabled.isSelected());
        nodeSettings.maxVitaminB5(maxVitaminB5.getText());
        nodeSettings.maxVitaminB5Enabled(maxVitaminB5Enabled.isSelected());
        nodeSettings.minVitaminB3(minVitaminB3.getText());
        nodeSettings.minVitaminB3Enabled(minVitaminB3Enabled.isSelected());
        nodeSettings.maxVitaminB3(maxVitaminB3.getText());
        nodeSettings.maxVitaminB3Enabled(maxVitaminB3Enabled.isSelected());
        nodeSettings.minVitaminB6(minVitaminB6.getText());
        nodeSettings.minVitaminB6Enabled(minVitaminB6Enabled.isSelected());
        nodeSettings.maxVitaminB6(maxVitaminB6.getText());
        nodeSettings.maxVitaminB6Enabled(maxVitaminB6Enabled.isSelected());
        nodeSettings.minVitaminB12(minVitaminB12.getText());
        nodeSettings.minVitaminB12Enabled(minVitaminB12Enabled.isSelected());
        nodeSettings.maxVitaminB12(maxVitaminB12.getText());
        nodeSettings.maxVitaminB12Enabled(maxVitaminB12Enabled.isSelected());
        nodeSettings.minFiber(minFiber.getText());
        nodeSettings.minFiberEnabled(minFiberEnabled.isSelected());
        nodeSettings.maxFiber(maxFiber.getText());
        nodeSettings.maxFiberEnabled(maxFiberEnabled.isSelected());
        nodeSettings.minFolate(minFolate.getText());
        nodeSettings.minFolateEnabled(minFolateEnabled.isSelected());
        nodeSettings.maxFolate(maxFolate.getText());
        nodeSettings.maxFolateEnabled(maxFolateEnabled.isSelected());
        nodeSettings.minFolicAcid(minFolicAcid.getText());
        nodeSettings.minFolicAcidEnabled(minFolicAcidEnabled.isSelected());
        nodeSettings.maxFolicAcid(maxFolicAcid.getText());
        nodeSettings.maxFolicAcidEnabled(maxFolicAcidEnabled.isSelected());
        nodeSettings.minIodine(minIodine.getText());
        nodeSettings.minIodineEnabled(minIodineEnabled.isSelected());
        nodeSettings.maxIodine(maxIodine.getText());
        nodeSettings.maxIodineEnabled(maxIodineEnabled.isSelected());
        nodeSettings.minIron(minIron.getText());
        nodeSettings.minIronEnabled(minIronEnabled.isSelected());
        nodeSettings.maxIron(maxIron.getText());
        nodeSettings.maxIronEnabled(maxIronEnabled.isSelected());
        nodeSettings.minMagnesium(minMagnesium.getText());
        nodeSettings.minMagnesiumEnabled(minMagnesiumEnabled.isSelected());
        nodeSettings.maxMagnesium(maxMagnesium.getText());
        nodeSettings.maxMagnesiumEnabled(maxMagnesiumEnabled.isSelected());
        nodeSettings.minManganese(minManganese.getText());
        nodeSettings.minManganeseEnabled(minManganeseEnabled.isSelected());
        nodeSettings.maxManganese(maxManganese.getText());
        nodeSettings.maxManganeseEnabled(maxManganeseEnabled.isSelected());
        nodeSettings.minPhosphorus(minPhosphorus.getText());
        nodeSettings.minPhosphorusEnabled(minPhosphorusEnabled.isSelected());
        nodeSettings.maxPhosphorus(maxPhosphorus.getText());
        nodeSettings.maxPhosphorusEnabled(maxPhosphorusEnabled.isSelected());
        nodeSettings.minPotassium(minPotassium.getText());
        nodeSettings.minPotassiumEnabled(minPotassiumEnabled.isSelected());
        nodeSettings.maxPotassium(maxPotassium.getText());
        nodeSettings.maxPotassiumEnabled(maxPotassiumEnabled.isSelected());
        nodeSettings.minSelenium(minSelenium.getText());
        nodeSettings.minSeleniumEnabled(minSeleniumEnabled.isSelected());
        nodeSettings.maxSelenium(maxSelenium.getText());
        nodeSettings.maxSeleniumEnabled(maxSeleniumEnabled.isSelected());
        nodeSettings.minSodium(minSodium.getText());
        nodeSettings.minSodiumEnabled(minSodiumEnabled.isSelected());
        nodeSettings.maxSodium(maxSodium.getText());
        nodeSettings.maxSodiumEnabled(maxSodiumEnabled.isSelected());
        nodeSettings.minSugar(minSugar.getText());
        nodeSettings.minSugarEnabled(minSugarEnabled.isSelected());
        nodeSettings.maxSugar(maxSugar.getText());
        nodeSettings.maxSugarEnabled(maxSugarEnabled.isSelected());
        nodeSettings.minZinc(minZinc.getText());
        nodeSettings.minZincEnabled(minZincEnabled.isSelected());
        nodeSettings.maxZinc(maxZinc.getText());
        nodeSettings.maxZincEnabled(maxZincEnabled.isSelected());
        // getValue returns Object, so the spinner value is cast to Integer for the setter.
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // Number is read the same way as offset: the spinner value cast to Integer, then its
        // enable flag on the next line.
        nodeSettings.number((Integer) number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // random.isSelected() is the value and randomEnabled.isSelected() is the switch. Example:
        // switch ticked and value cleared saves random false with randomEnabled true.
        nodeSettings.random(random.isSelected());
        nodeSettings.randomEnabled(randomEnabled.isSelected());
        // Same value-then-switch pair as random, read from the limit-license checkboxes.
        nodeSettings.limitLicense(limitLicense.isSelected());
        nodeSettings.limitLicenseEnabled(limitLicenseEnabled.isSelected());
        // Only the selected mapper's identifier string is stored, not the object itself.
        // loadSettingsFrom gets the object to select back from nodeSettings.getResponseMapper().
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs after every setter, so it sees the complete new state. If it throws
        // InvalidSettingsException, the exception leaves this method before the write below.
        // Nothing reaches the NodeSettingsWO, although nodeSettings already holds the new values.
        nodeSettings.validateSettings();
        // Writes to the framework's store only after validateSettings returned without throwing.
        // Moving this line above the validation would let rejected input be stored.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills nodeSettings from the read-only store, then copies every value and flag into the
     * widgets, and finally calls updateComponents. Values are restored before their flags in each
     * pair, but neither call notifies listeners, so the order within a pair does not affect the
     * enabled state.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // This must come first, because every getter below reads from nodeSettings. Read before
        // the load, they would show whatever nodeSettings held before this call.
        nodeSettings.loadSettingsFrom(settings);
        // setText replaces the whole content of the field, so text left over from a previous
        // opening does not survive.
        minCarbs.setText(nodeSettings.minCarbs());
        // setSelected on a checkbox fires no ActionListeners, so minCarbs is not enabled or
        // disabled here. That happens in the single updateComponents call at the end.
        minCarbsEnabled.setSelected(nodeSettings.minCarbsEnabled());
        maxCarbs.setText(nodeSettings.maxCarbs());
        maxCarbsEnabled.setSelected(nodeSettings.maxCarbsEnabled());
        minProtein.setText(nodeSettings.minProtein());
        minProteinEnabled.setSelected(nodeSettings.minProteinEnabled());
        maxProtein.setText(nodeSettings.maxProtein());
        maxProteinEnabled.setSelected(nodeSettings.maxProteinEnabled());
        minCalories.setText(nodeSettings.minCalories());
        minCaloriesEnabled.setSelected(nodeSettings.minCaloriesEnabled());
        maxCalories.setText(nodeSettings.maxCalories());
        maxCaloriesEnabled.setSelected(nodeSettings.maxCaloriesEnabled());
        minFat.setText(nodeSettings.minFat());
        minFatEnabled.setSelected(nodeSettings.minFatEnabled());
        maxFat.setText(nodeSettings.maxFat());
        maxFatEnabled.setSelected(nodeSettings.maxFatEnabled());
        minAlcohol.setText(nodeSettings.minAlcohol());
        minAlcoholEnabled.setSelected(nodeSettings.minAlcoholEnabled());
        maxAlcohol.setText(nodeSettings.maxAlcohol());
        maxAlcoholEnabled.setSelected(nodeSettings.maxAlcoholEnabled());
        minCaffeine.setText(nodeSettings.minCaffeine());
        minCaffeineEnabled.setSelected(nodeSettings.minCaffeineEnabled());
        maxCaffeine.setText(nodeSettings.maxCaffeine());
        maxCaffeineEnabled.setSelected(nodeSettings.maxCaffeineEnabled());
        minCopper.setText(nodeSettings.minCopper());
        minCopperEnabled.setSelected(nodeSettings.minCopperEnabled());
        maxCopper.setText(nodeSettings.maxCopper());
        maxCopperEnabled.setSelected(nodeSettings.maxCopperEnabled());
        minCalcium.setText(nodeSettings.minCalcium());
        minCalciumEnabled.setSelected(nodeSettings.minCalciumEnabled());
        maxCalcium.setText(nodeSettings.maxCalcium());
        maxCalciumEnabled.setSelected(nodeSettings.maxCalciumEnabled());
        minCholine.setText(nodeSettings.minCholine());
        minCholineEnabled.setSelected(nodeSettings.minCholineEnabled());
        maxCholine.setText(nodeSettings.maxCholine());
        maxCholineEnabled.setSelected(nodeSettings.maxCholineEnabled());
        minCholesterol.setText(nodeSettings.minCholesterol());
        minCholesterolEnabled.setSelected(nodeSettings.minCholesterolEnabled());
        maxCholesterol.setText(nodeSettings.maxCholesterol());
        maxCholesterolEnabled.setSelected(nodeSettings.maxCholesterolEnabled());
        minFluoride.setText(nodeSettings.minFluoride());
        minFluorideEnabled.setSelected(nodeSettings.minFluorideEnabled());
        maxFluoride.setText(nodeSettings.maxFluoride());
        maxFluorideEnabled.setSelected(nodeSettings.maxFluorideEnabled());
        minSaturatedFat.setText(nodeSettings.minSaturatedFat());
        minSaturatedFatEnabled.setSelected(nodeSettings.minSaturatedFatEnabled());
        maxSaturatedFat.setText(nodeSettings.maxSaturatedFat());
        maxSaturatedFatEnabled.setSelected(nodeSettings.maxSaturatedFatEnabled());
        minVitaminA.setText(nodeSettings.minVitaminA());
        minVitaminAEnabled.setSelected(nodeSettings.minVitaminAEnabled());
        maxVitaminA.setText(nodeSettings.maxVitaminA());
        maxVitaminAEnabled.setSelected(nodeSettings.maxVitaminAEnabled());
        minVitaminC.setText(nodeSettings.minVitaminC());
        minVitaminCEnabled.setSelected(nodeSettings.minVitaminCEnabled());
        maxVitaminC.setText(nodeSettings.maxVitaminC());
        maxVitaminCEnabled.setSelected(nodeSettings.maxVitaminCEnabled());
        minVitaminD.setText(nodeSettings.minVitaminD());
        minVitaminDEnabled.setSelected(nodeSettings.minVitaminDEnabled());
        maxVitaminD.setText(nodeSettings.maxVitaminD());
        maxVitaminDEnabled.setSelected(nodeSettings.maxVitaminDEnabled());
        minVitaminE.setText(nodeSettings.minVitaminE());
        minVitaminEEnabled.setSelected(nodeSettings.minVitaminEEnabled());
        maxVitaminE.setText(nodeSettings.maxVitaminE());
        maxVitaminEEnabled.setSelected(nodeSettings.maxVitaminEEnabled());
        minVitaminK.setText(nodeSettings.minVitaminK());
        minVitaminKEnabled.setSelected(nodeSettings.minVitaminKEnabled());
        maxVitaminK.setText(nodeSettings.maxVitaminK());
        maxVitaminKEnabled.setSelected(nodeSettings.maxVitaminKEnabled());
        minVitaminB1.setText(nodeSettings.minVitaminB1());
        minVitaminB1Enabled.setSelected(nodeSettings.minVitaminB1Enabled());
        maxVitaminB1.setText(nodeSettings.maxVitaminB1());
        maxVitaminB1Enabled.setSelected(nodeSettings.maxVitaminB1Enabled());
        minVitaminB2.setText(nodeSettings.minVitaminB2());
        minVitaminB2Enabled.setSelected(nodeSettings.minVitaminB2Enabled());
        maxVitaminB2.setText(nodeSettings.maxVitaminB2());
        maxVitaminB2Enabled.setSelected(nodeSettings.maxVitaminB2Enabled());
        minVitaminB5.setText(nodeSettings.minVitaminB5());
        minVitaminB5Enabled.setSelected(nodeSettings.minVitaminB5Enabled());
        maxVitaminB5.setText(nodeSettings.maxVitaminB5());
        maxVitaminB5Enabled.setSelected(nodeSettings.maxVitaminB5Enabled());
        minVitaminB3.setText(nodeSettings.minVitaminB3());
        minVitaminB3Enabled.setSelected(nodeSettings.minVitaminB3Enabled());
        maxVitaminB3.setText(nodeSettings.maxVitaminB3());
        maxVitaminB3Enabled.setSelected(nodeSettings.maxVitaminB3Enabled());
        minVitaminB6.setText(nodeSettings.minVitaminB6());
        minVitaminB6Enabled.setSelected(nodeSettings.minVitaminB6Enabled());
        maxVitaminB6.setText(nodeSettings.maxVitaminB6());
        maxVitaminB6Enabled.setSelected(nodeSettings.maxVitaminB6Enabled());
        minVitaminB12.setText(nodeSettings.minVitaminB12());
        minVitaminB12Enabled.setSelected(nodeSettings.minVitaminB12Enabled());
        maxVitaminB12.setText(nodeSettings.maxVitaminB12());
        maxVitaminB12Enabled.setSelected(nodeSettings.maxVitaminB12Enabled());
        minFiber.setText(nodeSettings.minFiber());
        minFiberEnabled.setSelected(nodeSettings.minFiberEnabled());
        maxFiber.setText(nodeSettings.maxFiber());
        maxFiberEnabled.setSelected(nodeSettings.maxFiberEnabled());
        minFolate.setText(nodeSettings.minFolate());
        minFolateEnabled.setSelected(nodeSettings.minFolateEnabled());
        maxFolate.setText(nodeSettings.maxFolate());
        maxFolateEnabled.setSelected(nodeSettings.maxFolateEnabled());
        minFolicAcid.setText(nodeSettings.minFolicAcid());
        minFolicAcidEnabled.setSelected(nodeSettings.minFolicAcidEnabled());
        maxFolicAcid.setText(nodeSettings.maxFolicAcid());
        maxFolicAcidEnabled.setSelected(nodeSettings.maxFolicAcidEnabled());
        minIodine.setText(nodeSettings.minIodine());
        minIodineEnabled.setSelected(nodeSettings.minIodineEnabled());
        maxIodine.setText(nodeSettings.maxIodine());
        maxIodineEnabled.setSelected(nodeSettings.maxIodineEnabled());
        minIron.setText(nodeSettings.minIron());
        minIronEnabled.setSelected(nodeSettings.minIronEnabled());
        maxIron.setText(nodeSettings.maxIron());
        maxIronEnabled.setSelected(nodeSettings.maxIronEnabled());
        minMagnesium.setText(nodeSettings.minMagnesium());
        minMagnesiumEnabled.setSelected(nodeSettings.minMagnesiumEnabled());
        maxMagnesium.setText(nodeSettings.maxMagnesium());
        maxMagnesiumEnabled.setSelected(nodeSettings.maxMagnesiumEnabled());
        minManganese.setText(nodeSettings.minManganese());
        minManganeseEnabled.setSelected(nodeSettings.minManganeseEnabled());
        maxManganese.setText(nodeSettings.maxManganese());
        maxManganeseEnabled.setSelected(nodeSettings.maxManganeseEnabled());
        minPhosphorus.setText(nodeSettings.minPhosphorus());
        minPhosphorusEnabled.setSelected(nodeSettings.minPhosphorusEnabled());
        maxPhosphorus.setText(nodeSettings.maxPhosphorus());
        maxPhosphorusEnabled.setSelected(nodeSettings.maxPhosphorusEnabled());
        minPotassium.setText(nodeSettings.minPotassium());
        minPotassiumEnabled.setSelected(nodeSettings.minPotassiumEnabled());
        maxPotassium.setText(nodeSettings.maxPotassium());
        maxPotassiumEnabled.setSelected(nodeSettings.maxPotassiumEnabled());
        minSelenium.setText(nodeSettings.minSelenium());
        minSeleniumEnabled.setSelected(nodeSettings.minSeleniumEnabled());
        maxSelenium.setText(nodeSettings.maxSelenium());
        maxSeleniumEnabled.setSelected(nodeSettings.maxSeleniumEnabled());
        minSodium.setText(nodeSettings.minSodium());
        minSodiumEnabled.setSelected(nodeSettings.minSodiumEnabled());
        maxSodium.setText(nodeSettings.maxSodium());
        maxSodiumEnabled.setSelected(nodeSettings.maxSodiumEnabled());
        minSugar.setText(nodeSettings.minSugar());
        minSugarEnabled.setSelected(nodeSettings.minSugarEnabled());
        maxSugar.setText(nodeSettings.maxSugar());
        maxSugarEnabled.setSelected(nodeSettings.maxSugarEnabled());
        minZinc.setText(nodeSettings.minZinc());
        minZincEnabled.setSelected(nodeSettings.minZincEnabled());
        maxZinc.setText(nodeSettings.maxZinc());
        maxZincEnabled.setSelected(nodeSettings.maxZincEnabled());
        // setValue passes the value to the SpinnerNumberModel, which does not clamp it. A stored
        // offset outside the minimum and maximum constants is shown exactly as stored.
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // Number is restored the same way, so it is also shown unclamped.
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // random's ticked state is restored separately from randomEnabled, so a stored true shows
        // as ticked even while the row is disabled.
        random.setSelected(nodeSettings.random());
        randomEnabled.setSelected(nodeSettings.randomEnabled());
        // Restores limitLicense and its switch as two separate states, like the random pair above.
        limitLicense.setSelected(nodeSettings.limitLicense());
        limitLicenseEnabled.setSelected(nodeSettings.limitLicenseEnabled());
        // On this non-editable combo box, setSelectedItem changes the selection only when the
        // object equals an entry of the list built from MAPPERS. Otherwise the previous selection
        // stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs once, after every checkbox has its loaded state, and brings each editor's enabled
        // state into line with its flag. Without it the editors would keep whatever state they had
        // before, since none of the setSelected calls above notify listeners.
        updateComponents();
    }
}
